/*
 * Binds the report_no layout and finds its exit, retry and select-node buttons when constructed; a
 * missing id throws there, not on first use.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.viewbinding.ViewBinding
import com.star.link.sl.starlinkv.R

class ActivityReportNoBinding(private val rootView: View) : ViewBinding {
    val btnExit: Button = rootView.findViewById(R.id.btnExit)
    val btnRetry: Button = rootView.findViewById(R.id.btnRetry)
    val btnSelectNode: Button = rootView.findViewById(R.id.btnSelectNode)

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityReportNoBinding(inflater.inflate(R.layout.activity_report_no, null, false))
    }
}
