/*
 * Shows a report screen after a VPN session: server flag, country, IP, connect time, a ping
 * figure, and download and upload speeds driven by VPN byte-count callbacks. initViews registers
 * the activity as a byte-count listener and registers a broadcast receiver that refreshes the
 * connect time, and onDestroy removes both, so the two methods must stay paired. A native ad is
 * requested on start, a failed request gets one further attempt, and each impression queues a
 * delayed load with no listener. Leaving through the OK button or back calls
 * InterstitialManager.tryAutoShow.
 */
package com.star.link.sl.starlinkv.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.blongho.country_data.World
import com.bumptech.glide.Glide
import com.google.android.gms.ads.nativead.NativeAdView
import com.star.link.sl.starlinkv.R
import com.star.link.sl.starlinkv.base.StarAppInstance
import com.star.link.sl.starlinkv.base.StarBaseActivity
import com.star.link.sl.starlinkv.starenum.StarConnStatusEnum
import de.blinkt.openvpn.core.StarVpnStatus
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.max
import unnamed.AppDispatchers
import unnamed.ConnectionStats
import unnamed.InterstitialManager
import unnamed.NativeAdManager
import unnamed.NetworkUtils
import unnamed.ServerInfo
import unnamed.StarReportBinding

class StarReportOk : StarBaseActivity<StarReportBinding>(), StarVpnStatus.ByteCountListener {

    companion object {
        /**
         * Starts the screen with a plain intent that carries no extras.
         */
        fun start(context: Context, interstitialLoaded: Boolean) {
            context.startActivity(Intent(context, StarReportOk::class.java))
        }
    }
    /**
     * The action must match the string checked in ConnectTimerReceiver, or broadcasts reach the
     * receiver but change nothing.
     */
    private val connectTimerFilter by lazy { IntentFilter().apply { addAction("Star_Link_Broadcast_Msg_Conn_Stp") } }

    /**
     * Resolved on first access, which happens in the ad callbacks, so R.id.mz must exist in the
     * inflated layout.
     */
    private val nativeAdView: NativeAdView by lazy { findViewById(R.id.mz) }

    private val connectTimerReceiver by lazy { ConnectTimerReceiver() }

    /**
     * Everything runs in one try, so an exception at any step silently skips all later steps, such
     * as the label updates.
     */
    override fun initViews() {
        try {
            loadAdOnStart()
            StarVpnStatus.addByteCountListener(this)
            registerReceiver(connectTimerReceiver, connectTimerFilter)
            binding.okButton.setOnClickListener { openRatingPage(); finish() }
            Glide.with(this).load(World.getFlagOf(ServerInfo.countryCode)).into(binding.flagImage)
            binding.countryNameView.text = ServerInfo.countryName
            binding.ipView.text = ServerInfo.ip
            binding.connectTimeView.text = ConnectionStats.connectTime
            lifecycleScope.launch(AppDispatchers.Main) {
                // The ping is worked out on the IO dispatcher and assigned on Main. A stored ping
                // of 90 shows "30". A fresh measurement is cached raw in ServerInfo.ping before
                // the division.
                binding.pingView.text = withContext(AppDispatchers.IO) {
                    // 10000 means the ping has not been measured yet
                    if (ServerInfo.ping == 10000) {
                        val ip = ServerInfo.ip
                        // With no IP the sentinel is left in place, so the ping is measured the
                        // next time the screen opens.
                        if (ip.isNullOrBlank()) "N/A"
                        else (NetworkUtils.pingLatency(false, ip).toInt().also { ServerInfo.ping = it } / 3).toString()
                    } else (ServerInfo.ping / 3).toString()
                }
            }
        } catch (_: Exception) {}
    }

    private fun loadAdOnStart() {
        // First request for slot 5 with false as the flag. The callback only shows an ad when
        // getValidAd returns one that passes isValid, otherwise the view's visibility is left as
        // it was.
        NativeAdManager.instance.loadNativeAd(5, false, object : NativeAdManager.NativeAdListener {
            var cachedAd: NativeAdManager.CachedNativeAd? = null
            override fun onNativeReady() {
                try {
                    cachedAd = NativeAdManager.instance.getValidAd()
                    cachedAd?.takeIf { it.isValid() }?.also {
                        NativeAdManager.instance.populateAdView(5, nativeAdView.also { it.visibility = View.VISIBLE }, it.ad!!)
                        it.destroyed = true
                    }
                } catch (_: Exception) {}
            }

            // Hides the view only when valid is exactly true, since null and false leave it as it
            // is. It then retries once through loadNativeAd, whose own failure handler makes no
            // further request.
            override fun onNativeLoadFailure(valid: Boolean?) {
                NativeAdManager.instance.setListener(null)
                if (valid == true) nativeAdView.visibility = View.GONE
                loadNativeAd()
            }

            // Clears the listener before queuing the delayed load, so the later result does not
            // touch this screen.
            override fun onAdImpression() {
                NativeAdManager.instance.apply {
                    setListener(null)
                    loadNativeAdDelayed(5, false, null)
                }
            }
        })
    }

