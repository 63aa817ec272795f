/*
 * Keeps activities as soft references under string keys and mirrors VpnConnState.connStatus.
 */
package unnamed

import android.app.Activity
import java.lang.ref.SoftReference

object AppGlobals {
    val activityMap = HashMap<String, SoftReference<Activity>>()
    val connStatus get() = VpnConnState.connStatus
}
