/*
 * Saves the selected node's id, IP, delay and names through NodeCache; null strings are passed on
 * as they are.
 */
package unnamed

object SelectedNodeStore {
    fun saveNodeId(id: String?) = NodeCache.setNodeId(id)
    fun saveNodeIp(ip: String?) = NodeCache.setNodeIp(ip)
    fun saveNodeDelay(delay: Int) = NodeCache.setNodeDelay(delay)
    fun saveSimpleName(code: String?) = NodeCache.setNodeEnSimpleName(code)
    fun saveFullName(name: String?) = NodeCache.setNodeEnName(name)
}
