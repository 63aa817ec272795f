package com.star.link.sl.starlinkv

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.star.link.sl.starlinkv.activity.StarLaunchActivity
import com.star.link.sl.starlinkv.http.retrofit.StarRetrofit
import de.blinkt.openvpn.core.StarOpenVPNVpnService
import okhttp3.OkHttpClient
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.util.ReflectionHelpers
import starapi.StarApiServer
import java.time.Duration

/**
 * The host part that Android plays for the app under Robolectric: the API stand-in on loopback,
 * the launcher activity, the main looper, and the activities and VPN service the app starts.
 */
class AppHost {
    val api: StarApiServer = server
    private val app = RuntimeEnvironment.getApplication()
    val activities = ArrayList<ActivityController<out Activity>>()
    var vpn: ServiceController<StarOpenVPNVpnService>? = null
    private var startId = 0

    init {
        network(true)
        // Android creates the bound service on the first bind; its binder is what bindService hands on.
        val service = Robolectric.buildService(StarOpenVPNVpnService::class.java)
        vpn = service
        val intent = Intent(app, StarOpenVPNVpnService::class.java).setAction("de.blinkt.openvpn.START_SERVICE")
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, StarOpenVPNVpnService::class.java), service.create().get().onBind(intent))
    }

    /** Wifi up or no network at all, as the device reports it. */
    fun network(on: Boolean) {
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        cm.clearAllNetworks()
        if (!on) return cm.setActiveNetworkInfo(null)
        val info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        ReflectionHelpers.setField(info, "mTypeName", "WIFI")
        cm.addNetwork(ShadowNetwork.newInstance(1), info)
        cm.setActiveNetworkInfo(info)
    }

    val top: Activity? get() = activities.lastOrNull { !it.get().isFinishing }?.get()

    fun launch(): AppHost {
        open(Intent(app, StarLaunchActivity::class.java).setAction(Intent.ACTION_MAIN))
        return this
    }

    private fun open(intent: Intent) {
        val previous = activities.lastOrNull { !it.get().isFinishing }
        previous?.pause()
        val controller = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent)
        activities += controller
        controller.setup()
        previous?.stop()
    }

    /** Runs the main looper for [millis] of app time, letting background work finish in real time. */
    fun run(millis: Long = 0): AppHost {
        var left = millis
        do {
            repeat(3) {
                shadowOf(Looper.getMainLooper()).idle()
                follow()
                Thread.sleep(5)
            }
            // App time stands still while an API call is on the wire.
            val http = (StarRetrofit.retrofit?.callFactory() as? OkHttpClient)?.dispatcher
            for (i in 0 until 500) if ((http?.runningCallsCount() ?: 0) > 0) Thread.sleep(10) else break
            val step = minOf(left, 100L)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            left -= step
        } while (left > 0)
        return this
    }

    private fun follow() {
        while (true) {
            val intent = shadowOf(app).nextStartedActivity ?: break
            if (intent.component != null) open(intent) else consentVpn(intent)
        }
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            if (intent.component?.className == StarOpenVPNVpnService::class.java.name) {
                vpn!!.withIntent(intent).startCommand(0, ++startId)
            }
        }
        for (c in activities.toList()) {
            if (c.get().isFinishing && !c.get().isDestroyed) {
                val wasTop = c.get() == activities.lastOrNull { !it.get().isDestroyed }?.get()
                c.pause().stop().destroy()
                if (wasTop) activities.lastOrNull { !it.get().isFinishing }?.restart()?.resume()
            }
        }
    }

    /** The system's VPN consent dialog, answered OK as the user does once; prepare() then passes. */
    private fun consentVpn(request: Intent) {
        ShadowVpnService.setPrepareResult(null)
        top?.let { shadowOf(it).receiveResult(request, Activity.RESULT_OK, null) }
    }

    /** A user's finger on the view of that id name, on the top screen or its open popup. */
    fun tap(idName: String): AppHost {
        val id = app.resources.getIdentifier(idName, "id", app.packageName)
        val popup = shadowOf(app).latestPopupWindow?.takeIf { it.isShowing }?.contentView
        val view = popup?.findViewById<View>(id) ?: top!!.findViewById<View>(id)
        checkNotNull(view) { "no view $idName on ${top?.javaClass?.simpleName}" }.performClick()
        return run(200)
    }

    /** The top screen: its activity name and the texts it shows. */
    fun screen(): String {
        val activity = top ?: return "(no screen)"
        val texts = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) texts += v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(activity.window.decorView)
        shadowOf(app).latestPopupWindow?.takeIf { it.isShowing }?.contentView?.let { walk(it) }
        return activity.javaClass.simpleName + ": " + texts.joinToString(" | ")
    }

    /** The system back key on the top screen. */
    fun back(): AppHost {
        top!!.onBackPressed()
        return run(200)
    }

    /** The user leaves the app (home key): the top screen is paused and stopped, no screen is started. */
    fun leave(): AppHost {
        activities.lastOrNull { !it.get().isFinishing }?.pause()?.stop()
        return run()
    }

    /** The user closes the app: every screen finishes and is destroyed (e.g. at the end of a test). */
    fun close() {
        quit().run()
    }

    /** The user comes back to the screen left by [leave]. */
    fun comeBack(): AppHost {
        activities.lastOrNull { !it.get().isFinishing }?.restart()?.resume()
        return run(200)
    }

    /** Runs the app in 100 ms steps, also giving real time to work off the looper, until [done] holds or [millis] of app time pass. */
    fun until(millis: Long = 30000, done: () -> Boolean): AppHost {
        var left = millis
        while (!done() && left > 0) {
            run(100)
            Thread.sleep(20)
            left -= 100
        }
        return this
    }

    /** Opens that screen as the system does for an intent naming it. */
    fun start(screen: Class<out Activity>): AppHost {
        open(Intent(app, screen))
        return run()
    }

    /** Every screen finishes and is destroyed at once, the looper not run: unlike [close], nothing they still start (e.g. the VPN consent of a connect in flight) is followed. */
    fun quit(): AppHost {
        for (c in activities) if (!c.get().isDestroyed) c.get().finish().also { c.pause().stop().destroy() }
        return this
    }

    companion object {
        private val server: StarApiServer by lazy {
            StarApiServer.start(0).also { System.setProperty("star.api.url", it.url()) }
        }
    }
}
