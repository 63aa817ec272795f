/*
 * Wraps the about layout's root view and finds its back and website buttons once, when the binding
 * is constructed.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.viewbinding.ViewBinding
import com.star.link.sl.starlinkv.R

class ActivityAboutBinding(private val rootView: View) : ViewBinding {
    val backButton: Button = rootView.findViewById(R.id.backButton)
    val websiteButton: Button = rootView.findViewById(R.id.websiteButton)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * Inflates without a parent, so the caller must attach getRoot itself, for example with
         * setContentView.
         */
        fun inflate(inflater: LayoutInflater) = ActivityAboutBinding(inflater.inflate(R.layout.activity_about, null, false))
    }
}
