/*
 * Checks the node selection screen: pinging and sorting nodes and handing a pick to home. It also
 * covers fetching the list when none is cached, rejecting a bad position or a second test, and
 * stopping the VPN before a test while connected. Each test gets a new host; the status is reset
 * before each test and every screen is quit after it.
 */
package com.star.link.sl.starlinkv

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.star.link.sl.starlinkv.activity.StarHomeActivity
import com.star.link.sl.starlinkv.activity.StarReportOk
import com.star.link.sl.starlinkv.activity.StarSelectNodeActivity
import com.star.link.sl.starlinkv.data.Node
import com.star.link.sl.starlinkv.data.NodeChild
import com.star.link.sl.starlinkv.starenum.StarConnStatusEnum
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.NodeCache
import unnamed.NodeListCache
import unnamed.PolicyStore
import unnamed.VpnConnState

@RunWith(RobolectricTestRunner::class)
class NodeListTest {
    private val app = RuntimeEnvironment.getApplication()
    private val host = AppHost()
    private val rows get() = host.top!!.findViewById<RecyclerView>(R.id.rvNode)
    /**
     * The loading view hides once pinging is done; the tests wait on this.
     */
    private val pinged get() = host.top!!.findViewById<View>(R.id.loadingView).visibility != View.VISIBLE
    /**
     * True only while the latest popup window is showing; false when no popup was ever made.
     */
    private val popup get() = shadowOf(app).latestPopupWindow?.isShowing == true

    @Before
    fun disconnected() {
        VpnConnState.connStatus = StarConnStatusEnum.DISCONNECTED
    }

    @After
    fun quit() {
        host.quit()
    }

    private fun home() {
        PolicyStore.isAccepted = true
        host.launch().until { host.top is StarHomeActivity }
    }

    @Test
    fun pingsSortsAndPicksNodeForHome() {
        home()
        // A France node with no address is put ahead of the cached nodes.
        NodeListCache.saveNodes(listOf(Node("1009", "FR", "", 0, NodeChild("France"), "", 0)) + NodeListCache.load())
        host.tap("btnSelectNode").until { pinged }
        // loopback nodes answer in under 3 ms (shown divided by 3); a node without an IP gets 1000
        assertTrue(host.screen(), Regex("France \\| 333 \\| United States \\| \\d \\| Germany \\| \\d ") in host.screen())
        // Sorting moves France, the slowest at 333, to the end.
        host.tap("btnSort")
        assertTrue(host.screen(), host.screen().endsWith("France | 333"))
        // Position 1 after sorting holds a loopback node; its name is read before the click.
        val row = rows.findViewHolderForAdapterPosition(1)!!.itemView
        val name = row.findViewById<TextView>(R.id.b_).text.toString()
        row.performClick()
        host.run(200)
        assertEquals(name, NodeCache.getNodeEnName())
        // home heard of the pick: it shows the node and connects to it
        assertTrue(host.screen(), host.top is StarHomeActivity && host.screen().contains(name))
        // Any status other than disconnected shows that the connect began.
        assertTrue(VpnConnState.connStatus != StarConnStatusEnum.DISCONNECTED)
    }

    @Test
    fun fetchesWhenUncachedAndGuardsBadPickAndRunningTest() {
        // Opened directly with no launch, so the list must be fetched; five nodes come back.
        host.start(StarSelectNodeActivity::class.java).until { pinged }
        assertEquals(5, rows.adapter!!.itemCount)
        (host.top as StarSelectNodeActivity).invoke(-1)
        assertEquals(app.getString(R.string.k5), ShadowToast.getTextOfLatestToast())
        // loopback pings take 0.6 s of real time; the second tap comes well within
        host.tap("btnSpeedTest").tap("btnSpeedTest")
        assertEquals(app.getString(R.string.lp), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun testWhileConnectedAsksThenStopsVpnFirst() {
        home()
        host.tap("lottieStart").until { host.top is StarReportOk }
        // okButton leaves the report for home, from which node selection opens.
        host.tap("okButton").tap("btnSelectNode").until { pinged }
        host.tap("btnSpeedTest")
        assertTrue(host.screen(), popup)
        // popYes stops the VPN: the status drops, the service stops itself and the popup closes.
        host.tap("popYes").run(1500)
        assertEquals(StarConnStatusEnum.DISCONNECTED, VpnConnState.connStatus)
        assertTrue(shadowOf(host.vpn!!.get()).isStoppedBySelf)
        assertFalse(popup)
    }
}
