/*
 * Base screen for view-binding activities. onCreate fixes the orientation, sets up the status bar,
 * inflates the subclass binding, offsets the view with id lp below the status bar, subscribes to
 * network and region error events, and finally calls initViews. Subclasses only supply
 * createBinding and initViews, and can use starBinding inside initViews.
 */
package com.star.link.sl.starlinkv.base

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding
import com.jeremyliao.liveeventbus.LiveEventBus
import com.star.link.sl.starlinkv.R
import unnamed.AdPopupWindow
import unnamed.BarUtil
import unnamed.DensityUtil
import unnamed.NetErrorPopup

abstract class StarBaseActivity<VB : ViewBinding> : AppCompatActivity() {

    lateinit var starBinding: VB

    val binding: VB get() = starBinding

    private var statusBarHeight = 0

    private val netErrorPop by lazy { NetErrorPopup(this@StarBaseActivity) }
    private val regionErrorPop by lazy { AdPopupWindow(this@StarBaseActivity) }

    abstract fun initViews()

    abstract fun createBinding(): VB

    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT != 26) requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        super.onCreate(savedInstanceState)

        loadStatusBarHeight()

        starBinding = createBinding()
        if (this::starBinding.isInitialized) setContentView(starBinding.root)

        // Must run after setContentView, since findViewById can only find lp once the layout is
        // attached; without lp, or without margin layout params, nothing changes.
        applyStatusBarMargin()

        initMsgObserver()

        initViews()
    }

    private fun loadStatusBarHeight() {
        statusBarHeight = BarUtil.getStatusBarHeight(this)
        BarUtil.setupStatusBar(this)
    }

    // Pushes the top view below the status bar
    private fun applyStatusBarMargin() {
        findViewById<View>(R.id.lp)?.let { target ->
            target.layoutParams.let { lp ->
                if (lp is ViewGroup.MarginLayoutParams) {
                    lp.topMargin = DensityUtil.toPx(statusBarHeight).toInt()
                }
            }
        }
    }

    /**
     * Observers are bound to this activity's lifecycle. Each event shows a popup whose close
     * action finishes the activity, and the event's Boolean value is ignored.
     */
    private fun initMsgObserver() = try {
        LiveEventBus.get("netErrorPop", Boolean::class.java)
            .observe(this@StarBaseActivity) { showNetError(it) }
        LiveEventBus.get("regionErrorPop", Boolean::class.java)
            .observe(this@StarBaseActivity) { showRegionError(it) }
    } catch (ignored: Exception) {
    }

    private fun showNetError(out: Boolean?) {
        netErrorPop.show(starBinding.root) { finish() }
    }

    private fun showRegionError(out: Boolean?) {
        regionErrorPop.show(starBinding.root) { finish() }
    }
}
