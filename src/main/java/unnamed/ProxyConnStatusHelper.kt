/*
 * Gives the connection status and uses StarAppInstance.isAgreed as the native ad switch.
 */
package unnamed

import com.star.link.sl.starlinkv.base.StarAppInstance

object ProxyConnStatusHelper {
    fun getCurConnStatus() = VpnConnState.connStatus
    fun getNativeAdSwitch() = StarAppInstance.isAgreed()
}
