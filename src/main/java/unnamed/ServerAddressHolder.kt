/*
 * Stores a new server IP and sets ServerInfo.ping back to its initial 10000.
 */
package unnamed

object ServerAddressHolder {
    fun setServerIp(ip: String?) {
        ServerCache.setLocalIp(ip)
        ServerInfo.ping = 10000
    }
}
