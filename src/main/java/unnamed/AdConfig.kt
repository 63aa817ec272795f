/*
 * Keys each value by position, so position 4 reads ad_id_4, ad_max_show_4 and so on, while the
 * fetch time is one key for all positions. AdConfigManager and AdPositionManager read through
 * these getters.
 */
package unnamed

import com.tencent.mmkv.MMKV

// The ad config per position, persisted.
object AdConfig {
    private val kv get() = MMKV.defaultMMKV()

    fun getAdId(position: Int): String? = kv.decodeString("ad_id_$position")
    fun setAdId(position: Int, id: String?) { kv.encode("ad_id_$position", id) }
    /**
     * An unset key decodes to 0, which makes AdConfigManager.isUnderDailyLimit false for that
     * position.
     */
    fun getMaxShowNum(position: Int) = kv.decodeInt("ad_max_show_$position")
    fun setMaxShowNum(position: Int, max: Int) { kv.encode("ad_max_show_$position", max) }
    fun getMaxClickNum(position: Int) = kv.decodeInt("ad_max_click_$position")
    fun setMaxClickNum(position: Int, max: Int) { kv.encode("ad_max_click_$position", max) }
    fun getAdButtonStatus(position: Int) = kv.decodeInt("ad_button_$position")
    fun setAdButtonStatus(position: Int, status: Int) { kv.encode("ad_button_$position", status) }
    fun isShow(position: Int) = kv.decodeBool("ad_show_$position")
    fun setShow(position: Int, show: Boolean) { kv.encode("ad_show_$position", show) }
    fun getLastFetchTime() = kv.decodeLong("ad_fetch_time")
    fun setLastFetchTime(millis: Long) { kv.encode("ad_fetch_time", millis) }
}
