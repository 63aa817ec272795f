/*
 * Reuses the yes/no popup with the speed hint layout; choosing no only dismisses it.
 */
package unnamed

import android.content.Context
import android.view.View
import com.star.link.sl.starlinkv.R

class SpeedHintPopup(context: Context) : StarReConnectPop(context, R.layout.pop_speed_hint) {
    fun show(parent: View, yes: () -> Unit) = show(parent, yes) {}
}
