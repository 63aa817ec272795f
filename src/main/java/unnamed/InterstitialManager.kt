/*
 * Loads, caches and shows full-screen interstitial ads for numbered positions, using two single-ad
 * slots called higher and lower. preload picks the higher slot when the connection status is
 * CONNECTED and the lower slot otherwise. show takes whichever slot holds a usable ad, higher
 * first. A per-position daily count and date, stored through AdConfigManager, gate showing.
 * ShowCallback records the show, reloads after 1500 ms and, if connected, reports paid-event
 * revenue. One shared listener hears the load results of both slots, and each preload call
 * replaces it.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdFormat
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.star.link.sl.starlinkv.base.StarAppInstance
import com.star.link.sl.starlinkv.http.manager.StarHttpManager
import com.star.link.sl.starlinkv.starenum.StarConnStatusEnum
import com.star.link.sl.starlinkv.starenum.ad.PlayAdOverEnum
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Currency
import kotlin.math.abs

object InterstitialManager {

    /**
     * Each slot holds at most one ad, and a new load replaces it. The loading flags stop a second
     * request for a slot while one is in flight.
     */
    private var higherCache: CachedAd? = null
    private var lowerCache: CachedAd? = null
    private var isHigherLoading = false
    private var isLowerLoading = false
    private var listener: LoadListener? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    fun setListener(listener: LoadListener?) { this.listener = listener }

    /**
     * Does nothing when ads are disabled. A null listener still overwrites the one set earlier.
     */
    fun preload(activity: Activity, type: Int, listener: LoadListener?) {
        val ctrl = ConnectionManager
        if (!ctrl.isAdEnabled()) return
        StringBuilder().append("Insert-----load----- start: ").append(activity.getLocalClassName())
        this.listener = listener
        if (ctrl.getConnStatus() == StarConnStatusEnum.CONNECTED) {
            loadHigher(type)
        } else {
            loadLower(type)
        }
    }

    fun loadHigher(type: Int) {
        try {
            // Returns early while a load is pending, so repeated calls issue one request.
            if (isHigherLoading) return
            val c = higherCache ?: run { null }
            // A fresh, unshown ad counts as loaded right away, and no request is made.
            if (c?.isAvailable() == true) { listener?.onAdLoaded(); return }
            val id = AdConfigManager.getAdUnitId(type)
            // A missing or blank unit id reports failure, and the loading flag stays false.
            if (id.isNullOrBlank()) { StringBuilder().append("Insert-----load----- higher id null return: ").append(type); listener?.onAdFailed(); return }
            isHigherLoading = true
            StringBuilder().append("Insert-----load----- higher pos: ").append(type).append(" ; id: ").append(id)
            // HigherLoadCallback clears isHigherLoading when the load ends, whether it succeeds or
            // fails.
            InterstitialAd.load(StarAppInstance.getAppContext(), id, AdRequest.Builder().build(), HigherLoadCallback())
        } catch (e: Exception) {
            // If load itself throws, the flag is cleared so a later call can retry.
            isHigherLoading = false; StringBuilder().append("Insert-----load----- higher exception: ").append(e.message)
        }
    }

    /**
     * Mirrors loadHigher but fills lowerCache and uses isLowerLoading. Both slots ask
     * AdConfigManager for the same unit id for a given type.
     */
    fun loadLower(type: Int) {
        try {
            if (isLowerLoading) return
            val c = lowerCache ?: run { null }
            if (c?.isAvailable() == true) { listener?.onAdLoaded(); return }
            val id = AdConfigManager.getAdUnitId(type)
            if (id.isNullOrBlank()) { StringBuilder().append("Insert-----load----- lower id null return: ").append(type); listener?.onAdFailed(); return }
            isLowerLoading = true
            StringBuilder().append("Insert-----load----- lower pos: ").append(type).append(" ; id: ").append(id)
            InterstitialAd.load(StarAppInstance.getAppContext(), id, AdRequest.Builder().build(), LowerLoadCallback())
        } catch (e: Exception) {
            isLowerLoading = false; StringBuilder().append("Insert-----load----- lower exception: ").append(e.message)
        }
    }

    /**
     * Reports the outcome through onResult. The early exits report AppInBack, ServerLimit, NoCache
     * or HasException. After ad.show, ShowCallback reports ShowSuccess, ShowClose or ShowFailed.
     */
    fun show(
        activity: Activity,
        type: Int,
        bypassLimit: Boolean = false,
        onResult: ((PlayAdOverEnum) -> Unit)? = null
    ) {
        try {
            // AppInBack is also the result when ads are disabled.
            if (StarAppInstance.isInBackground() || !ConnectionManager.isAdEnabled()) { onResult?.invoke(PlayAdOverEnum.AppInBack); return }
            // bypassLimit skips the daily check, including the position-enabled test inside
            // canShowToday.
            if (!bypassLimit && !canShowToday(type)) { onResult?.invoke(PlayAdOverEnum.ServerLimit); return }
            val cached = getCachedAd(type) ?: run {
                StringBuilder().append("Insert-----show----- no cache pos: ").append(type)
                onResult?.invoke(PlayAdOverEnum.NoCache)
                // With no cache, this starts a load for the next call and clears the shared
                // listener.
                preload(activity, type, null)
                return
            }
            // getCachedAd returns only entries whose ad is non-null, so this block runs for every
            // returned entry.
            cached.ad?.let { ad ->
                ad.fullScreenContentCallback = ShowCallback(onResult, type, cached, ad, activity)
                ad.show(activity)
            }
        } catch (e: Exception) {
            onResult?.invoke(PlayAdOverEnum.HasException); StringBuilder().append("Insert-----show----- exception: ").append(e.message)
        }
    }

    /**
     * Skips while connecting. It checks the daily limit itself and then passes bypassLimit so show
     * does not check it again.
     */
    fun tryAutoShow(activity: Activity, type: Int) {
        if (ConnectionManager.getConnStatus() == StarConnStatusEnum.CONNECTING) return
        if (!canShowToday(type)) return
        show(activity, type, bypassLimit = true)
    }

    /**
     * The type is used only in the log text. The choice depends only on which slot is available,
     * and higher wins when both are.
     */
    fun getCachedAd(type: Int): CachedAd? {
        higherCache?.let { if (it.isAvailable()) { StringBuilder().append("Insert-----cache----- higher return pos ").append(type); return it } }
        lowerCache?.let { if (it.isAvailable()) { StringBuilder().append("Insert-----cache----- lower return pos ").append(type); return it } }
        StringBuilder().append("Insert-----cache----- null return pos ").append(type)
        return null
    }

    @SuppressLint("SimpleDateFormat")
    fun canShowToday(type: Int): Boolean {
        val result = try {
            val repo = AdConfigManager
            val savedDate = repo.getLastShowDate(type)
            // The date string uses the device's default time zone, so the day changes at local
            // midnight.
            val today = SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis())
            // With no stored date, the position starts a new day with its count reset, and showing
            // is allowed.
            if (savedDate.isNullOrBlank()) {
                repo.setLastShowDate(type, today)
                repo.resetShowCount(type)
                true
            } else {
                checkDailyLimit(savedDate, today, type)
            }
        } catch (_: Exception) { true }
        return AdConfigManager.isPositionEnabled(type) && result
    }

    /**
     * On the same day, the result depends on the stored count being under the limit. On a
     * different day, the stored date moves to today and the count resets, so the first check of
     * each new day returns true.
     */
    fun checkDailyLimit(savedDate: String, currentDate: String, type: Int): Boolean {
        return if (currentDate == savedDate) {
            AdConfigManager.isUnderDailyLimit(type)
        } else {
            val repo = AdConfigManager
            repo.setLastShowDate(type, currentDate)
            repo.resetShowCount(type)
            true
        }
    }

    /**
     * One instance is attached per show call. It records the show, the first click and the result
     * for that ad.
     */
    private class ShowCallback(
        private val onResult: ((PlayAdOverEnum) -> Unit)?,
        private val type: Int,
        private val cached: CachedAd,
        private val ad: InterstitialAd,
        private val activity: Activity
    ) : FullScreenContentCallback() {
        /**
         * Guards so that several click callbacks for one display record one click.
         */
        private var clicked = false

        override fun onAdShowedFullScreenContent() {
            // Marking the entry shown makes isAvailable false, so getCachedAd will not return this
            // ad again.
            cached.shown = true
            AdConfigManager.recordShow(type)
            onResult?.invoke(PlayAdOverEnum.ShowSuccess)
            // Reloads on the main thread 1500 ms later with a null listener, filling whichever
            // slot matches the connection status at that moment.
            mainHandler.postDelayed({ preload(activity, type, null) }, 1500L)
            // The revenue listener is attached only when connected at display time. Otherwise paid
            // events for this ad are not reported.
            if (ConnectionManager.getConnStatus() == StarConnStatusEnum.CONNECTED) {
                attachPaidListener(ad)
            }
        }

        override fun onAdClicked() {
            if (!clicked) { clicked = true; AdConfigManager.recordClick(type) }
        }

        override fun onAdDismissedFullScreenContent() {
            onResult?.invoke(PlayAdOverEnum.ShowClose)
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            onResult?.invoke(PlayAdOverEnum.ShowFailed)
        }

        override fun onAdImpression() {}
    }

    /**
     * On each paid event, this sends the raw AdValue fields to the server and logs a purchase in
     * the ad's currency. For example, 2500 micros becomes 0.0025.
     */
    fun attachPaidListener(ad: InterstitialAd?) {
        ad?.setOnPaidEventListener { value: AdValue ->
            val fmt = AdFormat.INTERSTITIAL.toString()
            val unit = ad.getAdUnitId()
            StarHttpManager.fetchServerPrice(fmt, unit, value.getCurrencyCode(), value.getPrecisionType().toString(), value.getValueMicros().toString())
            AppEventsLogger.newLogger(StarAppInstance.getAppContext()).logPurchase(
                BigDecimal(value.getValueMicros()).divide(BigDecimal(1E06)),
                Currency.getInstance(value.getCurrencyCode())
            )
        }
    }

    private class HigherLoadCallback : InterstitialAdLoadCallback() {
        override fun onAdLoaded(ad: InterstitialAd) {
            super.onAdLoaded(ad)
            // finally clears the loading flag even if building the entry throws. The listener is
            // then told only after the slot is filled.
            try { val c = CachedAd(); c.ad = ad; c.loadTime = System.currentTimeMillis(); InterstitialManager.higherCache = c } finally { isHigherLoading = false }
            listener?.onAdLoaded()
        }
        override fun onAdFailedToLoad(error: LoadAdError) {
            // A failed load clears the flag, so the next preload can retry, and reports
            // onAdFailed.
            super.onAdFailedToLoad(error); isHigherLoading = false; StringBuilder().append("Insert-----load----- higher failed: ").append(error.message); listener?.onAdFailed()
        }
    }

    /**
     * Same as HigherLoadCallback, but it fills lowerCache and clears isLowerLoading.
     */
    private class LowerLoadCallback : InterstitialAdLoadCallback() {
        override fun onAdLoaded(ad: InterstitialAd) {
            super.onAdLoaded(ad)
            try { val c = CachedAd(); c.ad = ad; c.loadTime = System.currentTimeMillis(); InterstitialManager.lowerCache = c } finally { isLowerLoading = false }
            listener?.onAdLoaded()
        }
        override fun onAdFailedToLoad(error: LoadAdError) {
            super.onAdFailedToLoad(error); isLowerLoading = false; StringBuilder().append("Insert-----load----- lower failed: ").append(error.message); listener?.onAdFailed()
        }
    }

    /**
     * A loaded ad with its load time and shown flag. Because the check uses abs, a load time up to
     * EXPIRY_MS in the future also passes.
     */
    class CachedAd {
        /**
         * Worked example: with loadTime 1000, the ad is usable at 3481000 and rejected at 3481001.
         */
        val EXPIRY_MS = 3480000L
        var ad: InterstitialAd? = null
        var loadTime: Long = 0; var shown = false
        // Usable only if loaded, not yet shown and not older than EXPIRY_MS
        fun isAvailable(): Boolean = ad != null && !shown && abs(System.currentTimeMillis() - loadTime) <= EXPIRY_MS
    }

    /**
     * Receives results from either slot's load. Callers cannot tell which slot it was.
     */
    interface LoadListener { fun onAdLoaded(); fun onAdFailed() }
}
