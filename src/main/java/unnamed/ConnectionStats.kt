/*
 * Reads the live status and timer text from VpnConnState; the speed units and maxima are its own
 * mutable fields.
 */
package unnamed

object ConnectionStats {
    val status get() = VpnConnState.connStatus
    val connectTime get() = VpnConnState.timeText
    var inSpeedUnit = "B/s"
    var outSpeedUnit = "B/s"
    var maxInSpeed = 0L
    var maxOutSpeed = 0L
}
