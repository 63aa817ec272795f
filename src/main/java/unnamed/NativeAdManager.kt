/*
 * Loads native ads into two single-ad caches and fills a NativeAdView from a loaded ad. The higher
 * slot is used while the connection status is CONNECTED, and the lower slot otherwise. Each load
 * path first answers from a still-valid cache. Otherwise it starts an AdLoader: success lands in
 * onHigherAdLoaded or onLowerAdLoaded, and failure lands in the nested listener classes. All paths
 * report through one shared listener field, which is read at callback time. A per-slot loading
 * flag blocks a second request for that slot until success, failure or an exception clears it.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.ads.AdFormat
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.VideoOptions
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdOptions
import com.google.android.gms.ads.nativead.NativeAdView
import com.star.link.sl.starlinkv.R
import com.star.link.sl.starlinkv.base.StarAppInstance
import com.star.link.sl.starlinkv.http.manager.StarHttpManager
import com.star.link.sl.starlinkv.starenum.StarConnStatusEnum
import java.math.BigDecimal
import java.util.Currency
import kotlin.math.abs

object NativeAdManager {
    val instance get() = this
    /**
     * Shared by every load path and both AdListener classes; loadNativeAd overwrites it, so the
     * callbacks of a load already in flight go to the most recently passed listener.
     */
    private var listener: NativeAdListener? = null
    /**
     * Holds at most one ad per slot; each successful load replaces the whole CachedNativeAd.
     */
    private var higherCache: CachedNativeAd? = null
    private var lowerCache: CachedNativeAd? = null

    /**
     * Set just before the AdLoader is built and cleared on success, in onAdFailedToLoad or in the
     * catch block; while it is true, a load call for that slot returns with no callback.
     */
    private var isHigherLoading = false
    private var isLowerLoading = false

    private var mainHandler = Handler(Looper.getMainLooper())

    /**
     * Wraps one loaded ad with the time it was stored; destroyed is never set in this object, so
     * only a caller that sets it can retire an ad before it ages out.
     */
    class CachedNativeAd {
        var ad: NativeAd? = null
        var timestamp: Long = 0
        var higherPriority: Boolean = false
        var destroyed: Boolean = false
        val maxAgeMillis: Long = 3_480_000L

        fun isValid(): Boolean {
            // maxAgeMillis of 3,480,000 ms is 58 minutes, and abs also counts a stored time in the
            // future by its distance: an ad stored 59 minutes ago gives 3,540,000 > 3,480,000 and
            // is rejected.
            return ad != null && !destroyed && abs(System.currentTimeMillis() - timestamp) <= maxAgeMillis
        }
    }

    fun hasValidHigherAd(): Boolean {
        return higherCache?.takeIf { it.isValid() } != null
    }

    fun hasValidLowerAd(): Boolean {
        return lowerCache?.takeIf { it.isValid() } != null
    }

    /**
     * Prefers the higher slot: if both ads are valid the higher one is returned, and null means
     * neither slot can be shown.
     */
    fun getValidAd(): CachedNativeAd? {
        return when {
            hasValidHigherAd() -> higherCache
            hasValidLowerAd() -> lowerCache
            else -> null
        }
    }

    fun setListener(lis: NativeAdListener?) {
        listener = lis
    }

    fun getListener(): NativeAdListener? {
        return listener
    }

    interface NativeAdListener {
        fun onNativeReady()
        /**
         * Passed true only when isAdEnabled rejects the position; every other failure uses the
         * default false.
         */
        fun onNativeLoadFailure(isAbandon: Boolean? = false)
        fun onAdImpression()
    }

    fun loadNativeAdDelayed(positionId: Int, priorHigherAd: Boolean, listener: NativeAdListener?) {
        // Posts to the main looper, so the load and its listener assignment run on the main thread
        // 501 ms later, whatever thread called.
        mainHandler.postDelayed({ loadNativeAd(positionId, priorHigherAd, listener) }, 501)
    }

    fun loadNativeAd(positionId: Int, priorHigherAd: Boolean, listener: NativeAdListener?) {
        // With the switch off, the call returns before the listener is stored, so no callback of
        // any kind fires.
        if (!ProxyConnStatusHelper.getNativeAdSwitch()) return
        StringBuilder().append("Native-----load----- start: ").append(positionId)
        this.listener = listener
        if (!isAdEnabled(positionId)) {
            this.listener?.onNativeLoadFailure(true)
            return
        }

        if (ProxyConnStatusHelper.getCurConnStatus() == StarConnStatusEnum.CONNECTED) {
            loadHigherAd(positionId, priorHigherAd)
        } else {
            loadLowerAd(positionId)
        }
    }

    fun loadHigherAd(positionId: Int, priorHigherAd: Boolean) {
        try {
            // A second call while loading returns silently; the earlier request still reports,
            // through the listener just set in loadNativeAd.
            if (isHigherLoading) return

            // higher优先
            if (hasValidHigherAd()) {
                listener?.onNativeReady()
                return
            }

            // 允许使用已缓存的lower
            if (priorHigherAd && hasValidLowerAd()) {
                listener?.onNativeReady()
                return
            }

            // A null or blank id fails with isAbandon left false, before the flag is set, so no
            // reset is needed.
            val pointId = AdPositionManager.getNativeAdPositionId(positionId)
            if (pointId.isNullOrBlank()) {
                listener?.onNativeLoadFailure()
                return
            }

            isHigherLoading = true
            StringBuilder().append("Native-----load-----higher pos: ").append(positionId).append(" ; id: ").append(pointId)

            AdLoader.Builder(StarAppInstance.getContext(), pointId)
                .withAdListener(HigherPriorityAdListener())
                .forNativeAd { ad ->
                    onHigherAdLoaded(pointId, ad)
                }
                .withNativeAdOptions(NativeAdOptions.Builder().setVideoOptions(
                    VideoOptions.Builder().setStartMuted(true).build()
                ).build())
                .build()
                .loadAd(AdRequest.Builder().build())
        } catch (e: Exception) {
            isHigherLoading = false
            listener?.onNativeLoadFailure()
            StringBuilder().append("Native-----load-----higher exception: ").append(e.message)
        }
    }

    fun onHigherAdLoaded(pointId: String, ad: NativeAd) {
        try {
            // finally clears the flag even if building the cache entry throws, so the slot cannot
            // stay locked.
            higherCache = CachedNativeAd().apply {
                higherPriority = true
                this.ad = ad
                timestamp = System.currentTimeMillis()
            }
        } finally {
            isHigherLoading = false
        }
        listener?.onNativeReady()
        // The status is checked again at load time, so an ad loaded while disconnected never gets
        // a paid-event listener, even if it is later shown while connected.
        if (ProxyConnStatusHelper.getCurConnStatus() == StarConnStatusEnum.CONNECTED) {
            bindPaidEvent(ad, pointId)
        }
    }

    fun loadLowerAd(positionId: Int) {
        try {
            StringBuilder().append("Native-----load-----lower start: ").append(positionId)
            // Unlike the higher path, either valid cache satisfies the request, and the lower one
            // is checked first.
            if (isLowerLoading) return
            // 任一缓存可用即直接回调
            if (hasValidLowerAd()) {
                listener?.onNativeReady()
                return
            }

            if (hasValidHigherAd()) {
                listener?.onNativeReady()
                return
            }

            val pointId = AdPositionManager.getNativeAdPositionId(positionId)
            if (pointId.isNullOrBlank()) {
                listener?.onNativeLoadFailure()
                return
            }

            isLowerLoading = true
            StringBuilder().append("Native-----load-----lower pos: ").append(positionId).append(" ; id: ").append(pointId)

            AdLoader.Builder(StarAppInstance.getContext(), pointId)
                .withAdListener(LowerPriorityAdListener())
                .forNativeAd { ad ->
                    onLowerAdLoaded(pointId, ad)
                }
                .withNativeAdOptions(NativeAdOptions.Builder().setVideoOptions(
                    VideoOptions.Builder().setStartMuted(true).build()
                ).build())
                .build()
                .loadAd(AdRequest.Builder().build())
        } catch (e: Exception) {
            // An exception here comes before or from the load call, so no AdListener callback may
            // arrive to reset the flag.
            isLowerLoading = false
            listener?.onNativeLoadFailure()
            StringBuilder().append("Native-----load-----lower exception: ").append(e.message)
        }
    }

    fun onLowerAdLoaded(pointId: String, ad: NativeAd) {
        try {
            lowerCache = CachedNativeAd().apply {
                higherPriority = false
                this.ad = ad
                timestamp = System.currentTimeMillis()
            }
        } finally {
            isLowerLoading = false
        }
        listener?.onNativeReady()
        if (ProxyConnStatusHelper.getCurConnStatus() == StarConnStatusEnum.CONNECTED) {
            bindPaidEvent(ad, pointId)
        }
    }

    /**
     * Each paid event is reported twice: to the server with the raw micros, currency and
     * precision, and as a purchase through AppEventsLogger.
     */
    private fun bindPaidEvent(ad: NativeAd?, pointId: String) {
        ad?.setOnPaidEventListener {
            StarHttpManager.fetchServerPrice(
                AdFormat.NATIVE.toString(), pointId, it.currencyCode, it.precisionType.toString(), it.valueMicros.toString()
            )

            // 上传fb事件
            val logger = AppEventsLogger.newLogger(StarAppInstance.getContext())
            // Converts micros to currency units: 1,500,000 micros divided by 1,000,000 gives 1.5;
            // the divisor is a power of ten, so the division always terminates.
            val bigD = BigDecimal(it.valueMicros).divide(BigDecimal(1000000.0))
            val cy = Currency.getInstance(it.currencyCode)
            logger.logPurchase(bigD, cy)
        }
    }

    /**
     * Fills only the asset views the layout provides, skipping any id that findViewById does not
     * find; exceptions are caught, so a failure part way leaves the view partly filled.
     */
    fun populateAdView(positionId: Int, adView: NativeAdView, ad: NativeAd) {
        try {
            if (!ProxyConnStatusHelper.getNativeAdSwitch()) return

            val adText = adView.findViewById<TextView>(R.id.mj)
            if (adText != null) {
                adText.text = ad.headline
                adView.headlineView = adText
            }

            val adBody = adView.findViewById<TextView>(R.id.md)
            if (adBody != null) {
                adBody.text = ad.body
                adView.bodyView = adBody
            }

            val callToAction = adView.findViewById<Button>(R.id.mc)
            // The position's button type decides the call-to-action: 0 hides it but still
            // registers it, 1 and 2 show the ad's text on a light or dark background, and any
            // other value leaves it unregistered.
            when (AdPositionManager.getBtnUiType(positionId)) {
                0 -> {
                    callToAction?.let {
                        it.visibility = View.GONE
                        adView.callToActionView = it
                    }
                }
                1 -> {
                    callToAction?.let {
                        it.text = ad.callToAction
                        it.setBackgroundResource(R.drawable.native_btn_light)
                        adView.callToActionView = it
                    }
                }
                2 -> {
                    callToAction?.let {
                        it.text = ad.callToAction
                        it.setBackgroundResource(R.drawable.native_btn_dark)
                        adView.callToActionView = it
                    }
                }
                else -> {
                }
            }

            val mediaView = adView.findViewById<MediaView>(R.id.mh)
            mediaView?.let {
                adView.mediaView = it
            }

            val adIcon = adView.findViewById<CardView>(R.id.mg)
            val nadIcon = adView.findViewById<ImageView>(R.id.mf)

            // Both the card and the image must exist; INVISIBLE keeps the card's space in the
            // layout when the ad has no icon.
            if (adIcon != null && nadIcon != null) {
                ad.icon?.let {
                    adIcon.visibility = View.VISIBLE
                    nadIcon.setImageDrawable(it.drawable)
                } ?: let {
                    adIcon.visibility = View.INVISIBLE
                }
            }

            val adRating = adView.findViewById<RatingBar>(R.id.mb)
            if (adRating != null) {
                // The bar is capped at 5 and keeps its previous rating when the ad has none.
                adRating.max = 5
                ad.starRating?.let { adRating.rating = it.toFloat() }
            }

            // ad的设置
            adView.setNativeAd(ad)
        } catch (e: Exception) {
            StringBuilder().append("Native-----show----- exception: ").append(e.message)
        }
    }

    @SuppressLint("SimpleDateFormat")
    fun isAdEnabled(positionId: Int): Boolean {
        return AdPositionManager.getAdEnableStatus(positionId)
    }

    /**
     * Only the failure and impression callbacks do work; failure clears isHigherLoading so the
     * next loadHigherAd can request again.
     */
    class HigherPriorityAdListener : AdListener() {
        override fun onAdClicked() {
            super.onAdClicked()
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            isHigherLoading = false
            getListener()?.onNativeLoadFailure()
        }

        override fun onAdImpression() {
            super.onAdImpression()
            getListener()?.onAdImpression()
        }
    }

    class LowerPriorityAdListener : AdListener() {
        override fun onAdClicked() {
            super.onAdClicked()
        }

        override fun onAdFailedToLoad(p0: LoadAdError) {
            isLowerLoading = false
            getListener()?.onNativeLoadFailure()
        }

        override fun onAdImpression() {
            super.onAdImpression()
            getListener()?.onAdImpression()
        }
    }
}
