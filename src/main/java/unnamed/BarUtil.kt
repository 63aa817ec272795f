/*
 * Reads the system status bar height and lets an activity draw under a transparent status bar.
 */
package unnamed

import android.app.Activity
import android.graphics.Color
import android.view.View

object BarUtil {
    // In dp.
    fun getStatusBarHeight(activity: Activity): Int {
        val res = activity.resources
        val id = res.getIdentifier("status_bar_height", "dimen", "android")
        // Divides pixels by density, so 72 px at density 3 gives 24; it returns 0 when the system
        // dimen is not found.
        return if (id > 0) (res.getDimensionPixelSize(id) / res.displayMetrics.density).toInt() else 0
    }

    fun setupStatusBar(activity: Activity) {
        activity.window.statusBarColor = Color.TRANSPARENT
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
    }
}
