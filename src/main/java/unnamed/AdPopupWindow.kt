/*
 * Shows a full-screen, unclipped popup inflated from a layout, with one image view as its confirm
 * control. show keeps the caller's callback and queues the display on the parent view. Any click
 * routed to onClick runs that callback only for the image view, then always dismisses the popup.
 */
package unnamed

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import com.star.link.sl.starlinkv.R

class AdPopupWindow(context: Context) : PopupWindow(context), View.OnClickListener {
    private var yesCallback: (() -> Unit)? = null

    init {
        isClippingEnabled = false
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        // A null background leaves the inflated layout as the only visible surface.
        setBackgroundDrawable(null)

        val root = LayoutInflater.from(context).inflate(R.layout.j9, null)
        contentView = root

        root.findViewById<ImageView>(R.id.jg).setOnClickListener(this)
    }

    fun show(parent: View, yes: () -> Unit) {
        if (!isShowing) {
            // The display is posted to the parent's queue, while yesCallback is stored at once, so
            // it is set before the popup appears.
            parent.post {
                showAtLocation(parent, Gravity.CENTER, 0, 0)
            }
            yesCallback = yes
        }
    }


    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.jg -> {
                yesCallback?.invoke()
            }
        }
        dismiss()
    }
}
