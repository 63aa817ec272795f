/*
 * Checks the secondary screens: the success report's ping, time, flag and speeds, and the failure
 * report's three buttons. It also covers the location screen with its map and the more, about and
 * web screens. Tests run in name order. home() resets the status, accepts the policy and launches
 * to home; connect() goes on to the success report, and every screen is quit after each test.
 */
package com.star.link.sl.starlinkv

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.star.link.sl.starlinkv.activity.StarAboutActivity
import com.star.link.sl.starlinkv.activity.StarHomeActivity
import com.star.link.sl.starlinkv.activity.StarLocationActivity
import com.star.link.sl.starlinkv.activity.StarMoreActivity
import com.star.link.sl.starlinkv.activity.StarReportNo
import com.star.link.sl.starlinkv.activity.StarReportOk
import com.star.link.sl.starlinkv.activity.StarSelectNodeActivity
import com.star.link.sl.starlinkv.activity.StarWebActivity
import com.star.link.sl.starlinkv.starenum.StarConnStatusEnum
import de.blinkt.openvpn.core.StarOpenVPNVpnService
import de.blinkt.openvpn.core.StarVpnStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runners.MethodSorters
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.PolicyStore
import unnamed.ServerInfo
import unnamed.VpnConnState

// The ping test runs first: the others leave ping measurements running that write ServerInfo.ping.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class PagesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = AppHost()
    /**
     * Throws if there is no top screen or no such view on it.
     */
    private fun text(id: Int) = host.top!!.findViewById<TextView>(id).text.toString()
    private fun shown(vararg ids: Int) = ids.joinToString(" ") { text(it) }
    // the flag drawn by the image loader (the layout's placeholder is a shape)
    private fun flagShown(id: Int) = host.top!!.findViewById<ImageView>(id).drawable is BitmapDrawable

    @After
    fun quit() {
        host.quit()
    }

    private fun home() {
        VpnConnState.connStatus = StarConnStatusEnum.DISCONNECTED
        PolicyStore.isAccepted = true
        host.launch().until { host.top is StarHomeActivity }
    }

    private fun connect() {
        home()
        host.tap("lottieStart").until { host.top is StarReportOk }
    }

    @Test
    fun aReportPingIsShownDividedByThreeOrNA() {
        // 10000 shows N/A, while 300 shows 300 / 3 = 100.
        ServerInfo.ping = 10000
        // Opened directly with ServerInfo set beforehand, so no connect is needed.
        host.start(StarReportOk::class.java).run(500)
        assertEquals("N/A", text(R.id.pingView))
        ServerInfo.ping = 300
        host.start(StarReportOk::class.java).run(500)
        assertEquals("100", text(R.id.pingView))
    }

    @Test
    fun locationShowsWhereTheServerIs() {
        connect()
        // okButton returns home; the location screen is read once its flag image has been drawn.
        host.tap("okButton").tap("btnLocation").until { flagShown(R.id.ivFlag) }
        assertEquals("-121.8863 37.3382 San Jose California United States",
            shown(R.id.tvLongitude, R.id.tvLatitude, R.id.tvCity, R.id.tvRegion, R.id.tvCountry))
        assertTrue(flagShown(R.id.ivFlag))
        val map = host.top!!.findViewById<ViewGroup>(R.id.mapContainer).getChildAt(0) as WebView
        // The map centres on latitude then longitude, the reverse of the text order above, at zoom
        // 12.
        assertEquals("https://www.google.com/maps/@?api=1&map_action=map&center=37.3382,-121.8863&zoom=12", shadowOf(map).lastLoadedUrl)
        host.back()
        assertTrue(host.top is StarHomeActivity)
    }

    @Test
    fun moreAboutAndWebPages() {
        val more = host.start(StarMoreActivity::class.java).top!!
        // A direct click: the share chooser it starts is taken off the started list here, so the
        // host's next run never handles it.
        more.findViewById<View>(R.id.btnShare).performClick()
        val share = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://play.google.com/store/apps/details?id=" + app.packageName, share.getStringExtra(Intent.EXTRA_TEXT))
        host.tap("btnAbout").tap("websiteButton")
        val web = host.top!!.findViewById<WebView>(R.id.webView)
        // The privacy page loads in the web view with the settings checked below.
        assertEquals("https://policy.example/privacyPolicy.html", shadowOf(web).lastLoadedUrl)
        with(web.settings) {
            assertTrue(javaScriptEnabled && domStorageEnabled && useWideViewPort && loadWithOverviewMode && builtInZoomControls && !displayZoomControls)
        }
        // back leaves the web page for About; backButton there returns to More.
        host.tap("back")
        assertTrue(host.top is StarAboutActivity)
        host.tap("backButton").tap("btnWeb")
        assertTrue(host.top is StarWebActivity)
        host.tap("back").tap("btnSelectNode")
        // Choosing a node finishes More and opens node selection.
        assertTrue(host.top is StarSelectNodeActivity && more.isFinishing)
        // A new More's back button returns to the node selection beneath it.
        host.start(StarMoreActivity::class.java).tap("btnBack")
        assertTrue(host.top is StarSelectNodeActivity)
    }

    @Test
    fun resultPageShowsTheConnection() {
        connect()
        assertEquals("United States 127.0.0.2", shown(R.id.countryNameView, R.id.ipView))
        val time = text(R.id.connectTimeView)
        host.run(2000)
        // Two seconds later the connect time shown has changed.
        assertNotEquals(time, text(R.id.connectTimeView))
        assertTrue(flagShown(R.id.flagImage))
        host.until { text(R.id.pingView).isNotEmpty() }
        // The ping is shown divided by three; 300 ms would show as 100.
        assertEquals((ServerInfo.ping / 3).toString(), text(R.id.pingView))
        // the engine's byte counts: live speeds while connected, the peaks once disconnected
        StarVpnStatus.updateByteCount(3072, 1024)
        host.until { text(R.id.inValueView) != "0" }
        // 3072 bytes in shows as 3.0 KB/s, while 1024 bytes out stays as 1024 B/s.
        assertEquals("3.0 KB/s 1024 B/s", shown(R.id.inValueView, R.id.inUnitView, R.id.outValueView, R.id.outUnitView))
        StarOpenVPNVpnService.stopVPN()
        host.until { VpnConnState.connStatus == StarConnStatusEnum.DISCONNECTED }
        // Counts after the disconnect leave the peaks in place; the in peak now shows as 3 KB/s
        // without a decimal.
        StarVpnStatus.updateByteCount(100, 100)
        host.until { text(R.id.inValueView) == "3" }
        assertEquals("3 KB/s 1024 B/s", shown(R.id.inValueView, R.id.inUnitView, R.id.outValueView, R.id.outUnitView))
        host.tap("okButton")
        assertTrue(host.top is StarHomeActivity)
    }

    @Test
    fun failurePageExitsRetriesOrPicksNode() {
        home()
        // The failure report opens over home through its static start.
        StarReportNo.start(host.top!!)
        // Exit returns to home.
        host.run().tap("btnExit")
        assertTrue(host.top is StarHomeActivity)
        StarReportNo.start(host.top!!)
        host.run().tap("btnSelectNode")
        assertTrue(host.top is StarSelectNodeActivity)
        host.back()
        StarReportNo.start(host.top!!)
        // Retry returns home with a connect in progress.
        host.run().tap("btnRetry")
        assertTrue(host.top is StarHomeActivity)
        assertEquals(StarConnStatusEnum.CONNECTING, VpnConnState.connStatus)
    }
}
