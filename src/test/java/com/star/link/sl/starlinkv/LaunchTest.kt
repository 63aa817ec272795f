/*
 * Checks the launch screen's paths under Robolectric: fetches and an interstitial leading home,
 * the offline notice, the policy screen and the version block. Tests run in name order, and caches
 * kept in singletons and MMKV carry over from one test to the next.
 */
package com.star.link.sl.starlinkv

import com.star.link.sl.starlinkv.activity.StarHomeActivity
import com.star.link.sl.starlinkv.activity.StarLaunchActivity
import com.star.link.sl.starlinkv.activity.StarPolicyActivity
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.RobolectricTestRunner
import unnamed.AdConfig
import unnamed.NodeListCache
import unnamed.PolicyStore
import unnamed.ProductCache

// The first test starts with no interstitial cached (the singleton caches outlive a test).
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    /**
     * The key defaults to false, so this reads false until a launch has stored a verdict.
     */
    private val versionAllowed get() = MMKV.defaultMMKV().decodeBool("version_allowed", false)

    @Test
    fun launchFetchesThenShowsInterstitialThenGoesHome() {
        PolicyStore.isAccepted = true
        // Once the ad config's fetch time is set, the node list, the product version list and the
        // slot 0 ad id are cached as well.
        val host = AppHost().launch().until { AdConfig.getLastFetchTime() > 0 }
        assertEquals(5, NodeListCache.load().size)
        assertEquals("1.1,1.2", ProductCache.getVersionCodeLimitList())
        assertTrue(versionAllowed)
        assertTrue(AdConfig.getAdId(0)!!.isNotBlank())
        // no interstitial is cached yet: the launch loads one, shows it and opens home as it closes
        host.until(3000) { host.top is StarHomeActivity }
        assertTrue(host.screen(), host.top is StarHomeActivity)
        // The interstitial's showing is counted once for slot 0.
        assertEquals(1, MMKV.defaultMMKV().decodeInt("ad_shows_0"))
        // a later start finds the interstitial loaded meanwhile: home follows its showing at once
        host.launch().until(8000) { host.top is StarHomeActivity }
        assertTrue(host.screen(), host.top is StarHomeActivity)
    }

    @Test
    fun noNetworkNoticeClosesLaunch() {
        // The network is cut before launch, so the launch shows its no-network notice and fetches
        // no nodes.
        val host = AppHost().apply { network(false) }.launch().run(3000)
        val launch = host.top!!
        host.tap("jg")
        assertTrue(launch.isFinishing)
        assertTrue(NodeListCache.load().isEmpty())
    }

    @Test
    fun policyAcceptGoesHomeDeclineOrBackCloseLaunch() {
        val host = AppHost().launch().run(3000)
        assertTrue(host.top is StarPolicyActivity)
        host.back()
        // Index 0 is the first launch screen, closed by back on the policy screen above it.
        assertTrue(host.activities[0].get().isFinishing)
        host.launch().run(3000).tap("btnDecline")
        // Index 2 is the second launch screen; the first policy screen sits at index 1.
        assertTrue(host.activities[2].get().isFinishing)
        assertFalse(PolicyStore.isAccepted)
        host.launch().run(3000).tap("btnAccept").until { host.top is StarHomeActivity }
        assertTrue(PolicyStore.isAccepted)
        assertTrue(host.screen(), host.top is StarHomeActivity)
        // a later start skips the policy
        host.launch().until { host.top is StarHomeActivity }
        // Three policy screens, one for each earlier launch; the fourth launch opened none.
        assertEquals(3, host.activities.count { it.get() is StarPolicyActivity })
    }

    @Test
    fun versionListNaming13BlocksThisVersion() {
        // With a fetch time of now and a limit list naming 1.2 and 1.3, the version ends up not
        // allowed, where the fetched 1.1,1.2 allowed it.
        ProductCache.setLastFetchTime(System.currentTimeMillis())
        ProductCache.setVersionCodeLimitList("1.2,1.3")
        AppHost().launch().run(3000)
        assertFalse(versionAllowed)
    }
}
