/*
 * Starts loading a Lottie composition from an asset and lets the caller attach a result listener
 * through Loading.
 */
package unnamed

import android.content.Context
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory
import com.airbnb.lottie.LottieTask

object LottieCompositionLoader {
    fun load(context: Context, assetPath: String) = Loading(LottieCompositionFactory.fromAsset(context, assetPath))

    class Loading(private val task: LottieTask<LottieComposition>) {
        // Only successful results reach the listener; failures are not reported through this
        // wrapper.
        fun onLoaded(listener: (LottieComposition) -> Unit) { task.addListener { listener(it) } }
    }
}
