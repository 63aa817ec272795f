/*
 * Holds the launch layout's inflated root with no child views looked up; inflate creates it
 * without attaching it to a parent.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import com.star.link.sl.starlinkv.R

class ActivityLaunchBinding(private val rootView: View) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityLaunchBinding(inflater.inflate(R.layout.activity_launch, null, false))
    }
}
