/*
 * Returns the cached device white list and disabled countries strings, or null until they are
 * stored.
 */
package unnamed

object StarkLinkVpn {
    fun primaryCountry() = ProductCache.getDeviceWhiteList()
    fun secondaryCountry() = ProductCache.getDisableCountries()
}
