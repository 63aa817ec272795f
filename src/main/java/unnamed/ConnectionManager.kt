package unnamed

import com.star.link.sl.starlinkv.base.StarAppInstance

object ConnectionManager {
    fun getConnStatus() = VpnConnState.connStatus
    fun isAdEnabled() = StarAppInstance.isAgreed()
}
