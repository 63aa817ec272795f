/*
 * Keeps each product field under its own product_ key in the default MMKV; strings read null and
 * numbers read 0 until stored, except the auto-disconnect time.
 */
package unnamed

import com.tencent.mmkv.MMKV

// The product config fetched by StarHttpManager, persisted.
object ProductCache {
    private val kv get() = MMKV.defaultMMKV()

    fun getDisableCountries(): String? = kv.decodeString("product_disable_countries")
    fun setDisableCountries(countries: String?) { kv.encode("product_disable_countries", countries) }
    fun getDeviceWhiteList(): String? = kv.decodeString("product_device_white_list")
    fun setDeviceWhiteList(list: String?) { kv.encode("product_device_white_list", list) }
    fun setLocalProxy(enabled: Boolean) { kv.encode("product_local_proxy", enabled) }
    /**
     * Defaults to 60 when never stored, so VpnLimitConfig.limitMinutes gives 60 before any value
     * is saved.
     */
    fun getAutoDisconnectTime() = kv.decodeInt("product_auto_disconnect", 60)
    fun setAutoDisconnectTime(minutes: Int) { kv.encode("product_auto_disconnect", minutes) }
    /**
     * Seconds between banner refreshes, returned by AdIntervalConfig; an unset value reads 0.
     */
    fun getBannerRefreshTime() = kv.decodeInt("product_banner_refresh")
    fun setBannerRefreshTime(seconds: Int) { kv.encode("product_banner_refresh", seconds) }
    fun getVersionCodeLimitList(): String? = kv.decodeString("product_version_limit")
    fun setVersionCodeLimitList(list: String?) { kv.encode("product_version_limit", list) }
    fun getLastFetchTime() = kv.decodeLong("product_fetch_time")
    fun setLastFetchTime(millis: Long) { kv.encode("product_fetch_time", millis) }
}
