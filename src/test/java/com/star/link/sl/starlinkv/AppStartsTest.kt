package com.star.link.sl.starlinkv

import com.star.link.sl.starlinkv.activity.StarHomeActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.NodeCache
import unnamed.PolicyStore

@RunWith(RobolectricTestRunner::class)
class AppStartsTest {
    @Test
    fun launcherReachesHomeWithPolicyAccepted() {
        val host = AppHost()
        PolicyStore.isAccepted = true
        host.launch().run(20000)
        assertTrue(host.screen(), host.top is StarHomeActivity)
        // the launch fetched the node list from the API and selected its first node
        assertTrue(NodeCache.getNodeId()!!.isNotBlank())
    }
}
