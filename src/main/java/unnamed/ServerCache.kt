package unnamed

import com.tencent.mmkv.MMKV

// The server config of the last fetch and the server IP of the current profile, persisted.
object ServerCache {
    private val kv get() = MMKV.defaultMMKV()

    fun getServerId(): String? = kv.decodeString("server_id")
    fun setServerId(id: String?) { kv.encode("server_id", id) }
    fun getServerProtocol() = kv.decodeInt("server_protocol")
    fun setServerProtocol(protocol: Int) { kv.encode("server_protocol", protocol) }
    fun getClientInfo(): String? = kv.decodeString("server_client_info")
    fun setClientInfo(info: String?) { kv.encode("server_client_info", info) }
    fun setClientName(name: String?) { kv.encode("server_client_name", name) }
    fun getLocalIp(): String? = kv.decodeString("server_ip")
    fun setLocalIp(ip: String?) { kv.encode("server_ip", ip) }
}
