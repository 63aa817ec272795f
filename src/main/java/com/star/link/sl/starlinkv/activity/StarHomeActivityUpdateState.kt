/*
 * Reacts to connection state strings; blank or null input and any state other than "CONNECTED" or
 * "NOPROCESS" are ignored. "CONNECTED" marks the shared status as connected and preloads an
 * interstitial, then cancels the shared connect job and runs handleConnected once the ad settles.
 * "NOPROCESS" tears down to DISCONNECTED, publishes the status, updates notifications, broadcasts
 * a stop intent and, on the first stop only, fills the country label and flag.
 */
package com.star.link.sl.starlinkv.activity

import android.content.Intent
import com.blongho.country_data.World
import com.bumptech.glide.Glide
import com.star.link.sl.starlinkv.http.manager.StarTrackManager
import com.star.link.sl.starlinkv.livemsg.StarLiveMsg
import com.star.link.sl.starlinkv.starenum.StarConnStatusEnum
import unnamed.ConnStateManager
import unnamed.ConnectionInfo
import unnamed.InterstitialManager
import unnamed.NativeAdManager
import unnamed.NotificationHelper

internal fun StarHomeActivity.updateState(state: String?) {
    if (state.isNullOrBlank()) return
    if (state == "CONNECTED") {
        connectionStopped = false
        ConnStateManager.status = StarConnStatusEnum.CONNECTED
        // Both callbacks do the same work, so a failed ad load still completes the connected path.
        InterstitialManager.preload(this, 1, object : InterstitialManager.LoadListener {
            override fun onAdLoaded() {
                StarHomeActivity.connectJob.cancel()
                handleConnected()
            }

            override fun onAdFailed() {
                StarHomeActivity.connectJob.cancel()
                handleConnected()
            }
        })
        NativeAdManager.instance.loadNativeAd(4, false, null)
    } else if (state == "NOPROCESS") {
        // A stop report while status is CONNECTING returns early, so an attempt in progress is not
        // torn down.
        if (ConnStateManager.status == StarConnStatusEnum.CONNECTING) return
        StarHomeActivity.connectJob.cancel()
        ConnStateManager.status = StarConnStatusEnum.DISCONNECTED
        // Publishing to the live value lets observers react to the disconnect.
        StarLiveMsg.cur_Connect_Status.value = ConnStateManager.status
        NotificationHelper.showNotification(true, this, ConnectionInfo.countryName)
        ConnStateManager.markStopped(true)
        sendBroadcast(Intent("Star_Link_Intent_Value_Conn_Stop"))
        if (isReconnecting) {
            StarTrackManager.trackConnectStatus("3")
        }
        // flagLoaded is set on entry, so later stops skip reloading the country label and flag
        // image.
        if (!flagLoaded) {
            flagLoaded = true
            binding.countryView.text = ConnectionInfo.countryName
            Glide.with(this)
                .load(World.getFlagOf(ConnectionInfo.countryCode))
                .into(binding.flagView)
        }
        NotificationHelper.showNotification(false, this, ConnectionInfo.countryName)
    }
}
