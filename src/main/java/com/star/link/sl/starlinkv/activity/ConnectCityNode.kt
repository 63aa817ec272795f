package com.star.link.sl.starlinkv.activity

import com.star.link.sl.starlinkv.connect.StarConnectVManager

/**
 * Passes the city name as the node address and marks the connection hand-picked.
 */
internal suspend fun StarHomeActivity.connectCityNode(curCityForName: String) {
    StarConnectVManager.runProxy(
        act = this@connectCityNode,
        nodeAddress = curCityForName,
        doSetupVpn = true,
        isConnecTimeOutTimer = this@connectCityNode.connectTimeOutTimer,
        vpnService = this@connectCityNode.vpnService,
        nodeList = nodeList,
        isHandPick = true,
    )
}
