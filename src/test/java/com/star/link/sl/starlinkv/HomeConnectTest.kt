/*
 * Checks the home screen's connect and disconnect flows under Robolectric by driving AppHost taps
 * and app-time runs against the API server that the host starts. Each test gets a fresh host.
 * start() resets the connection state and policy flag, which live in singletons, launches to home,
 * waits a second and clears the API logs; end() closes every screen. Assertions read the shared
 * VpnConnState status, the home binding, the cached Lottie compositions, the posted notification
 * and the condition fields the server logged. connect() and pick() both leave the app on home, so
 * a test can chain several connects.
 */
package com.star.link.sl.starlinkv

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.model.LottieCompositionCache
import com.star.link.sl.starlinkv.activity.StarHomeActivity
import com.star.link.sl.starlinkv.activity.StarReportNo
import com.star.link.sl.starlinkv.activity.StarReportOk
import com.star.link.sl.starlinkv.activity.StarSelectNodeActivity
import com.star.link.sl.starlinkv.livemsg.StarLiveMsg
import com.star.link.sl.starlinkv.starenum.StarConnStatusEnum.CONNECTED
import com.star.link.sl.starlinkv.starenum.StarConnStatusEnum.CONNECTING
import com.star.link.sl.starlinkv.starenum.StarConnStatusEnum.DISCONNECTED
import com.tencent.mmkv.MMKV
import de.blinkt.openvpn.core.StarOpenVPNVpnService
import de.blinkt.openvpn.core.StarVpnStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.AdConfig
import unnamed.NodeCache
import unnamed.PolicyStore
import unnamed.ServerInfo
import unnamed.VpnConnState
import java.time.Duration

