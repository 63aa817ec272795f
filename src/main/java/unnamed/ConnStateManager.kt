/*
 * Lets callers get and set the connection status and the stop flag, both of which are stored in
 * VpnConnState.
 */
package unnamed

import com.star.link.sl.starlinkv.starenum.StarConnStatusEnum

object ConnStateManager {
    var status: StarConnStatusEnum
        get() = VpnConnState.connStatus
        set(value) { VpnConnState.connStatus = value }

    fun markStopped(stopped: Boolean) { VpnConnState.stopped = stopped }
}