    /**
     * Sets the shared inForeground flag before asking for an interstitial with 166.
     */
    private fun openRatingPage() {
        StarAppInstance.inForeground = true
        InterstitialManager.tryAutoShow(this, 166)
    }

    override fun createBinding(): StarReportBinding = StarReportBinding.inflate(layoutInflater)

    /**
     * super runs first, so the activity is already finishing when the interstitial is requested.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        openRatingPage()
    }

    /**
     * The calls share one try, so if removing the listener throws, the receiver stays registered.
     */
    override fun onDestroy() {
        try {
            StarVpnStatus.removeByteCountListener(this)
            unregisterReceiver(connectTimerReceiver)
            NativeAdManager.instance.setListener(null)
        } catch (_: Exception) {}
        super.onDestroy()
    }

    /**
     * Each callback launches its own IO coroutine. formatSpeed returns a value at index 0 and a
     * unit at index 1.
     */
    override fun updateByteCount(totalIn: Long, totalOut: Long, diffIn: Long, diffOut: Long) {
        try {
            lifecycleScope.launch(AppDispatchers.IO) {
                val inList = NetworkUtils.formatSpeed(true, diffIn)
                val outList = NetworkUtils.formatSpeed(false, diffOut)
                when (ConnectionStats.status) {
                    StarConnStatusEnum.CONNECTED -> {
                        withContext(AppDispatchers.Main) {
                            binding.inValueView.text = inList[0]
                            binding.inUnitView.text = inList[1]
                            binding.outValueView.text = outList[0]
                            binding.outUnitView.text = outList[1]
                        }
                        ConnectionStats.inSpeedUnit = inList[1]
                        ConnectionStats.outSpeedUnit = outList[1]
                        // Peaks are stored as whole numbers. For example "12.7" becomes 12.7, then
                        // 12, and max(8, 12) gives 12.
                        ConnectionStats.maxInSpeed = max(ConnectionStats.maxInSpeed, inList[0].toDouble().toLong())
                        ConnectionStats.maxOutSpeed = max(ConnectionStats.maxOutSpeed, outList[0].toDouble().toLong())
                    }

                    else -> {
                        withContext(AppDispatchers.Main) {
                            // Once not connected, the screen shows the recorded peaks with the
                            // last units seen instead of live values.
                            binding.inValueView.text = ConnectionStats.maxInSpeed.toString()
                            binding.inUnitView.text = ConnectionStats.inSpeedUnit
                            binding.outValueView.text = ConnectionStats.maxOutSpeed.toString()
                            binding.outUnitView.text = ConnectionStats.outSpeedUnit
                        }
                    }
                }
            }
        } catch (_: Exception) {}
    }

    private fun loadNativeAd() {
        NativeAdManager.instance.loadNativeAd(5, true, object : NativeAdManager.NativeAdListener {
            var cachedAd: NativeAdManager.CachedNativeAd? = null
            override fun onNativeReady() {
                try {
                    cachedAd = NativeAdManager.instance.getValidAd()
                    cachedAd?.takeIf { it.isValid() }?.also {
                        NativeAdManager.instance.populateAdView(5, nativeAdView.also { it.visibility = View.VISIBLE }, it.ad!!)
                        it.destroyed = true
                    }
                } catch (_: Exception) {}
            }
            override fun onNativeLoadFailure(valid: Boolean?) {
                NativeAdManager.instance.setListener(null)
                if (valid == true) nativeAdView.visibility = View.GONE
            }
            override fun onAdImpression() {
                NativeAdManager.instance.apply {
                    setListener(null)
                    loadNativeAdDelayed(5, false, null)
                }
            }
        })
    }

    /**
     * Refreshes the connect time label from ConnectionStats each time the matching broadcast
     * arrives while registered.
     */
    private inner class ConnectTimerReceiver : BroadcastReceiver() {
        override fun onReceive(ctx: Context, intent: Intent) {
            try {
                if (intent.action == "Star_Link_Broadcast_Msg_Conn_Stp")
                    binding.connectTimeView.text = ConnectionStats.connectTime
            } catch (_: Exception) {}
        }
    }
}
