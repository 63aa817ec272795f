/*
 * Runs as a VPN service that counts connected time once a second and shares it through
 * VpnConnState. It also enforces a time limit. Broadcasts drive the counter: a refresh broadcast
 * with connection type 0 starts it and a stop broadcast cancels and zeroes it. On each tick the
 * service updates the elapsed time and a formatted display string. It then notifies its own
 * package. When the limit is reached, it stops the VPN, marks the state DISCONNECTED and clears
 * the counters.
 */
package com.star.link.sl.starlinkv.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.VpnService
import android.os.Build
import android.os.CountDownTimer
import android.os.IBinder
import android.os.RemoteException
import com.star.link.sl.starlinkv.R
import com.star.link.sl.starlinkv.activity.StarHomeActivity
import com.star.link.sl.starlinkv.starenum.StarConnStatusEnum
import de.blinkt.openvpn.core.StarOpenVPNVpnService
import unnamed.NotificationHelper
import unnamed.VpnConnState
import unnamed.VpnLimitConfig
import java.util.Locale
import java.util.concurrent.TimeUnit

open class StarConnVpnService : VpnService() {

    var countDownTimer: CountDownTimer? = null

    var connectVpnReceiver: ConnectVpnReceiver? = null

    private var longMillSecond: Long = 0

    /**
     * Cancels any running timer first, so only one timer ticks. It does not reset longMillSecond,
     * so a restart without a stop continues from the previous total.
     */
    private fun startTimer() {
        try {
            countDownTimer?.cancel()
            VpnConnState.setTimerRunning(false)
            // Runs for at most 24 hours in 1-second ticks. Elapsed time comes from counting ticks,
            // not from millisUntilFinished.
            countDownTimer = object : CountDownTimer(86400000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    // The tick is skipped without counting, and the timer stops for good, once
                    // VpnConnState reports it stopped.
                    if (VpnConnState.isTimerStopped()) {
                        cancel()
                        return
                    }
                    longMillSecond += 1000
                    VpnConnState.setElapsedMillis(longMillSecond)
                    // For 3,725,000 ms the hour is 3,725,000/3,600,000 = 1, the minute is 62 % 60
                    // = 2 and the second is 3,725 − 3,720 = 5. Each is formatted through the same
                    // R.string.mv pattern.
                    val h = String.format(
                        Locale.ENGLISH,
                        getString(R.string.mv),
                        longMillSecond / 3600000 % 24
                    )
                    val m = String.format(
                        Locale.ENGLISH,
                        getString(R.string.mv),
                        TimeUnit.MILLISECONDS.toMinutes(longMillSecond) % 60
                    )
                    val s = String.format(
                        Locale.ENGLISH,
                        getString(R.string.mv),
                        TimeUnit.MILLISECONDS.toSeconds(longMillSecond) - TimeUnit.MINUTES.toSeconds(
                            TimeUnit.MILLISECONDS.toMinutes(
                                longMillSecond
                            )
                        )
                    )
                    VpnConnState.setDisplayTime("$h:$m:$s")

                    // setPackage limits this per-second broadcast to receivers in this app.
                    sendBroadcast(Intent("Star_Link_Broadcast_Msg_Conn_Stp").apply {
                        setPackage(packageName)
                    })
                    // The limit is compared in milliseconds. A limit of 30 minutes gives 30 × 60 ×
                    // 1000 = 1,800,000 ms.
                    if (VpnConnState.getLimitMillis() >= VpnLimitConfig.limitMinutes() * 60 * 1000L) {
                        sendBroadcast(Intent("Star_Link_Broadcast_Msg_Stop_All").apply {
                            putExtra("broadcast_type", true)
                            setPackage(packageName)
                        })
                        // Status ends up DISCONNECTED and both timers are cancelled even when
                        // stopVPN throws RemoteException.
                        try {
                            StarOpenVPNVpnService.stopVPN()
                            if (StarHomeActivity.hasConnectTimeOutTimer()) {
                                StarHomeActivity.connectTimeOutTimer.cancel()
                            }
                            countDownTimer?.cancel()
                            VpnConnState.setConnStatus(StarConnStatusEnum.DISCONNECTED)
                        } catch (e: RemoteException) {
                            e.printStackTrace()
                            countDownTimer?.cancel()
                            VpnConnState.setConnStatus(StarConnStatusEnum.DISCONNECTED)
                            if (StarHomeActivity.hasConnectTimeOutTimer()) {
                                StarHomeActivity.connectTimeOutTimer.cancel()
                            }
                        }
                        // Both counters are cleared after either branch, so the next connection
                        // starts from zero.
                        VpnConnState.setElapsedMillis(0)
                        VpnConnState.setDisplayTime("00:00:00")
                    }
                }

                override fun onFinish() {
                }
            }.apply { start() }
        } catch (_: Exception) {
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    public override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(newBase)
    }

    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= 26) {
            val notification =
                NotificationHelper.buildNotification(true, this, getString(R.string.j0))
            // Services started in the foreground on API 26 and above must show a notification
            // promptly. Id 673073 identifies that notification.
            this.startForeground(673073, notification)
        }
        connectVpnReceiver = ConnectVpnReceiver()
        // The receiver lives as long as the service and is unregistered in onDestroy.
        registerReceiver(connectVpnReceiver, IntentFilter().apply {
            addAction("Star_Link_Broadcast_Msg_Refresh_Conn_Info")
            addAction("Star_Link_Intent_Value_Conn_Stop")
        })
    }

    /**
     * Exceptions from unregistering or cancelling are swallowed, so super.onDestroy always runs.
     */
    override fun onDestroy() {
        try {
            connectVpnReceiver?.let {
                unregisterReceiver(it)
            }
            countDownTimer?.let {
                it.cancel()
                countDownTimer = null
                longMillSecond = 0
            }
        } catch (_: Exception) {
        }
        super.onDestroy()
    }

    inner class ConnectVpnReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A stop cancels the timer and zeroes the elapsed time, so the next start counts from
            // zero.
            if (intent?.action == "Star_Link_Intent_Value_Conn_Stop") {
                if (countDownTimer != null) {
                    countDownTimer!!.cancel()
                    longMillSecond = 0
                    countDownTimer = null
                }
            } else if ((intent?.getIntExtra("Star_Link_Intent_Value_Conn_Type", 0) ?: 0) == 0) {
                startTimer()
            }
        }
    }
}
