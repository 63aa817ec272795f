/*
 * Gives the auto-disconnect limit in minutes, which is 60 until a value is stored.
 */
package unnamed

object VpnLimitConfig {
    fun limitMinutes() = ProductCache.getAutoDisconnectTime()
}
