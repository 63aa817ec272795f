/*
 * Robolectric tests that check app rules through what they visibly produce: which interstitial
 * cache is used and when a show is refused, the text of the connection notification, the region
 * check, and the referrer sent with the ad-config request. Each test first sets shared singletons
 * such as PolicyStore, AdConfig, VpnConnState, ProductCache or ReferrerStore, then calls the code
 * under test. The ad stubs post their callbacks to the main looper, so the interstitial test idles
 * that looper before each assert. Without the idle, only the part of a show that ran synchronously
 * would be seen.
 */
package com.star.link.sl.starlinkv

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import android.telephony.TelephonyManager
import com.star.link.sl.starlinkv.http.manager.StarHttpManager
import com.star.link.sl.starlinkv.starenum.StarConnStatusEnum.CONNECTED
import com.star.link.sl.starlinkv.starenum.StarConnStatusEnum.CONNECTING
import com.star.link.sl.starlinkv.starenum.StarConnStatusEnum.DISCONNECTED
import com.star.link.sl.starlinkv.starenum.ad.PlayAdOverEnum
import com.star.link.sl.starlinkv.starenum.ad.PlayAdOverEnum.AppInBack
import com.star.link.sl.starlinkv.starenum.ad.PlayAdOverEnum.NoCache
import com.star.link.sl.starlinkv.starenum.ad.PlayAdOverEnum.ServerLimit
import com.star.link.sl.starlinkv.starenum.ad.PlayAdOverEnum.ShowClose
import com.star.link.sl.starlinkv.starenum.ad.PlayAdOverEnum.ShowSuccess
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.AdConfig
import unnamed.AdConfigManager
import unnamed.InterstitialManager
import unnamed.NetworkUtils
import unnamed.NotificationHelper
import unnamed.PolicyStore
import unnamed.ProductCache
import unnamed.ReferrerStore
import unnamed.VpnConnState
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    /**
     * A getter, so each use reads the application Robolectric built for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun interstitialCachesDailyLimitAndRefusals() {
        // Built only for its side effects before the ad managers are used; the instance is not
        // kept here.
        AppHost()
        // setup() takes the activity through create, start and resume, so it counts as a started
        // screen until it is paused and stopped near the end.
        val screen = Robolectric.buildActivity(Activity::class.java).setup()
        PolicyStore.isAccepted = true
        for (p in 0..1) {
            // Both positions get unit id "unit" plus the position, one show and five clicks a day,
            // and are switched on; cached() tells the caches apart by that id.
            AdConfig.setAdId(p, "unit$p"); AdConfig.setMaxShowNum(p, 1); AdConfig.setMaxClickNum(p, 5); AdConfig.setShow(p, true)
        }
        val got = ArrayList<PlayAdOverEnum>()
        // Collects every result the callback reports for one show, so a full success reads as
        // ShowSuccess then ShowClose and a refusal as a single value.
        fun show(type: Int): List<PlayAdOverEnum> {
            got.clear()
            InterstitialManager.show(screen.get(), type) { got += it }
            shadowOf(Looper.getMainLooper()).idle()
            return got.toList()
        }
        // Null when nothing is cached; the asserts below expect a lookup for position 0 to hand
        // back the unit1 ad while that one is loaded.
        fun cached() = InterstitialManager.getCachedAd(0)?.ad?.adUnitId
        VpnConnState.connStatus = CONNECTED
        assertEquals(listOf(NoCache), show(1))
        assertEquals("unit1", cached()) // the miss preloaded the connected ("higher") cache
        VpnConnState.connStatus = DISCONNECTED
        // Loads position 0 while disconnected; the idle lets the stub's posted load callback fill
        // the cache.
        InterstitialManager.preload(screen.get(), 0, null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("unit1", cached()) // the other cache is filled, the higher one still wins
        assertEquals(listOf(ShowSuccess, ShowClose), show(1))
        assertEquals("unit0", cached()) // a shown ad is not reused
        assertEquals(listOf(ServerLimit), show(1)) // 1 show a day
        // A past date makes the stored count belong to another day, so the next show passes again
        // despite the limit of 1.
        AdConfigManager.setLastShowDate(1, "2000-01-01")
        assertEquals(listOf(ShowSuccess, ShowClose), show(1)) // a new date resets the count
        // Shows are no longer the limit (5), so the refusal that follows comes from the click
        // limit of 0.
        AdConfig.setMaxShowNum(1, 5); AdConfig.setMaxClickNum(1, 0)
        assertEquals(listOf(ServerLimit), show(1)) // no clicks left
        assertEquals(listOf(NoCache), show(0))
        // Moves the load time back 3,481,000 ms (58 minutes plus one second), so the lookup then
        // drops the ad as too old.
        InterstitialManager.getCachedAd(0)!!.loadTime -= 58 * 60_000L + 1000
        assertNull(cached()) // expired after 58 minutes
        AdConfig.setShow(0, false)
        assertEquals(listOf(ServerLimit), show(0)) // the position is off
        AdConfig.setShow(0, true)
        PolicyStore.isAccepted = false
        assertEquals(listOf(AppInBack), show(0)) // policy not accepted
        PolicyStore.isAccepted = true
        // Leaves the activity created but not started.
        screen.pause().stop()
        assertEquals(listOf(AppInBack), show(0)) // no started screen
    }

    @Test
    fun notificationTitleFollowsConnectionState() {
        val nm = app.getSystemService(NotificationManager::class.java)
        // Asserted before any showNotification call, so the channel already exists in the
        // application Robolectric created.
        assertNotNull(nm.getNotificationChannel("COM.STARLINK.HELP"))
        // For each state, the notification with id 673073 is read back and its title and text are
        // joined by a space, e.g. CONNECTED gives "Connected Germany".
        val shown = listOf(CONNECTED, CONNECTING, DISCONNECTED).map {
            VpnConnState.connStatus = it
            NotificationHelper.showNotification(false, app, "Germany")
            val extras = shadowOf(nm).getNotification(673073).extras
            "${extras.getCharSequence(Notification.EXTRA_TITLE)} ${extras.getCharSequence(Notification.EXTRA_TEXT)}"
        }
        assertEquals(listOf("Connected Germany", "Connecting Germany", "Disconnected Germany"), shown)
    }

    @Test
    fun regionRuleLetsWhiteListPassAndRefusesDisabledCountries() {
        val phone = shadowOf(app.getSystemService(TelephonyManager::class.java))
        fun allowed() = NetworkUtils.isRegionAllowed(false, app)
        phone.setNetworkCountryIso("cn")
        assertTrue(allowed()) // without a disabled list every device passes
        // A comma-separated list; the network country "cn" is now refused.
        ProductCache.setDisableCountries("cn,ir")
        assertFalse(allowed())
        // The device's own id, listed after an unrelated "x", lets it pass although its country is
        // disabled.
        ProductCache.setDeviceWhiteList("x," + NetworkUtils.getDeviceId(false, app))
        assertTrue(allowed())
        ProductCache.setDeviceWhiteList("")
        phone.setNetworkCountryIso("us")
        assertTrue(allowed())
        // The network country is "us", yet the IR locale makes the check fail, so the locale's
        // country is checked as well.
        Locale.setDefault(Locale("fa", "IR"))
        try {
            assertFalse(allowed())
        } finally {
            Locale.setDefault(Locale.US)
        }
    }

    @Test
    fun adConfigRequestSendsStoredReferrerElseDefault() {
        val host = AppHost()
        runBlocking { StarHttpManager.fetchServerAd(false, null) }
        ReferrerStore.setInstallReferrer("utm_source=partner")
        // The last fetch time goes back to 0 between the calls; takeLast(2) expects both calls to
        // have reached the api, the first with the default string and the second with the stored
        // referrer.
        AdConfig.setLastFetchTime(0)
        runBlocking { StarHttpManager.fetchServerAd(false, null) }
        assertEquals(listOf("43711665_natural", "utm_source=partner"), host.api.referrers.takeLast(2))
    }
}
