/*
 * Binds the node selection layout: three buttons, the node RecyclerView and a loading view, all
 * looked up once from the root.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.star.link.sl.starlinkv.R

class ActivityStarSelectNodeBinding(private val rootView: View) : ViewBinding {
    val btnClose: Button = rootView.findViewById(R.id.btnClose)
    val btnSort: Button = rootView.findViewById(R.id.btnSort)
    val btnSpeedTest: Button = rootView.findViewById(R.id.btnSpeedTest)
    val rvNode: RecyclerView = rootView.findViewById(R.id.rvNode)
    /**
     * Typed as a plain View, so callers can only change generic properties such as visibility
     * without a cast.
     */
    val loadingView: View = rootView.findViewById(R.id.loadingView)

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityStarSelectNodeBinding(inflater.inflate(R.layout.activity_star_select_node, null, false))
    }
}
