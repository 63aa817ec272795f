/*
 * Maps each field to a fixed MMKV key, so the simple name is stored under node_code and the full
 * name under node_name; the string getters return null until set.
 */
package unnamed

import com.tencent.mmkv.MMKV

// The selected node, persisted; the other node stores read and write these keys.
object NodeCache {
    /**
     * Looked up on each access, so MMKV must be initialized before any call.
     */
    private val kv get() = MMKV.defaultMMKV()

    fun getNodeId(): String? = kv.decodeString("node_id")
    fun setNodeId(id: String?) { kv.encode("node_id", id) }
    fun getNodeIp(): String? = kv.decodeString("node_ip")
    fun setNodeIp(ip: String?) { kv.encode("node_ip", ip) }
    fun getNodeEnSimpleName(): String? = kv.decodeString("node_code")
    fun setNodeEnSimpleName(code: String?) { kv.encode("node_code", code) }
    fun getNodeEnName(): String? = kv.decodeString("node_name")
    fun setNodeEnName(name: String?) { kv.encode("node_name", name) }
    fun setNodeDelay(delay: Int) { kv.encode("node_delay", delay) }
}
