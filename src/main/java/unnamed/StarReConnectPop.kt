/*
 * Inflates the given layout, which must contain popYes and popNo views, into a full-screen,
 * unclipped popup; show stores the two callbacks that those buttons call.
 */
package unnamed

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.star.link.sl.starlinkv.R

// A yes/no question over the screen; the chosen callback runs, then it dismisses.
open class StarReConnectPop(context: Context, layout: Int = R.layout.pop_reconnect) : PopupWindow(context) {
    private var yesCallback: (() -> Unit)? = null
    private var noCallback: (() -> Unit)? = null

    init {
        isClippingEnabled = false
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        setBackgroundDrawable(null)
        contentView = LayoutInflater.from(context).inflate(layout, null).apply {
            findViewById<View>(R.id.popYes).setOnClickListener { yesCallback?.invoke(); dismiss() }
            findViewById<View>(R.id.popNo).setOnClickListener { noCallback?.invoke(); dismiss() }
        }
    }

    fun show(parent: View, yes: () -> Unit, no: () -> Unit) {
        // A second show while the popup is visible is ignored, so the first callbacks stay in
        // place.
        if (!isShowing) {
            // Showing is posted to the parent's message queue, so the callbacks set on the next
            // lines are already in place when the popup appears.
            parent.post { showAtLocation(parent, Gravity.CENTER, 0, 0) }
            yesCallback = yes
            noCallback = no
        }
    }
}
