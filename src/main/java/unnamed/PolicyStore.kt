/*
 * Persists policy acceptance in MMKV under policy_accepted; it reads false until set.
 */
package unnamed

import com.tencent.mmkv.MMKV

object PolicyStore {
    var isAccepted: Boolean
        get() = MMKV.defaultMMKV().decodeBool("policy_accepted")
        set(value) { MMKV.defaultMMKV().encode("policy_accepted", value) }
}
