/*
 * Persists the install referrer under install_referrer; it reads null until InstallReferrer stores
 * one.
 */
package unnamed

import com.tencent.mmkv.MMKV

object ReferrerStore {
    fun getInstallReferrer(): String? = MMKV.defaultMMKV().decodeString("install_referrer")
    fun setInstallReferrer(referrer: String) { MMKV.defaultMMKV().encode("install_referrer", referrer) }
}