// The home screen measures its click windows with System.currentTimeMillis: instrumented, it reads app time.
@Config(instrumentedPackages = ["com.star.link.sl.starlinkv.activity"])
@RunWith(RobolectricTestRunner::class)
class HomeConnectTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own host; building
     * it brings wifi up and registers the VPN service's binder.
     */
    private val h = AppHost()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The newest home that is not finishing, taken from the host's list rather than from top, so
     * it stays reachable while a report or select screen covers it; last throws if there is no
     * such home.
     */
    private val home get() = h.activities.map { it.get() }.filterIsInstance<StarHomeActivity>().last { !it.isFinishing }
    private val b get() = home.binding
    private val status get() = VpnConnState.connStatus
    /**
     * Matches the exact quoted value, e.g. logged("1") finds a body holding "condition":"1" but
     * not "condition":"12".
     */
    private fun logged(c: String) = h.api.logs.any { "\"condition\":\"$c\"" in it }
    /**
     * The composition Lottie cached for that connect animation, or null if it was never loaded; it
     * is compared by identity with what the view plays.
     */
    private fun anim(name: String) = LottieCompositionCache.getInstance().get("asset_connect/$name.json")

    @Before
    fun start() {
        // Both status holders outlive a test, and an earlier test may have left them connected.
        VpnConnState.connStatus = DISCONNECTED
        StarLiveMsg.cur_Connect_Status.value = DISCONNECTED
        PolicyStore.isAccepted = true
        // the host's wall clock starts at 0 and the home drops taps within its first second
        h.launch().until { h.top is StarHomeActivity }.run(1000)
        // Cleared after the launch, so logged() sees only what the test itself causes.
        h.api.logs.clear()
    }

    @After
    fun end() = h.close()

    // a tap within a second of the last is dropped, so a connect is given two seconds
    private fun connect() {
        // Waits for the success report, goes back to home, then idles two seconds so the next tap
        // falls outside the one-second window.
        h.tap("lottieStart").until { h.top is StarReportOk }.back().run(2000)
        assertEquals(CONNECTED, status)
    }

    private fun pick(node: String) {
        h.tap("btnSelectNode").until { h.top!!.findViewById<View>(R.id.loadingView).visibility != View.VISIBLE }
        // Only rows laid out on screen are searched; first throws if none of them shows that name.
        val list = h.top!!.findViewById<RecyclerView>(R.id.rvNode)
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.b_).text == node }.performClick()
        // Three seconds lets the pick reach home and either connect or raise the switch popup.
        h.run(3000)
    }

    @Test
    fun tapConnectsToSelectedNodeAndReportsIt() {
        // A direct click rather than a tap, so the state right after the click is checked before
        // the looper runs.
        b.lottieStart.performClick()
        assertEquals(CONNECTING, status)
        // Passes only if select-node and connect are both disabled and the start animation is
        // hidden.
        assertFalse(b.btnSelectNode.isEnabled || b.lottieConnect.isEnabled || b.lottieStart.isShown)
        h.run(5000)
        assertEquals(CONNECTED, status)
        assertTrue(h.screen(), h.top is StarReportOk)
        // the node's config came from the API and was parsed: its server is the node's address
        assertEquals("127.0.0.2", ServerInfo.ip)
        assertTrue(logged("1"))
        assertTrue(b.btnSelectNode.isEnabled && b.lottieConnect.isEnabled)
        assertSame(anim("dy_connected"), b.lottieConnect.composition)
        assertEquals("United States", b.tvCountry.text)
        // Read by id through the notification manager's shadow; the title and text are joined with
        // a space.
        val n = shadowOf(shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(673073))
        assertEquals("Connected United States", n.contentTitle.toString() + " " + n.contentText)
    }

    @Test
    fun firstConnectBeforeServiceIsBoundConnects() {
        // Finishes the screens that start() opened without running the looper, so the relaunch
        // below begins clean.
        h.quit()
        // the VPN service's binding has not come through when the first connect starts
        shadowOf(app).declareComponentUnbindable(ComponentName(app, StarOpenVPNVpnService::class.java))
        h.launch().until { h.top is StarHomeActivity }.run(1000)
        h.tap("lottieStart").until { h.top is StarReportOk }
        assertEquals(CONNECTED, status)
    }

    @Test
    fun reportPageOpensWhenInterstitialQuotaIsUsedUp() {
        connect()
        // the connected slot's quota for the day is what it has shown today
        AdConfig.setMaxShowNum(1, MMKV.defaultMMKV().decodeInt("ad_shows_1"))
        // Disconnects and returns home; the reconnect below must still reach the report with no
        // interstitial left to show.
        h.tap("lottieConnect").run(2000).back().run(1000)
        h.tap("lottieStart").until { h.top is StarReportOk }
        assertTrue(h.screen(), h.top is StarReportOk && status == CONNECTED)
    }

    @Test
    fun tapWithoutNodeOfflineOrInDisabledRegionDoesNotConnect() {
        // With no node selected, the tap opens node selection instead of connecting.
        NodeCache.setNodeId(null)
        h.tap("lottieStart")
        assertTrue(h.top is StarSelectNodeActivity)
        NodeCache.setNodeId("1001")
        // After going back to home the device loses its network, so the next tap ends on the
        // failure report.
        h.back().network(false)
        h.tap("lottieStart").run(2000)
        assertTrue(h.top is StarReportNo)
        h.back().network(true)
        // the device is in China, a country the product disables
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkCountryIso("cn")
        h.tap("lottieStart").run(2000)
        // Home stays on top showing the notice text, and no connect starts.
        assertTrue(h.screen(), h.top is StarHomeActivity && app.getString(R.string.notice) in h.screen())
        assertEquals(DISCONNECTED, status)
    }

    @Test
    fun connectedTimerTicksAndVpnByteCountsShowAsSpeeds() {
        connect()
        // The timer's seconds: "00:00:03" gives 3, and the loop then expects 04 and 05 after each
        // further second.
        val s = b.tvTimer.text.takeLast(2).toString().toInt()
        for (i in 1..2) {
            h.run(1000)
            assertEquals("00:00:%02d".format(s + i), b.tvTimer.text.toString())
        }
        // The counts go in as down then up: 2048 shows as 2.0 kB/s down and 1024 as 1.0 kB/s up.
        StarVpnStatus.updateByteCount(2048, 1024)
        h.until { b.tvSpeedUp.text != "0 B/s" }
        assertEquals("1.0 kB/s 2.0 kB/s", "${b.tvSpeedUp.text} ${b.tvSpeedDown.text}")
        h.tap("lottieConnect").back()
        // Counts that arrive after the disconnect show as zero speeds.
        StarVpnStatus.updateByteCount(8192, 8192)
        h.run(1000)
        assertEquals("0 B/s 0 B/s", "${b.tvSpeedUp.text} ${b.tvSpeedDown.text}")
    }

    @Test
    fun tapWhileConnectedDisconnects() {
        connect()
        h.tap("lottieConnect").run(2000)
        assertEquals(DISCONNECTED, status)
        assertTrue(h.screen(), h.top is StarReportOk)
        // Condition "4" is logged for the disconnect, as "1" was for the connect.
        assertTrue(logged("4"))
        assertTrue(b.lottieStart.isShown)
        assertSame(anim("dy_connect"), b.lottieConnect.composition)
    }

    @Test
    fun noConnectedWithin59sFailsAndLateTapCancels() {
        // the API knows no such node: no config comes, the VPN never connects
        NodeCache.setNodeId("9999")
        h.tap("lottieStart").run(30000)
        assertSame(anim("dy_connecting"), b.lottieConnect.composition)
        // the button is disabled while connecting; AppHost's tap (a click) reaches it all the same
        h.tap("lottieConnect").run(20000)
        // The tap at about 30 s left the connect running. About 50.4 s have now passed: 30 s plus
        // 20 s plus two 200 ms tap runs.
        assertEquals(CONNECTING, status)
        // This tap, about 50 s in, cancels: the status drops, the failure report opens and
        // condition "2" is logged.
        h.tap("lottieConnect")
        assertEquals(DISCONNECTED, status)
        assertTrue(h.screen(), h.top is StarReportNo && logged("2"))
        // The new connect is at 58.2 s (200 ms of tap run plus 58 s) and is still connecting; one
        // more second passes 59 s and it fails.
        h.back().run(1000).tap("lottieStart").run(58000)
        assertTrue(h.top is StarHomeActivity && status == CONNECTING)
        h.run(1000)
        assertTrue(h.screen(), h.top is StarReportNo && status == DISCONNECTED)
    }

    @Test
    fun connectedTimeLimitOfProductDisconnects() {
        connect()
        // 59 minutes at once: nothing goes on the wire meanwhile
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59))
        h.run(1000)
        assertEquals(CONNECTED, status)
        // About a minute after the check above, the product's limit has passed: a stop-all
        // broadcast with broadcast_type true goes out and the VPN disconnects.
        h.run(60000)
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "Star_Link_Broadcast_Msg_Stop_All" && it.getBooleanExtra("broadcast_type", false) })
        assertEquals(DISCONNECTED, status)
        assertTrue(b.lottieStart.isShown && !b.tvTimer.isShown)
    }

    @Test
    fun pickingNodeConnectsOrAsksToSwitchWhileConnected() {
        // While disconnected, picking a node connects at once.
        pick("Germany")
        assertTrue(h.top is StarReportOk && status == CONNECTED)
        h.back()
        // While connected, picking another node raises a popup; popNo keeps the current node.
        pick("Japan")
        h.tap("popNo")
        assertEquals(listOf("1002", "Germany", "DE"), listOf(NodeCache.getNodeId(), NodeCache.getNodeEnName(), NodeCache.getNodeEnSimpleName()))
        assertEquals("Germany", b.tvCountry.text)
        pick("Japan")
        // popYes switches: the app reconnects and the server address becomes the Japan node's.
        h.tap("popYes").until { h.top is StarReportOk }
        assertEquals(CONNECTED, status)
        assertEquals("127.0.0.4", ServerInfo.ip)
        assertEquals("Japan", b.tvCountry.text)
    }

    @Test
    fun failurePageRetryConnects() {
        // Offline, the tap ends on the failure report; back online, its retry button connects.
        h.network(false)
        h.tap("lottieStart").run(2000)
        assertTrue(h.top is StarReportNo)
        h.network(true)
        h.tap("btnRetry").until { h.top is StarReportOk }
        assertEquals(CONNECTED, status)
    }

    @Test
    fun homeKeyResetsAndClosesAllStopBroadcastDisconnects() {
        // Node 9999 gets no config, so the connect stays in progress.
        NodeCache.setNodeId("9999")
        h.tap("lottieStart").run(3000)
        app.sendBroadcast(Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"))
        h.run(1000)
        assertEquals(DISCONNECTED, status)
        // Every screen has finished, so the host has no top screen.
        assertEquals(null, h.top)
        NodeCache.setNodeId("1001")
        h.launch().until { h.top is StarHomeActivity }
        connect()
        // The stop broadcast ends a live connection, and home shows its start button again.
        app.sendBroadcast(Intent("Star_Link_Broadcast_Msg_Stop"))
        h.run(1000)
        assertEquals(DISCONNECTED, status)
        assertTrue(b.lottieStart.isShown)
    }
}
