/*
 * Reports the connection status and uses policy acceptance as the ad switch.
 */
package unnamed

object ConnectionManager {
    fun getConnStatus() = VpnConnState.connStatus
    fun isAdEnabled() = PolicyManager.isAccepted()
}
