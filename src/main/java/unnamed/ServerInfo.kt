/*
 * Reads the IP and node names from the caches; ping is held only in memory, so a restart resets
 * it.
 */
package unnamed

typealias ConnectionInfo = ServerInfo

object ServerInfo {
    val ip get() = ServerCache.getLocalIp()
    val countryName get() = NodeCache.getNodeEnName()
    val countryCode get() = NodeCache.getNodeEnSimpleName()
    // 10000 means not measured yet.
    var ping = 10000
}
