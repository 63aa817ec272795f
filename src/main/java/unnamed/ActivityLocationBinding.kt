/*
 * Inflates the location layout and, once in the constructor, looks up a back button, a map
 * container and six fields for the flag, country, region, city, latitude and longitude. Each
 * lookup is typed non-null, so if the layout lacks any of these ids, construction throws instead
 * of failing later on first use.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.star.link.sl.starlinkv.R

class ActivityLocationBinding(private val rootView: View) : ViewBinding {
    val btnBack: Button = rootView.findViewById(R.id.btnBack)
    val mapContainer: FrameLayout = rootView.findViewById(R.id.mapContainer)
    val ivFlag: ImageView = rootView.findViewById(R.id.ivFlag)
    val tvCountry: TextView = rootView.findViewById(R.id.tvCountry)
    val tvRegion: TextView = rootView.findViewById(R.id.tvRegion)
    val tvCity: TextView = rootView.findViewById(R.id.tvCity)
    val tvLatitude: TextView = rootView.findViewById(R.id.tvLatitude)
    val tvLongitude: TextView = rootView.findViewById(R.id.tvLongitude)

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityLocationBinding(inflater.inflate(R.layout.activity_location, null, false))
    }
}
