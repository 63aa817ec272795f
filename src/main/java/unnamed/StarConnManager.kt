/*
 * Returns the live connection status and the stored node list.
 */
package unnamed

object StarConnManager {
    fun connStatus() = VpnConnState.connStatus
    fun cachedNodes() = NodeListCache.load()
}
