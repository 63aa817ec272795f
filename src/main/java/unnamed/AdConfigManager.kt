/*
 * Keeps per-type show and click counters in MMKV beside AdConfig's caps: the record methods
 * increment them, resetShowCount zeroes both, and isUnderDailyLimit compares the counts with the
 * caps.
 */
package unnamed

import com.tencent.mmkv.MMKV

object AdConfigManager {
    private val kv get() = MMKV.defaultMMKV()

    fun getAdUnitId(type: Int) = AdConfig.getAdId(type)
    fun isPositionEnabled(type: Int) = AdConfig.isShow(type)
    fun getLastShowDate(type: Int): String? = kv.decodeString("ad_show_date_$type")
    fun setLastShowDate(type: Int, date: String) { kv.encode("ad_show_date_$type", date) }
    fun recordShow(type: Int) { kv.encode("ad_shows_$type", kv.decodeInt("ad_shows_$type") + 1) }
    fun recordClick(type: Int) { kv.encode("ad_clicks_$type", kv.decodeInt("ad_clicks_$type") + 1) }
    fun resetShowCount(type: Int) { kv.encode("ad_shows_$type", 0); kv.encode("ad_clicks_$type", 0) }
    /**
     * Both counts must be below their caps; for example, caps of 3 shows and 1 click with counts 2
     * and 0 give true, and one click makes it false.
     */
    fun isUnderDailyLimit(type: Int) =
        kv.decodeInt("ad_shows_$type") < AdConfig.getMaxShowNum(type) && kv.decodeInt("ad_clicks_$type") < AdConfig.getMaxClickNum(type)
}
