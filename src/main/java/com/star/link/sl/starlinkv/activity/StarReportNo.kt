/*
 * Result screen offering to exit, retry or pick another node, with a native ad slot. initViews
 * starts a native ad load. Its listener fills the NativeAdView when an ad is ready, hides the view
 * on some failures, and after an impression clears itself and queues a delayed load. Retry sets
 * StarLiveMsg.msg_RetryConnect to true and closes. Exit and system back go through openNextPage,
 * which sets StarAppInstance.adShowing and asks InterstitialManager for an ad.
 */
package com.star.link.sl.starlinkv.activity

import android.content.Context
import android.content.Intent
import android.view.View
import com.google.android.gms.ads.nativead.NativeAdView
import com.star.link.sl.starlinkv.R
import com.star.link.sl.starlinkv.base.StarAppInstance
import com.star.link.sl.starlinkv.base.StarBaseActivity
import com.star.link.sl.starlinkv.livemsg.StarLiveMsg
import unnamed.ActivityReportNoBinding
import unnamed.InterstitialManager
import unnamed.NativeAdManager

class StarReportNo : StarBaseActivity<ActivityReportNoBinding>() {
    /**
     * Found by id on first access, which happens inside the ad listener callbacks.
     */
    private val nativeAdView by lazy { findViewById<NativeAdView>(R.id.n0) }
    override fun initViews() {
        try {
            // The ad load starts before the buttons are wired up; any exception in this block is
            // swallowed, which can leave later buttons without listeners.
            loadNativeAd()
            binding.btnExit.setOnClickListener {
                openNextPage()
                finish()
            }
            binding.btnRetry.setOnClickListener {
                // Sets the shared live value to true before closing, so observers of
                // msg_RetryConnect see the retry request.
                StarLiveMsg.msg_RetryConnect.value = true
                finish()
            }
            binding.btnSelectNode.setOnClickListener {
                StarSelectNodeActivity.start(this)
                finish()
            }
        } catch (e: Exception) {
        }
    }

    fun loadNativeAd() {
        NativeAdManager.loadNativeAd(283,true,object : NativeAdManager.NativeAdListener {
            var cachedAd: NativeAdManager.CachedNativeAd? = null

            override fun onNativeReady() {
                // Any exception while fetching or populating the ad is swallowed, and the view
                // keeps its current visibility.
                try {
                    val cached = NativeAdManager.getValidAd()
                    cachedAd = cached
                    // The view is shown only when getValidAd returns an ad that also reports
                    // isValid; otherwise nothing changes.
                    if (cached != null && cached.isValid()) {
                        nativeAdView.visibility = View.VISIBLE
                        NativeAdManager.populateAdView(
                            283,
                            nativeAdView,
                            cached.ad!!
                        )
                        // The cached entry is marked destroyed right after its ad has been placed
                        // in the view.
                        cached.destroyed = true
                    }
                } catch (e: Exception) {
                }
            }

            override fun onNativeLoadFailure(adStatus: Boolean?) {
                NativeAdManager.setListener(null)
                // A null or false adStatus leaves the view's visibility unchanged.
                if (adStatus != null && adStatus) {
                    nativeAdView.visibility = View.GONE
                }
            }

            override fun onAdImpression() {
                // Clears the listener first, then requests a delayed load for slot 283 with false
                // and no listener.
                NativeAdManager.setListener(null)
                NativeAdManager.loadNativeAdDelayed(283,false,null)
            }

        })
    }

    override fun createBinding(): ActivityReportNoBinding {
        return ActivityReportNoBinding.inflate(layoutInflater)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, StarReportNo::class.java))
        }
    }

    fun openNextPage(){
        StarAppInstance.adShowing = true
        // Sets the shared flag before passing this activity and the fixed value 394 to the
        // interstitial request.
        InterstitialManager.tryAutoShow(this, 394)
    }

    /**
     * super finishes the screen first, and only then is openNextPage called.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        openNextPage()
    }
}
