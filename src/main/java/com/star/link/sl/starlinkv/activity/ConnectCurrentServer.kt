package com.star.link.sl.starlinkv.activity

import com.star.link.sl.starlinkv.connect.StarConnectVManager
import unnamed.DirtyCache

/**
 * Connects to the node at DirtyCache.serverAddress with VPN setup, as a non-hand-picked
 * connection.
 */
internal suspend fun StarHomeActivity.connectCurrentServer() {
    StarConnectVManager.runProxy(
        act = this@connectCurrentServer,
        nodeAddress = DirtyCache.serverAddress,
        doSetupVpn = true,
        isConnecTimeOutTimer = this@connectCurrentServer.connectTimeOutTimer,
        vpnService = this@connectCurrentServer.vpnService,
        nodeList = nodeList,
        isHandPick = false
    )
}
