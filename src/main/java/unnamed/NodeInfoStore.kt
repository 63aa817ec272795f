/*
 * Writes the selected node's fields through NodeCache; setCountry stores the full name and
 * setServerAddress stores the IP.
 */
package unnamed

object NodeInfoStore {
    fun setIp(id: String) = NodeCache.setNodeId(id)
    fun setCountry(name: String) = NodeCache.setNodeEnName(name)
    fun setServerAddress(ip: String) = NodeCache.setNodeIp(ip)
    fun setCountryCode(code: String) = NodeCache.setNodeEnSimpleName(code)
    fun setSpeed(delay: Int) = NodeCache.setNodeDelay(delay)
}
