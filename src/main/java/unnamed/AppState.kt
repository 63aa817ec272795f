/*
 * Gives function-style access to AppGlobals' activity map and to VpnConnState's connection status.
 */
package unnamed

object AppState {
    fun activities() = AppGlobals.activityMap
    fun connStatus() = VpnConnState.connStatus
}
