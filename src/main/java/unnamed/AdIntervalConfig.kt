/*
 * Reads the banner refresh time in seconds that ProductCache stores; it is 0 when unset.
 */
package unnamed

object AdIntervalConfig {
    fun getIntervalSeconds() = ProductCache.getBannerRefreshTime()
}
