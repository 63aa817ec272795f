package com.star.link.sl.starlinkv.activity

import com.star.link.sl.starlinkv.connect.StarConnectVManager
import unnamed.DirtyCache

/**
 * Same call and arguments as connectCurrentServer: cached address, VPN setup, not hand-picked.
 */
internal suspend fun StarHomeActivity.connectCurrentServerAgain() {
    StarConnectVManager.runProxy(
        act = this@connectCurrentServerAgain,
        nodeAddress = DirtyCache.serverAddress,
        doSetupVpn = true,
        isConnecTimeOutTimer = this@connectCurrentServerAgain.connectTimeOutTimer,
        vpnService = this@connectCurrentServerAgain.vpnService,
        nodeList = nodeList,
        isHandPick = false
    )
}
