/*
 * Copies each DirtyCache node field into NodeInfoStore; null strings become empty strings, while
 * speed is passed through unchanged.
 */
package com.star.link.sl.starlinkv.activity

import unnamed.DirtyCache
import unnamed.NodeInfoStore

suspend fun StarHomeActivity.freshDirtyCacheNodeInfo() {
    NodeInfoStore.setIp(DirtyCache.ip?:"")
    NodeInfoStore.setCountry(DirtyCache.country?:"")
    NodeInfoStore.setServerAddress(DirtyCache.serverAddress?:"")
    NodeInfoStore.setCountryCode(DirtyCache.countryCode?:"")
    NodeInfoStore.setSpeed(DirtyCache.speed)
}
