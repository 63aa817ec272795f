/*
 * Gives typed access to the more screen's five buttons, looked up once when the binding is built
 * from the inflated root.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.viewbinding.ViewBinding
import com.star.link.sl.starlinkv.R

class ActivityMoreBinding(private val rootView: View) : ViewBinding {
    val btnBack: Button = rootView.findViewById(R.id.btnBack)
    val btnSelectNode: Button = rootView.findViewById(R.id.btnSelectNode)
    val btnShare: Button = rootView.findViewById(R.id.btnShare)
    val btnAbout: Button = rootView.findViewById(R.id.btnAbout)
    val btnWeb: Button = rootView.findViewById(R.id.btnWeb)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * The root is inflated detached, with a null parent and false, so its XML layout params
         * are ignored until a host attaches it.
         */
        fun inflate(inflater: LayoutInflater) = ActivityMoreBinding(inflater.inflate(R.layout.activity_more, null, false))
    }
}
