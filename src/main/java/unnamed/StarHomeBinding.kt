/*
 * Binds the home layout, including its navigation buttons, start and connect Lottie views, timer,
 * location and speed texts, and the flag. All of them are found once in the constructor from the
 * inflated root.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.airbnb.lottie.LottieAnimationView
import com.star.link.sl.starlinkv.R

class StarHomeBinding(private val rootView: View) : ViewBinding {
    val btnMore: Button = rootView.findViewById(R.id.btnMore)
    val btnLocation: Button = rootView.findViewById(R.id.btnLocation)
    val btnSelectNode: Button = rootView.findViewById(R.id.btnSelectNode)
    val lottieStart: LottieAnimationView = rootView.findViewById(R.id.lottieStart)
    val lottieConnect: LottieAnimationView = rootView.findViewById(R.id.lottieConnect)
    val tvTimer: TextView = rootView.findViewById(R.id.tvTimer)
    val tvCountry: TextView = rootView.findViewById(R.id.tvCountry)
    val tvIp: TextView = rootView.findViewById(R.id.tvIp)
    val ivFlag: ImageView = rootView.findViewById(R.id.ivFlag)
    val tvSpeedUp: TextView = rootView.findViewById(R.id.tvSpeedUp)
    val tvSpeedDown: TextView = rootView.findViewById(R.id.tvSpeedDown)
    /**
     * Upload and download each have a separate value view and unit view, in addition to tvSpeedUp
     * and tvSpeedDown.
     */
    val uploadValueView: TextView = rootView.findViewById(R.id.uploadValueView)
    val uploadUnitView: TextView = rootView.findViewById(R.id.uploadUnitView)
    val downloadValueView: TextView = rootView.findViewById(R.id.downloadValueView)
    val downloadUnitView: TextView = rootView.findViewById(R.id.downloadUnitView)
    /**
     * These are aliases, not new lookups: cityName and countryView both return tvCountry, and
     * flagImage and flagView both return ivFlag, so writing through one changes the other.
     */
    val cityName get() = tvCountry
    val countryView get() = tvCountry
    val flagImage get() = ivFlag
    val flagView get() = ivFlag

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) = StarHomeBinding(inflater.inflate(R.layout.star_home, null, false))
    }
}
