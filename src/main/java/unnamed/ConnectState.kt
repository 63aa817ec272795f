/*
 * Writes the connection status, stop flag, elapsed time and time text into VpnConnState; only the
 * current IP stays here, in a private field.
 */
package unnamed

import com.star.link.sl.starlinkv.starenum.StarConnStatusEnum

object ConnectState {
    private var currentIp = ""
    var isStopping: Boolean
        get() = VpnConnState.stopped
        set(value) { VpnConnState.stopped = value }

    fun setStatus(status: StarConnStatusEnum) { VpnConnState.connStatus = status }
    fun getStatusValue() = VpnConnState.connStatus
    fun setConnectTimeout(millis: Long) { VpnConnState.elapsedMillis = millis }
    fun setConnectDuration(text: String) { VpnConnState.timeText = text }
    fun setCurrentIp(ip: String) { currentIp = ip }
}
