/*
 * Binds the web layout and exposes its back button and WebView, both found in the constructor from
 * the root that inflate builds.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import android.widget.Button
import androidx.viewbinding.ViewBinding
import com.star.link.sl.starlinkv.R

class ActivityWebBinding(private val rootView: View) : ViewBinding {
    val back: Button = rootView.findViewById(R.id.back)
    val webView: WebView = rootView.findViewById(R.id.webView)

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityWebBinding(inflater.inflate(R.layout.activity_web, null, false))
    }
}
