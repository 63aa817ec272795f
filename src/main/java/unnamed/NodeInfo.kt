/*
 * Maps IP-location names onto NodeCache's selected-node keys: setIpCity overwrites node_name,
 * which getCurrentNode then returns, and both country code getters read node_code.
 */
package unnamed

import com.tencent.mmkv.MMKV

object NodeInfo {
    fun getSelectedNodeId() = NodeCache.getNodeId()
    fun setIp(id: String) = NodeCache.setNodeId(id)
    fun getIpRegion() = NodeCache.getNodeIp()
    fun setIpRegion(ip: String) = NodeCache.setNodeIp(ip)
    fun getCurrentCountryCode() = NodeCache.getNodeEnSimpleName()
    fun getIpCountryCode() = NodeCache.getNodeEnSimpleName()
    fun setIpCountryCode(code: String) = NodeCache.setNodeEnSimpleName(code)
    fun getCurrentNode() = NodeCache.getNodeEnName()
    fun getIpCity() = NodeCache.getNodeEnName()
    fun setIpCity(name: String) = NodeCache.setNodeEnName(name)
    /**
     * The only setter that bypasses NodeCache; it writes the node_isp key directly.
     */
    fun setIpIsp(isp: String) { MMKV.defaultMMKV().encode("node_isp", isp) }
}
