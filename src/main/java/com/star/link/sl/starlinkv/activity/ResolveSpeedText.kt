package com.star.link.sl.starlinkv.activity

import unnamed.DirtyCache
import unnamed.NetworkUtils

// A stored speed of 10000 triggers a fresh measurement of the node.
internal suspend fun resolveSpeedText(): String {
    // The displayed value is speed / 3, truncated, so 301 shows "100". A blank country shows
    // "N/A".
    return if (DirtyCache.speed == 10000) {
        val node = DirtyCache.country?: ""
        if (node.isNotBlank()) {
            val speedVal = NetworkUtils.pingLatency(false, node).toInt()
            DirtyCache.setSpeed(speedVal)
            (speedVal / 3).toString()
        } else {
            "N/A"
        }
    } else {
        (DirtyCache.speed / 3).toString()
    }
}
