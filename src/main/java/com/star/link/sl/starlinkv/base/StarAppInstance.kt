/*
 * Application entry point that stores the singleton and initialises storage, ads, country data,
 * the event bus and the notification channel on the main thread. It then starts VPN status and
 * restriction setup on a background coroutine. A lifecycle tracker keeps a start/stop counter
 * behind isInBackground, sets the ad flags when the last visible activity stops, and mirrors live
 * activities into AppGlobals.activityMap. The companion holds this process-wide state, so it is
 * only valid after onCreate has run.
 */
package com.star.link.sl.starlinkv.base

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Process
import com.blongho.country_data.World
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.MobileAds
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mmkv.MMKV
import de.blinkt.openvpn.api.StarAppRestrictions
import de.blinkt.openvpn.core.StarStatusListener
import java.lang.ref.SoftReference
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.AppGlobals
import unnamed.NotificationHelper
import unnamed.SdkInitializer
import kotlinx.coroutines.Dispatchers

class StarAppInstance : Application() {


    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var instance: StarAppInstance
        var inForeground = false
        var adReady = false
        var adShowing = false
        /**
         * Number of started activities minus stopped ones; e.g. start A (1), start B (2), stop A
         * (1), stop B (0) makes isInBackground true.
         */
        private var startedCount = 0
        private var agreed = false

        /**
         * Both getters throw if called before onCreate assigns instance, because it is lateinit.
         */
        fun getAppContext(): Context = instance.applicationContext
        fun getContext(): Context = instance
        fun isAdReady() = adReady
        fun isInForeground() = inForeground
        fun isInBackground() = startedCount == 0
        fun isAgreed() = agreed
        fun setAgreed(value: Boolean) { agreed = value }
    }


    override fun onCreate() {
        super.onCreate()
        // Set first so the background coroutine in initVpn can use instance.
        instance = this
        initSdks()
        initVpn()
        registerActivityCallbacks()
    }

    private fun registerActivityCallbacks() {
        registerActivityLifecycleCallbacks(ActivityLifecycleTracker())
    }

    private fun initSdks() {
        MMKV.initialize(this)
        SdkInitializer.init(this)
        World.init(this)
        MobileAds.initialize(this)

        LiveEventBus.config()
            .autoClear(true)
            .lifecycleObserverAlwaysActive(true)
        NotificationHelper.createNotificationChannel(false, this)
    }


    private fun initVpn() {
        // Runs off the main thread with background priority so VPN setup does not delay startup;
        // GlobalScope ties the job to the process rather than to any activity.
        GlobalScope.launch(Dispatchers.IO) {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            StarStatusListener().init(applicationContext)
            StarAppRestrictions.getInstance(instance).checkRestrictions(instance)
        }
    }

    private class ActivityLifecycleTracker : ActivityLifecycleCallbacks {

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            try {
                // Keyed by toString, which differs per instance, and held through a soft reference
                // so the garbage collector can still reclaim the activity. Ad activities are not
                // recorded, and any map error is ignored.
                if (activity !is AdActivity) AppGlobals.activityMap
                    .put(activity.toString(), SoftReference(activity))
            } catch (ignored: Exception) {
            }
        }

        override fun onActivityStarted(activity: Activity) {
            // App回到前台
            if (++startedCount == 1) {
                adShowing = false
            }
        }

        override fun onActivityStopped(activity: Activity) {
            // Reaching zero means no activity of the app is started any more.
            if (--startedCount == 0) {
                adShowing = true // App进入后台
                inForeground = true
                adReady = true
            }
        }

        override fun onActivityResumed(activity: Activity) {
        }

        override fun onActivityPaused(activity: Activity) {
        }

        override fun onActivityDestroyed(activity: Activity) {
            // 需要移除缓存中当前已销毁的activity
            try {
                if (AppGlobals.activityMap.containsKey(activity.toString())) {
                    AppGlobals.activityMap.remove(activity.toString())
                }
            } catch (ignored: Exception) {
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        }
    }

}
