/*
 * Binds the report layout: an OK button, the flag and country, the IP, connect time and ping
 * texts, and separate value and unit texts for incoming and outgoing traffic. All are found once
 * when the binding is constructed.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.star.link.sl.starlinkv.R

class StarReportBinding(private val rootView: View) : ViewBinding {
    val okButton: Button = rootView.findViewById(R.id.okButton)
    val flagImage: ImageView = rootView.findViewById(R.id.flagImage)
    val countryNameView: TextView = rootView.findViewById(R.id.countryNameView)
    val ipView: TextView = rootView.findViewById(R.id.ipView)
    val connectTimeView: TextView = rootView.findViewById(R.id.connectTimeView)
    val pingView: TextView = rootView.findViewById(R.id.pingView)
    val inValueView: TextView = rootView.findViewById(R.id.inValueView)
    val inUnitView: TextView = rootView.findViewById(R.id.inUnitView)
    val outValueView: TextView = rootView.findViewById(R.id.outValueView)
    val outUnitView: TextView = rootView.findViewById(R.id.outUnitView)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * Inflated without a parent, so the activity attaches getRoot itself; a missing id throws
         * during this call.
         */
        fun inflate(inflater: LayoutInflater) = StarReportBinding(inflater.inflate(R.layout.star_report, null, false))
    }
}
