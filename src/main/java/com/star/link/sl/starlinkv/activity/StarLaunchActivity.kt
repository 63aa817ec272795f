/*
 * Runs the app's launch screen, from the connectivity check to opening the home screen. When
 * offline it posts false on "netErrorPop" and stops. Otherwise it requests the server node list to
 * set whether this version is allowed, then goes on if the policy was already accepted, or opens
 * the policy screen and waits for its answer on "StarPolicyStatues". The path onward runs through
 * agreeAndNext, which fetches ad settings and then shows a cached interstitial or preloads one,
 * and ends in startHome.
 */
package com.star.link.sl.starlinkv.activity

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.lifecycleScope
import com.jeremyliao.liveeventbus.LiveEventBus
import com.star.link.sl.starlinkv.base.StarAppInstance
import com.star.link.sl.starlinkv.base.StarBaseActivity
import com.star.link.sl.starlinkv.http.manager.StarHttpManager
import com.star.link.sl.starlinkv.starenum.StarConnStatusEnum
import com.star.link.sl.starlinkv.starenum.ad.PlayAdOverEnum
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import unnamed.ActivityLaunchBinding
import unnamed.InterstitialManager
import unnamed.NativeAdManager
import unnamed.NetworkUtils
import unnamed.PolicyManager
import unnamed.StringUtils
import unnamed.VpnSettings

class StarLaunchActivity : StarBaseActivity<ActivityLaunchBinding>() {
    /**
     * startHome can be called by the ad load callback, the failure callback, the 10-second timer
     * and a cached-ad hit, and this flag lets only the first call go on.
     */
    private var hasStarted = false

    override fun initViews() {
        try {
            lifecycleScope.launch(Dispatchers.Main) {
                if (!NetworkUtils.isNetworkConnected(true)) {
                    LiveEventBus.get("netErrorPop", Boolean::class.java).post(false)
                    return@launch
                }

                StarHttpManager.fetchServerNode(false, null) {
                    // An empty list allows every version. For "1.2,1.3" the split gives
                    // ["1.2","1.3"], which holds "1.3", so the version is not allowed; the match
                    // is exact, so "1.30" alone would not block it.
                    if (StringUtils.isEmpty(it)){
                        VpnSettings.setVersionAllowed(true)
                    } else {
                        val versionList = it.split(",")
                        VpnSettings.setVersionAllowed(!versionList.contains("1.3"))
                    }
                }

                if (PolicyManager.isAccepted()) {
                    agreeAndNext()
                } else {
                    StarPolicyActivity
                        .start(this@StarLaunchActivity)
                }

                // The observer is bound to this activity's lifecycle; true continues as if the
                // policy was accepted, and any other value closes the launch screen.
                LiveEventBus.get("StarPolicyStatues", Boolean::class.java)
                    .observe(this@StarLaunchActivity) { b ->
                        if (b) {
                            lifecycleScope.launch {
                                agreeAndNext()
                            }
                        } else {
                            this@StarLaunchActivity.finish()
                        }

                    }
            }
        } catch (_: Exception) {
        }
    }

    override fun createBinding(): ActivityLaunchBinding =
        ActivityLaunchBinding.inflate(layoutInflater)

    private fun startHome() {
        try {
            if (!hasStarted) {
                hasStarted = true

                // While the status is CONNECTING, the interstitial is skipped and home opens at
                // once.
                if (VpnSettings.getStatus() == StarConnStatusEnum.CONNECTING) {
                    StarHomeActivity.start(this)
                    finish()
                } else {
                    InterstitialManager.show(
                        activity = this,
                        type = if (StarAppInstance.isInForeground()) 6 else 0,
                        bypassLimit = false,
                        onResult = {
                            when (it) {
                                // Only these outcomes open home; any other result leaves the
                                // launch screen open.
                                PlayAdOverEnum.AppInBack, PlayAdOverEnum.ServerLimit, PlayAdOverEnum.NoCache, PlayAdOverEnum.HasException, PlayAdOverEnum.ShowClose, PlayAdOverEnum.ShowFailed -> {
                                    StarHomeActivity.start(this)
                                    finish()
                                }

                                else -> {}
                            }

                        }
                    )
                }
            }
        } catch (_: Exception) {
        }
    }

    private suspend fun agreeAndNext() {
        StarHttpManager.fetchServerAd(false) {
            // Placement 6 is used in the foreground and 0 otherwise, the same rule startHome
            // applies when showing the ad.
            val placement = if (StarAppInstance.isInForeground()) 6 else 0
            lifecycleScope.launch(Dispatchers.Main) {
                val ad = InterstitialManager.getCachedAd(placement)
                // A cached ad means nothing needs to load, so startHome shows it right away.
                if (ad != null) {
                    startHome()
                } else {
                    InterstitialManager.preload(this@StarLaunchActivity,
                        placement,
                        object : InterstitialManager.LoadListener {
                            override fun onAdLoaded() {
                                InterstitialManager.setListener(null)
                                startHome()
                            }

                            override fun onAdFailed() {
                                InterstitialManager.setListener(null)
                                startHome()
                            }
                        })
                    // Fallback in case the ad never reports back
                    Handler(Looper.getMainLooper()).postDelayed({ startHome() }, 10000L)
                }
                // Both of these run right after the cache check or preload request, without
                // waiting for the ad.
                StarAppInstance.setAgreed(true)
                NativeAdManager.instance.loadNativeAd(4, false, null)
            }
        }

    }

    // Back press is ignored on the launch screen
    override fun onBackPressed() {
    }

    override fun onDestroy() {
        // The preload listener holds a reference to this activity and calls startHome, so it is
        // cleared before the activity is destroyed.
        InterstitialManager.setListener(null)
        super.onDestroy()
    }
}
