/*
 * Reads the connection status and persists a version-allowed flag in MMKV.
 */
package unnamed

import com.tencent.mmkv.MMKV

object VpnSettings {
    private val kv get() = MMKV.defaultMMKV()

    fun getStatus() = VpnConnState.connStatus
    fun setVersionAllowed(allowed: Boolean) { kv.encode("version_allowed", allowed) }
}
