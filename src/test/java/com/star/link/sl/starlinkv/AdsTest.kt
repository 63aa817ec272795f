package com.star.link.sl.starlinkv

import android.app.Notification
import android.app.NotificationManager
import android.view.View
import android.widget.RatingBar
import android.widget.TextView
import com.facebook.appevents.AppEventsLogger
import com.google.android.gms.ads.nativead.NativeAdView
import com.star.link.sl.starlinkv.activity.StarReportNo
import com.star.link.sl.starlinkv.activity.StarReportOk
import com.star.link.sl.starlinkv.http.manager.StarHttpManager
import com.star.link.sl.starlinkv.http.retrofit.StarRetrofit
import com.star.link.sl.starlinkv.starenum.StarConnStatusEnum
import okhttp3.OkHttpClient
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.AdConfig
import unnamed.PolicyStore
import unnamed.ProductCache
import unnamed.VpnConnState

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    private lateinit var host: AppHost

    @Before
    fun start() {
        host = AppHost()
        VpnConnState.connStatus = StarConnStatusEnum.DISCONNECTED
        PolicyStore.isAccepted = true
        host.launch().run(20000)
    }

    // Screens left over would hear the next test's VPN states.
    @After
    fun end() = host.close()

    private fun adView(id: Int) = host.top!!.findViewById<NativeAdView>(id)
    private fun texts(ad: View) = listOf(R.id.mj, R.id.md, R.id.mc).map { ad.findViewById<TextView>(it).text.toString() }
    private fun button(ad: View) = ad.findViewById<View>(R.id.mc)

    @Test
    fun connectShowsInterstitialThenReportPageAdAndReportsPricesTrackingAndStatus() {
        host.api.prices.clear()
        AppEventsLogger.LOGGED.clear()
        host.tap("lottieStart").run(15000)
        // the interstitial shown on connecting closed onto the result page, which fills its ad (button type 2)
        assertTrue(host.screen(), host.top is StarReportOk)
        val ad = adView(R.id.mz)
        assertEquals(listOf("Sample headline", "Sample body text", "Open"), texts(ad))
        assertEquals(R.drawable.native_btn_dark, shadowOf(button(ad).background).createdFromResId)
        // both shown ads' paid events reach the API and the ad attribution
        val price = host.api.prices.associateBy { it["adFormat"] }
        assertEquals(listOf("USD", "2500", "1", "43711665", "127.0.0.2"),
            price["INTERSTITIAL"]!!.let { listOf(it["currency"], it["valueMicros"], it["precision"], it["appId"], it["ip"]) })
        assertEquals("1200", price["NATIVE"]!!["valueMicros"])
        assertEquals("native-report-ok", price["NATIVE"]!!["adUnitId"])
        assertTrue(AppEventsLogger.LOGGED.toString(),
            AppEventsLogger.LOGGED.containsAll(listOf("purchase 0.0025 USD", "purchase 0.0012 USD")))
        // the connection log carries the node counts (5 nodes, 2 VIP)
        assertTrue(host.api.logs.toString(), host.api.logs.map { JSONObject(it) }.any {
            it.optString("condition") == "1" && it.optString("hybridNum") == "2" && it.optString("serverNum") == "5"
        })
        // the status notification says connected, with the node; the VPN service is in the foreground
        val n = shadowOf(host.top!!.getSystemService(NotificationManager::class.java)).getNotification(673073)
        assertEquals("Connected United States",
            "${n.extras.getCharSequence(Notification.EXTRA_TITLE)} ${n.extras.getCharSequence(Notification.EXTRA_TEXT)}")
        assertNotNull(shadowOf(host.vpn!!.get()).lastForegroundNotification)
    }

    @Test
    fun priceReportWithoutNetworkDoesNotCrashTheApp() {
        val crashes = ArrayList<Throwable>()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> crashes += e }
        // the network drops: open connections close, and a new one gets no further than the device
        (StarRetrofit.retrofit!!.callFactory() as OkHttpClient).connectionPool.evictAll()
        val proxy = mapOf("http.proxyHost" to "127.0.0.1", "http.proxyPort" to "1", "http.nonProxyHosts" to "")
        proxy.forEach { (k, v) -> System.setProperty(k, v) }
        try {
            StarHttpManager.fetchServerPrice("INTERSTITIAL", "interstitial-connected", "USD", "1", "2500")
            host.run(500)
        } finally {
            proxy.keys.forEach { System.clearProperty(it) }
            Thread.setDefaultUncaughtExceptionHandler(null)
        }
        assertEquals(listOf<Throwable>(), crashes)
        assertTrue(host.api.prices.none { it["adUnitId"] == "interstitial-connected" })
    }

    @Test
    fun homeAdFillsReloadsAtMostOncePerRefreshIntervalAndHidesWhenOff() {
        // The app's clock is the wall clock: a 3 s interval, waited for in real time.
        ProductCache.setBannerRefreshTime(3)
        Thread.sleep(3100)
        host.leave().comeBack()
        val ad = adView(R.id.m6)
        assertEquals(View.VISIBLE, ad.visibility)
        assertEquals(listOf("Sample headline", "Sample body text", "Open"), texts(ad))
        assertEquals(R.drawable.native_btn_light, shadowOf(button(ad).background).createdFromResId)
        assertEquals(View.VISIBLE, ad.findViewById<View>(R.id.mg).visibility)
        assertTrue(ad.findViewById<RatingBar>(R.id.mb).rating > 4f)
        val shown = ad.nativeAd
        host.leave().comeBack() // back within the interval: no reload
        assertSame(shown, ad.nativeAd)
        // after the interval it loads again, and with the position off it hides the ad
        Thread.sleep(3100)
        AdConfig.setShow(4, false)
        host.leave().comeBack()
        assertEquals(View.GONE, ad.visibility)
    }

    @Test
    fun failurePageFillsItsAdWithoutButton() {
        StarReportNo.start(host.top!!)
        host.run(2000)
        val ad = adView(R.id.n0)
        assertEquals(View.VISIBLE, ad.visibility)
        assertEquals("Sample headline", texts(ad)[0])
        assertEquals(View.GONE, button(ad).visibility)
    }
}
