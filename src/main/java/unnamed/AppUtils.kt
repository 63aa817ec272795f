package unnamed

import kotlin.math.abs

object AppUtils {
    fun absMillis(millis: Long) = abs(millis)
    // Activity request codes must fit in the lower 16 bits.
    fun requestCodeOf(name: String) = name.hashCode() and 0xFFFF
}
