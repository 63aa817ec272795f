/*
 * Binds the policy layout's accept and decline buttons to fields at construction; getRoot returns
 * the view that inflate created.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.viewbinding.ViewBinding
import com.star.link.sl.starlinkv.R

class ActivityPolicyBinding(private val rootView: View) : ViewBinding {
    val btnAccept: Button = rootView.findViewById(R.id.btnAccept)
    val btnDecline: Button = rootView.findViewById(R.id.btnDecline)

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityPolicyBinding(inflater.inflate(R.layout.activity_policy, null, false))
    }
}
