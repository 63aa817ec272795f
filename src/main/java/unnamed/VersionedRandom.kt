package unnamed

import kotlin.random.Random

/**
 * Supplies an [SdkRandom] when the SDK version is 34 or later or unknown, otherwise the parent's [Random].
 */
public open class VersionedRandom : RandomProvider() {

    override val random: Random
        get() = if (isSdkAtLeast34()) SdkRandom() else super.random

    // True if the SDK version is unknown or 34 or later.
    private fun isSdkAtLeast34(): Boolean {
        val sdkInt = SdkVersionHolder.sdkInt
        return sdkInt == null || sdkInt >= 34
    }

    object SdkVersionHolder {
        /**
         * Read by reflection, so a runtime without Build gives null; values of zero or below also
         * count as unknown.
         */
        val sdkInt: Int? =
            runCatching {
                val klass = Class.forName("android.os.Build\$VERSION")
                klass.getField("SDK_INT").get(null) as? Int
            }.getOrNull().takeIf { it != null && it > 0 }
    }
}
