/*
 * Runs the home screen of a VPN client. It binds to the OpenVPN service, listens for traffic and
 * state callbacks from StarVpnStatus, and reacts to app broadcasts and StarLiveMsg events to
 * start, stop or switch connections. The code paths that start a connection share one sequence:
 * restart the shared timeout timer, clear VpnConnState's ip and time, set CONNECTING, publish it
 * on cur_Connect_Status, then launch StarConnectVManager.run. The cur_Connect_Status observer
 * turns each status into button enablement, traffic text and a Lottie animation. Success is
 * finished by runConnectOverFun, either from updateState or from the timer, and connectOverHandled
 * keeps it from running twice.
 */
package com.star.link.sl.starlinkv.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.CountDownTimer
import android.os.IBinder
import android.text.format.Formatter
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.blongho.country_data.World
import com.bumptech.glide.Glide
import com.google.android.gms.ads.nativead.NativeAdView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.star.link.sl.starlinkv.R
import com.star.link.sl.starlinkv.ad.StarAdReportHelper
import com.star.link.sl.starlinkv.base.StarAppInstance
import com.star.link.sl.starlinkv.base.StarBaseActivity
import com.star.link.sl.starlinkv.connect.StarConnectVManager
import com.star.link.sl.starlinkv.http.manager.StarTrackManager
import com.star.link.sl.starlinkv.livemsg.StarLiveMsg
import com.star.link.sl.starlinkv.starenum.StarConnStatusEnum
import com.star.link.sl.starlinkv.starenum.StarLottieStateEnum
import de.blinkt.openvpn.core.ConnectionStatus
import de.blinkt.openvpn.core.IOpenVPNServiceInternal
import de.blinkt.openvpn.core.StarOpenVPNVpnService
import de.blinkt.openvpn.core.StarVpnStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.AdIntervalConfig
import unnamed.AppStatusHelper
import unnamed.AppUtils
import unnamed.InterstitialManager
import unnamed.LottieCompositionLoader
import unnamed.NativeAdManager
import unnamed.NodeInfo
import unnamed.NotificationHelper
import unnamed.ServerCallback
import unnamed.StarHomeBinding
import unnamed.StarReConnectPop
import unnamed.VpnConnState

/**
 * Acts as both a byte-count and a state listener for StarVpnStatus. It is added in
 * registerVpnComponents and removed in onDestroy, so callbacks reach this instance only between
 * those two points.
 */
class StarHomeActivity : StarBaseActivity<StarHomeBinding>(), StarVpnStatus.ByteCountListener, StarVpnStatus.StateListener {

    /**
     * Matched against the "reason" extra of ACTION_CLOSE_SYSTEM_DIALOGS. A match means the home
     * key closed the app, so the receiver tears down any live or pending connection and finishes
     * every activity.
     */
    private val homeKeyReason = "homekey"
    /**
     * Four actions: three app-defined ones plus the system close-dialogs action. The receiver is
     * registered with RECEIVER_NOT_EXPORTED, which still lets the system broadcast through.
     */
    private val intentFilter by lazy {
        IntentFilter().apply {
            addAction("Star_Link_Broadcast_Msg_Conn_Stp")
            addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
            addAction("Star_Link_Broadcast_Msg_Stop")
            addAction("Star_Link_Broadcast_Msg_Stop_All")
        }
    }
    /**
     * Lazy, so the same instance is used by registerReceiver in registerVpnComponents and by
     * unregisterReceiver in onDestroy.
     */
    private val broadReceiver by lazy { ConnectStateReceiver() }

    /**
     * Inner class, so it can read starBinding, vpnService, nodeList and connectionStopped from the
     * activity. Any exception in a branch is caught and dropped, so a failing branch leaves the UI
     * as it was.
     */
    inner class ConnectStateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                // A broadcast without an action is ignored.
                val action = intent.action ?: return
                when (action) {
                    "Star_Link_Broadcast_Msg_Conn_Stp" -> starBinding.tvTimer.apply {
                        visibility = View.VISIBLE
                        text = VpnConnState.timeText
                    }
                    Intent.ACTION_CLOSE_SYSTEM_DIALOGS -> {
                        // Resets the connection only when one is CONNECTING, or CONNECTED and not
                        // yet marked stopped. In every home-key case, all activities are finished
                        // afterwards.
                        if (intent.getStringExtra("reason") == homeKeyReason) {
                            if (VpnConnState.connStatus == StarConnStatusEnum.CONNECTING) {
                                StarConnectVManager.resetConnection(NodeInfo.getCurrentNode(), vpnService, true)
                            } else if (VpnConnState.connStatus == StarConnStatusEnum.CONNECTED && !connectionStopped) {
                                StarConnectVManager.resetConnection(NodeInfo.getCurrentNode(), vpnService, true)
                            }
                            AppStatusHelper.finishAllActivities()
                        }
                    }
                    "Star_Link_Broadcast_Msg_Stop_All" -> {
                        // The extra defaults to false, so a broadcast without broadcast_type set
                        // to true does nothing.
                        if (intent.getBooleanExtra("broadcast_type", false)) {
                            StarConnectVManager.resetConnection(NodeInfo.getCurrentNode(), vpnService, false)
                        }
                    }
                    "Star_Link_Broadcast_Msg_Stop" ->{
                        // Cleanup runs before the status is set to DISCONNECTED. Publishing that
                        // status makes the observer zero the traffic text, enable the buttons and
                        // hide the timer.
                        StarConnectVManager.cleanupDecodeList(true, NodeInfo.getCurrentNode(), vpnService, nodeList, false)
                        VpnConnState.connStatus = StarConnStatusEnum.DISCONNECTED
                        StarLiveMsg.cur_Connect_Status.setValue(VpnConnState.connStatus)
                    }

                }
            } catch (e: Exception) {
            }
        }
    }

    companion object {

        /**
         * Shared by all instances and assigned only in scheduleConnectTimeout. Callers other than
         * updateState assume initViews has already run.
         */
        lateinit var connectTimeOutTimer: CountDownTimer

        /**
         * Reading this before scheduleConnectTimeout has run throws, because the lateinit property
         * is still unset.
         */
        val connectJob get() = connectTimeOutTimer

        /**
         * Lets callers that may run before initViews, such as updateState, check the timer exists
         * before cancelling it.
         */
        fun hasConnectTimeOutTimer():Boolean{
            return this::connectTimeOutTimer.isInitialized
        }

        /**
         * Starts the home screen from the given context with a plain explicit intent and no extra
         * flags.
         */
        fun start(context: Context){
            val i = Intent(context, StarHomeActivity::class.java)
            context.startActivity(i)
        }
    }


    /**
     * vpnService stays null until the bind from registerVpnComponents completes, and it returns to
     * null on disconnection. Every StarConnectVManager call passes the current value, which may be
     * null. The connection object itself is also handed to StarConnectVManager.run.
     */
    private val vpnConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName, service: IBinder) {
            vpnService = IOpenVPNServiceInternal.Stub.asInterface(service)
        }

        override fun onServiceDisconnected(name: ComponentName) {
            vpnService = null
        }
    }

    // 常量定义
    val connectTimeoutMillis = 59000L
    /**
     * With the 59000 ms total, onFinish fires about 59 s after start(). onTick is empty, so this
     * interval has no visible effect.
     */
    val tickIntervalMillis = 1000L         // 倒计时间隔
    /**
     * Example: the last accepted click was at 10 000 ms and a new click comes at 10 800 ms. The
     * difference is 800, which is at most 1000, so handleConnectClick returns at once.
     */
    val clickDebounceMillis = 1000L        // 点击防抖时间
    /**
     * Used in connectByStatus's CONNECTING branch. A second click gives up on the attempt only
     * after more than 45 s have passed since lastDisconnectTime.
     */
    val reconnectWaitMillis = 45000L

    // 服务器节点列表
    private var nodeList = ArrayList<ServerCallback>()

    // 连接弹窗
    private val reConnectPop: StarReConnectPop by lazy { StarReConnectPop(this) }

    // Native 广告视图
    private val nativeAdView: NativeAdView by lazy { findViewById(R.id.m6) }

    /**
     * The order matters. The state listener is added before the timer exists, which is why
     * updateState checks hasConnectTimeOutTimer. The observers are attached last, so their
     * handlers always find connectTimeOutTimer initialized.
     */
    override fun initViews() {
        registerVpnComponents()
        scheduleConnectTimeout()
        bindClickListeners()
        observeLiveMsg()
    }

    /**
     * Set by user-driven connect paths: clicks, msg_Connect and msg_Refresh_Ui. It is consumed by
     * runConnectOverFun or by the CONNECTED branch of connectByStatus, where it decides whether
     * showReportOk is shown.
     */
    private var connectPending = false

    /**
     * Set to true in the timer's failure branch and exposed read-only through isReconnecting.
     */
    private var reconnecting = false              // 是否正在重连中

    // UI 状态变量
    var flagLoaded = false

    /**
     * Stamped when a click arrives while DISCONNECTED. Example: click at t=0 while disconnected,
     * then click again at t=50 000 while still CONNECTING. Since 50 000 > 45 000, the attempt is
     * cleaned up and reported as failed. A second click at t=30 000 does nothing.
     */
    var lastDisconnectTime = 0L
    /**
     * Set by resetConnectState. Once it is true, a CONNECTED status no longer blocks the back key
     * and no longer triggers a reset on the home key.
     */
    var connectionStopped = false
    /**
     * Stamped when a native ad is placed in the view. onResume compares it with the configured
     * interval before loading another ad.
     */
    private var lastAdLoadTime = 0L                     // 上次加载原生广告的时间
    /**
     * Held true only while connectByStatus tears down a CONNECTED session. Every StarLiveMsg
     * command observer returns early while it is set.
     */
    private var connectInProgress = false
    /**
     * Latch for runConnectOverFun. It is cleared in resetConnectState, which runs either at once
     * or from the showReportOk callback. Until then, repeated success signals are ignored.
     */
    var connectOverHandled = false

    /**
     * Replaces the companion's timer with a new one each call but does not start it. The start()
     * calls in the connect paths begin the 59 s window.
     */
    fun scheduleConnectTimeout(){
        connectTimeOutTimer = object : CountDownTimer(connectTimeoutMillis, tickIntervalMillis) {
            override fun onFinish() {
                cancel()
                // When the window ends, a CONNECTED status is treated as success, which covers a
                // missed updateState edge. The latch stops a duplicate if success was already
                // handled. Any other status counts as failure: the connection is cleaned up and
                // showReportNo is shown.
                if (VpnConnState.connStatus == StarConnStatusEnum.CONNECTED) {
                    runConnectOverFun()
                } else {
                    // 标记为正在尝试重连
                    reconnecting = true
                    StarConnectVManager.cleanupDecodeList(true, NodeInfo.getCurrentNode(), vpnService, nodeList, true)
                    StarAdReportHelper.showReportNo(this@StarHomeActivity)
                }
            }
            override fun onTick(millisUntilFinished: Long) {
            }
        }
    }

    /**
     * Filled asynchronously by vpnConnection; null before binding completes and after the service
     * disconnects.
     */
    private var vpnService: IOpenVPNServiceInternal? = null

    val isReconnecting get() = reconnecting

    /**
     * Public entry to the success path. The same connectOverHandled latch applies.
     */
    fun handleConnected() = runConnectOverFun()

    /**
     * Publishes CONNECTED, broadcasts a connection-info refresh with type 0, and resolves the
     * latch. It then fills the country label and flag once, records tracking and refreshes the
     * notification.
     */
    private fun runConnectOverFun() {
        if (!connectOverHandled) {
            connectOverHandled = true
            StarLiveMsg.cur_Connect_Status.setValue(StarConnStatusEnum.CONNECTED)
            val intent = Intent("Star_Link_Broadcast_Msg_Refresh_Conn_Info")
            intent.putExtra("Star_Link_Intent_Value_Conn_Type", 0)
            sendBroadcast(intent)
            if (connectPending) {
                connectPending = false
                // With a pending user action, resetConnectState waits for the report's callback.
                // Until that callback runs, the connectOverHandled latch stays set.
                StarAdReportHelper.showReportOk(this) { resetConnectState() }
            } else {
                resetConnectState()
            }
            // flagLoaded is shared with onResume, and whichever runs first fills tvCountry and
            // ivFlag. onResume's block also fills tvIp, and it is skipped once this block has set
            // the flag.
            if (!flagLoaded) {
                flagLoaded = true
                starBinding.run {
                    tvCountry.text = NodeInfo.getCurrentNode()
                    // Glide loads the flag image that World returns for the current country code
                    // into ivFlag.
                    Glide.with(this@StarHomeActivity).load(World.getFlagOf(NodeInfo.getCurrentCountryCode())).into(ivFlag)
                }
            }
            StarTrackManager.trackConnectStatus("1")
            NotificationHelper.showNotification(false, this, NodeInfo.getCurrentNode())
        }
    }

    /**
     * Both Lottie views lead to the same handler. lottieStart is visible only in the Dis animation
     * state.
     */
    private fun bindClickListeners() {
        starBinding.btnMore.setOnClickListener { StarMoreActivity.start(this) }
        starBinding.btnLocation.setOnClickListener { StarLocationActivity.start(this) }
        starBinding.btnSelectNode.setOnClickListener { StarSelectNodeActivity.start(this) }
        starBinding.lottieStart.setOnClickListener { handleConnectClick() }
        starBinding.lottieConnect.setOnClickListener { handleConnectClick() }
    }

    /**
     * The checks run in this order: debounce, node selected, network, region, then the status
     * dispatch. connectPending and lastClickTime are set before the network and region checks, so
     * a rejected click still counts for debounce and leaves connectPending true.
     */
    private fun handleConnectClick() {
        try {
            if (AppUtils.absMillis(System.currentTimeMillis() - lastClickTime) <= clickDebounceMillis) return
            val currentNode = NodeInfo.getSelectedNodeId()
            // With no node chosen, the user is sent to node selection, and lastClickTime is left
            // unchanged so the next click is not debounced.
            if (currentNode == null || currentNode.isBlank()) {
                StarSelectNodeActivity.start(this)
                return
            }
            connectPending = true
            lastClickTime = System.currentTimeMillis()
            // Only a click from DISCONNECTED restarts the 45 s clock that the CONNECTING branch
            // compares against.
            if (VpnConnState.connStatus == StarConnStatusEnum.DISCONNECTED) {
                lastDisconnectTime = System.currentTimeMillis()
            }

            // Offline clicks are refused unless already connected, so an active session can still
            // be turned off without network.
            if (!AppStatusHelper.isNetworkConnected(false) && VpnConnState.connStatus != StarConnStatusEnum.CONNECTED) {
                StarAdReportHelper.showReportNo(this)
                return
            }
            // A region failure posts regionErrorPop with false. msg_Connect posts true in the same
            // situation.
            if (!AppStatusHelper.isRegionAllowed(false, this)) {
                LiveEventBus.get("regionErrorPop", Boolean::class.java).post(false)
                return
            }
            connectByStatus()
        } catch (e: Exception) {
        }
    }

    /**
     * Each observer is bound to this activity's lifecycle. Every command observer except
     * cur_Connect_Status first returns when connectInProgress is set.
     */
    private fun observeLiveMsg() {
        val liveMsg = StarLiveMsg
        val mainBtnStatus = liveMsg.main_Btn_Status
        // One flag enables or disables all five controls together. The CONNECTING status turns it
        // off, and CONNECTED and DISCONNECTED turn it back on.
        mainBtnStatus.observe(this) { enabled: Boolean ->
            try {
                starBinding.btnMore.isEnabled = enabled
                starBinding.btnLocation.isEnabled = enabled
                starBinding.btnSelectNode.isEnabled = enabled
                starBinding.lottieStart.isEnabled = enabled
                starBinding.lottieConnect.isEnabled = enabled
            } catch (e: Exception) {
            }
        }

        val curConnectStatus = liveMsg.cur_Connect_Status
        // Maps the published status to the UI. CONNECTED also snapshots the connected node into
        // VpnConnState. DISCONNECTED either starts the pending reconnect or shows the disconnected
        // animation, and in both cases it hides and zeroes the timer. A null status is ignored.
        curConnectStatus.observe(this) { status: StarConnStatusEnum? ->
            try {
                when (status) {
                    StarConnStatusEnum.CONNECTED -> {
                        mainBtnStatus.setValue(true)
                        refreshDirtyCacheNodeInfo()
                        showStateAnimation(StarLottieStateEnum.Connect)
                    }
                    StarConnStatusEnum.CONNECTING -> {
                        mainBtnStatus.setValue(false)
                        resetTrafficText()
                        showStateAnimation(StarLottieStateEnum.Ing)
                    }
                    StarConnStatusEnum.DISCONNECTED -> {
                        resetTrafficText()
                        mainBtnStatus.setValue(true)
                        // reconnectRequested is set by msg_ReConnect before it stops the
                        // connection. When the stop leads to DISCONNECTED, this branch starts the
                        // new connection instead of showing the idle animation.
                        if (reconnectRequested) {
                            liveMsg.msg_Connect.setValue(true)
                            reconnectRequested = false
                        } else {
                            showStateAnimation(StarLottieStateEnum.Dis)
                        }
                        starBinding.tvTimer.apply {
                            visibility = View.GONE
                            text = "00:00:00"
                        }
                    }
                    else -> {}
                }
            } catch (e: Exception) {
            }
        }

        // Starts a connection to the current node. It fires from the reconnect path, from a
        // RESULT_OK in onActivityResult and from elsewhere. Unlike the click path, it posts
        // regionErrorPop with true.
        liveMsg.msg_Connect.observe(this) { _: Boolean ->
            try {
                if (connectInProgress) return@observe
                if (!AppStatusHelper.isRegionAllowed(true, this)) {
                    LiveEventBus.get("regionErrorPop", Boolean::class.java).post(true)
                    return@observe
                }
                // cancel() before start() makes the 59 s window count from this attempt, not from
                // an earlier one.
                connectTimeOutTimer.apply {
                    cancel()
                    start()
                }
                // Clearing ip drops the connected-node snapshot. msg_Refresh_Ui compares the
                // selected node against it, and msg_Reset skips restoring while it is blank.
                VpnConnState.ip = ""
                VpnConnState.elapsedMillis = 0L
                VpnConnState.timeText = "00:00:00"
                VpnConnState.connStatus = StarConnStatusEnum.CONNECTING
                StarLiveMsg.cur_Connect_Status.setValue(VpnConnState.connStatus)
                connectPending = true
                lastClickTime = System.currentTimeMillis()
                // Launched in lifecycleScope, so the connect call is cancelled if the activity is
                // destroyed first.
                lifecycleScope.launch(Dispatchers.Main) {
                    StarConnectVManager.run(this@StarHomeActivity,
                        NodeInfo.getCurrentNode(),
                        true,
                        vpnService,
                        vpnConnection,
                        nodeList, true)
                }
                showStateAnimation(StarLottieStateEnum.Ing)
            } catch (e: Exception) {
            }
        }

        // Only requests the reconnect and stops the current session. The new connection starts
        // from the DISCONNECTED branch of the cur_Connect_Status observer.
        liveMsg.msg_ReConnect.observe(this) { _: Boolean ->
            try {
                if (connectInProgress) return@observe
                reconnectRequested = true
                val nodeId = NodeInfo.getCurrentNode()
                lifecycleScope.launch(Dispatchers.Main) {
                    starBinding.tvCountry.text = nodeId
                }
                StarConnectVManager.stopConnection(nodeId, vpnService, true)
                NotificationHelper.showNotification(false, this, NodeInfo.getCurrentNode())
            } catch (e: Exception) {
            }
        }

        // Runs when the switch dialog is cancelled. It writes the connected-node snapshot back
        // into NodeInfo so the selection matches the live session again. A blank ip means there is
        // no snapshot, so nothing is written.
        liveMsg.msg_Reset.observe(this) { _: Boolean ->
            try {
                if (connectInProgress) return@observe
                if (!VpnConnState.ip.isBlank()) {
                    NodeInfo.setIp(VpnConnState.ip)
                    NodeInfo.setIpRegion(VpnConnState.ipRegion)
                    NodeInfo.setIpCity(VpnConnState.ipCity)
                    NodeInfo.setIpIsp(VpnConnState.ipIsp)
                    NodeInfo.setIpCountryCode(VpnConnState.ipCountryCode)
                }
            } catch (e: Exception) {
            }
        }

        // Runs after the selection may have changed. When connected, a different selected node
        // opens the confirm dialog. Example: the snapshot holds "A" and the user selects "B", so
        // the dialog opens; confirm sends msg_ReConnect and cancel sends msg_Reset. When
        // disconnected or connecting, the old attempt is cleaned up and a new one starts on the
        // current node.
        liveMsg.msg_Refresh_Ui.observe(this) { _: Boolean ->
            try {
                if (connectInProgress) return@observe
                if (!AppStatusHelper.isRegionAllowed(false, this)) {
                    LiveEventBus.get("regionErrorPop", Boolean::class.java).post(false)
                    return@observe
                }
                when (VpnConnState.connStatus) {
                    StarConnStatusEnum.CONNECTED -> {
                        val selectedNodeId = NodeInfo.getSelectedNodeId()
                        if (selectedNodeId != null) {
                            if (selectedNodeId != VpnConnState.ip) {
                                val root = starBinding.root
                                // 确认则重连到新节点，取消则恢复为已连接的节点
                                reConnectPop.show(root, {
                                    StarLiveMsg.msg_ReConnect.setValue(true)
                                }, {
                                    StarLiveMsg.msg_Reset.setValue(true)
                                })
                            }
                        }
                    }
                    StarConnStatusEnum.DISCONNECTED, StarConnStatusEnum.CONNECTING -> {
                        connectPending = true
                        StarConnectVManager.cleanupDecodeList(false, VpnConnState.ipCity, vpnService, nodeList, false)
                        val curNodeId = NodeInfo.getCurrentNode()
                        lifecycleScope.launch(Dispatchers.Main) {
                            starBinding.tvCountry.text = curNodeId
                        }
                        NotificationHelper.showNotification(true, this, curNodeId)
                        connectTimeOutTimer.apply {
                            cancel()
                            start()
                        }
                        VpnConnState.ip = ""
                        VpnConnState.elapsedMillis = 0L
                        VpnConnState.timeText = "00:00:00"
                        VpnConnState.connStatus = StarConnStatusEnum.CONNECTING
                        StarLiveMsg.cur_Connect_Status.setValue(VpnConnState.connStatus)
                        lastClickTime = System.currentTimeMillis()
                        lifecycleScope.launch(Dispatchers.Main) {
                            StarConnectVManager.run(this@StarHomeActivity,
                                curNodeId,
                                true,
                                vpnService,
                                vpnConnection,
                                nodeList, true)
                        }
                    }
                    else -> {}
                }
            } catch (e: Exception) {
            }
        }

        // Acts only from DISCONNECTED and fails the region check silently. It leaves
        // connectPending unchanged, so on success showReportOk appears only if a user action had
        // set it earlier.
        liveMsg.msg_RetryConnect.observe(this) { _: Boolean ->
            try {
                if (connectInProgress) return@observe
                if (!AppStatusHelper.isRegionAllowed(true, this)) return@observe
                when (VpnConnState.connStatus) {
                    StarConnStatusEnum.DISCONNECTED -> {
                        connectTimeOutTimer.apply {
                            cancel()
                            start()
                        }
                        VpnConnState.ip = ""
                        VpnConnState.elapsedMillis = 0L
                        VpnConnState.timeText = "00:00:00"
                        lastClickTime = System.currentTimeMillis()
                        VpnConnState.connStatus = StarConnStatusEnum.CONNECTING
                        StarLiveMsg.cur_Connect_Status.setValue(VpnConnState.connStatus)
                        lifecycleScope.launch(Dispatchers.Main) {
                            StarConnectVManager.run(this@StarHomeActivity,
                                NodeInfo.getCurrentNode(),
                                true,
                                vpnService,
                                vpnConnection,
                                nodeList, true)
                        }
                        showStateAnimation(StarLottieStateEnum.Ing)
                    }
                    else -> {}
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * The when is an expression, so it covers every StarLottieStateEnum value. lottieStart is
     * shown only for Dis. The JSON is loaded asynchronously, and it is applied and played when
     * onLoaded fires.
     */
    private fun showStateAnimation(state: StarLottieStateEnum) {
        try {
            val filePath = when (state) {
                StarLottieStateEnum.Dis -> {
                    starBinding.lottieStart.visibility = View.VISIBLE
                    "connect/dy_connect.json"
                }
                StarLottieStateEnum.Ing -> {
                    starBinding.lottieStart.visibility = View.GONE
                    "connect/dy_connecting.json"
                }
                StarLottieStateEnum.Connect -> {
                    starBinding.lottieStart.visibility = View.GONE
                    "connect/dy_connected.json"
                }
            }
            val lottieConnect = starBinding.lottieConnect
            LottieCompositionLoader.load(this, filePath).onLoaded {
                composition ->
                lottieConnect.setComposition(composition)
                lottieConnect.playAnimation()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The same zero text that updateByteCount writes while not connected.
     */
    private fun resetTrafficText() {
        starBinding.tvSpeedUp.text = "0 B/s"
        starBinding.tvSpeedDown.text = "0 B/s"
    }

    /**
     * Nulls become empty strings, so msg_Reset's isBlank check reads a missing id as having no
     * snapshot. ip holds the selected node id, which msg_Refresh_Ui compares against the
     * selection.
     */
    private fun refreshDirtyCacheNodeInfo() {
        try {
            lifecycleScope.launch(Dispatchers.IO) {
                // 记录已连接的节点，用于判断是否切换了节点
                VpnConnState.ip = NodeInfo.getSelectedNodeId() ?: ""
                VpnConnState.ipRegion = NodeInfo.getIpRegion() ?: ""
                VpnConnState.ipCity = NodeInfo.getIpCity() ?: ""
                VpnConnState.ipCountryCode = NodeInfo.getIpCountryCode() ?: ""
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Written by clicks and connect starts. It is read only by the debounce check in
     * handleConnectClick.
     */
    private var lastClickTime = 0L

    /**
     * A click while CONNECTED disconnects. A click while CONNECTING gives up only after 45 s. A
     * click while DISCONNECTED connects. The DISCONNECTED branch calls start() without cancel, and
     * the flow it starts matches msg_RetryConnect.
     */
    private fun connectByStatus() {
        try {
            if (connectInProgress) return
            when (VpnConnState.connStatus) {
                StarConnStatusEnum.CONNECTED -> {
                    try {
                        // The flag is cleared on both the normal and the exception path. This
                        // keeps the observers from staying blocked after a failed teardown.
                        connectInProgress = true
                        StarConnectVManager.cleanupDecodeList(true, NodeInfo.getCurrentNode(), vpnService, nodeList, true)
                        // connectPending was just set by handleConnectClick, so a manual
                        // disconnect always shows showReportOk here, with no completion callback.
                        if (connectPending) {
                            connectPending = false
                            StarAdReportHelper.showReportOk(this)
                        }
                        StarTrackManager.trackConnectStatus("4")
                        connectInProgress = false
                    } catch (e: Exception) {
                        connectInProgress = false
                    }
                }
                StarConnStatusEnum.CONNECTING -> {
                    // Example: a connect was clicked at 0 s and another click comes at 46 s. Since
                    // 46 000 − 0 > 45 000, cleanup runs and showReportNo is shown. At 20 s the
                    // click is ignored.
                    if (System.currentTimeMillis() - lastDisconnectTime > reconnectWaitMillis) {
                        StarConnectVManager.cleanupDecodeList(true, NodeInfo.getCurrentNode(), vpnService, nodeList, false)
                        StarAdReportHelper.showReportNo(this)
                        StarTrackManager.trackConnectStatus("2")
                    }
                }
                StarConnStatusEnum.DISCONNECTED -> {
                    connectTimeOutTimer.start()
                    VpnConnState.ip = ""
                    VpnConnState.elapsedMillis = 0L
                    VpnConnState.timeText = "00:00:00"
                    VpnConnState.connStatus = StarConnStatusEnum.CONNECTING
                    StarLiveMsg.cur_Connect_Status.setValue(VpnConnState.connStatus)
                    lastClickTime = System.currentTimeMillis()
                    lifecycleScope.launch(Dispatchers.Main) {
                        StarConnectVManager.run(this@StarHomeActivity,
                            NodeInfo.getCurrentNode(),
                            true,
                            vpnService,
                            vpnConnection,
                            nodeList, true)
                    }
                }
                else -> {}
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Set by msg_ReConnect and consumed by the DISCONNECTED branch of the status observer.
     */
    private var reconnectRequested = false

    /**
     * Adds both StarVpnStatus listeners, registers the receiver and binds the VPN service with
     * BIND_AUTO_CREATE. vpnService arrives later through vpnConnection. Exceptions are dropped, so
     * a failure partway leaves the later steps undone.
     */
    private fun registerVpnComponents() {
        try {
            StarVpnStatus.addByteCountListener(this)
            StarVpnStatus.addStateListener(this)
            registerReceiver(broadReceiver, intentFilter, RECEIVER_NOT_EXPORTED)
            val intent = Intent(this, StarOpenVPNVpnService::class.java)
            intent.setAction("de.blinkt.openvpn.START_SERVICE")
            bindService(intent, vpnConnection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {
        }
    }

    /**
     * Loads an ad for scene 4. After an impression, the listener is detached and a delayed reload
     * is queued with no listener. A load failure hides the ad view only when isAbandon is true.
     * Null or false keeps the current visibility.
     */
    private fun loadNativeAd() {
        NativeAdManager.loadNativeAd(
            4,
            true,
            object : NativeAdManager.NativeAdListener {
                // Holds the entry last taken from getValidAd. It is placed in the view only when
                // isValid() returns true.
                var cachedAd: NativeAdManager.CachedNativeAd? = null

                override fun onAdImpression() {
                    NativeAdManager.setListener(null)
                    NativeAdManager.loadNativeAdDelayed(4, false, null)
                }

                override fun onNativeReady() {
                    try {
                        val adManager = NativeAdManager
                        cachedAd = adManager.getValidAd()
                        cachedAd?.takeIf { it.isValid() }?.let { item ->
                            val nativeAdScene = 4
                            nativeAdView.visibility = View.VISIBLE
                            adManager.populateAdView(nativeAdScene, nativeAdView, item.ad!!)
                            item.destroyed = true
                            lastAdLoadTime = System.currentTimeMillis()
                        }
                    } catch (e: Exception) {
                    }
                }

                override fun onNativeLoadFailure(isAbandon: Boolean?) {
                    NativeAdManager.setListener(null)
                    if (isAbandon == null || !isAbandon) return
                    nativeAdView.visibility = View.GONE
                }
            })
    }

    /**
     * Marks the session as stopped for the back and home keys, detaches the interstitial listener
     * and reopens the runConnectOverFun latch.
     */
    private fun resetConnectState() {
        connectionStopped = true
        InterstitialManager.setListener(null)
        connectOverHandled = false
    }

    override fun createBinding(): StarHomeBinding {
        return StarHomeBinding.inflate(layoutInflater)
    }
    /**
     * For the request code that AppUtils derives from "starlink", RESULT_OK starts a connection
     * through msg_Connect. Any other result sets DISCONNECTED directly, without publishing to
     * cur_Connect_Status, and cleans up.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent ?) {
        super.onActivityResult(requestCode, resultCode, intent)
        try {
            if (requestCode == AppUtils.requestCodeOf("starlink")) {
                if (resultCode == Activity.RESULT_OK) {
                    StarLiveMsg.msg_Connect.setValue(true)
                } else {
                    VpnConnState.connStatus = StarConnStatusEnum.DISCONNECTED
                    StarConnectVManager.cleanupDecodeList(false, NodeInfo.getCurrentNode(), vpnService, nodeList, true)
                }
            }
        } catch (e: Exception) {
        }
    }
    /**
     * Back does nothing while connecting, or while connected before resetConnectState has run.
     * Otherwise the default handling runs, and then every activity is finished.
     */
    override fun onBackPressed() {
        if (VpnConnState.connStatus == StarConnStatusEnum.CONNECTING ||
            (VpnConnState.connStatus == StarConnStatusEnum.CONNECTED && !connectionStopped)) {
            return
        }
        super.onBackPressed()
        AppStatusHelper.finishAllActivities()
    }
    /**
     * Undoes registerVpnComponents and stops both animations before super.onDestroy. Exceptions
     * are dropped, so super still runs.
     */
    override fun onDestroy() {
        try {
            StarVpnStatus.removeByteCountListener(this)
            StarVpnStatus.removeStateListener(this)
            unregisterReceiver(broadReceiver)
            // The binding made at create is released whether or not a binder is held.
            unbindService(vpnConnection)
            starBinding.run {
                lottieConnect.run {
                    cancelAnimation()
                    clearAnimation()
                }
                lottieStart.run {
                    cancelAnimation()
                    clearAnimation()
                }
            }
            NativeAdManager.setListener(null)
        } catch (e: Exception) {
        }
        super.onDestroy()
    }
    /**
     * A new ad is loaded only when one is ready and the interval has passed. Example: a 30 s
     * interval gives 30 000 ms; a last load at 100 000 and a resume at 120 000 give 20 000 < 30
     * 000, so no load. adReady is cleared before the load starts.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (StarAppInstance.isAdReady() && Math.abs(System.currentTimeMillis() - lastAdLoadTime) >= AdIntervalConfig.getIntervalSeconds() * 1000L) {
                StarAppInstance.adReady = false
                loadNativeAd()
            }
            // The location text is built on IO and then assigned on Main, once per activity
            // instance and unless runConnectOverFun has already set flagLoaded.
            if (!flagLoaded) {
                flagLoaded = true
                lifecycleScope.launch(Dispatchers.Main) {
                    starBinding.run {
                        tvIp.text =
                            withContext(Dispatchers.IO) {
                                val regionStr = NodeInfo.getIpRegion()
                                // Looks up a display name by country code in nameMap. It is null
                                // when the code has no entry.
                                val countryStr = ServerCallback.nameMap.get(NodeInfo.getIpCountryCode())
                                val cityStr = NodeInfo.getIpCity()

                                // The when works on a nullable Boolean. Example: region "R",
                                // country "C", city "T" gives "C, T". Region "" gives "T, C". A
                                // null region gives "". Empty parts are left out, so a single part
                                // comes with no comma.
                                when (regionStr?.isNotEmpty()) {
                                    true -> { // 情况1：region有效
                                        val resultParts = mutableListOf<String>()
                                        when (countryStr?.isNotEmpty()) {
                                            true -> resultParts.add(countryStr)
                                            else -> {}
                                        }
                                        when (cityStr?.isNotEmpty()) {
                                            true -> resultParts.add(cityStr)
                                            else -> {}
                                        }
                                        resultParts.joinToString(", ")
                                    }
                                    false -> { // 情况2：region无效
                                        val resultParts = mutableListOf<String>()
                                        when (cityStr?.isNotEmpty()) {
                                            true -> resultParts.add(cityStr)
                                            else -> {}
                                        }
                                        when (countryStr?.isNotEmpty()) {
                                            true -> resultParts.add(countryStr)
                                            else -> {}
                                        }
                                        resultParts.joinToString(", ")
                                    }
                                    else -> {
                                        ""
                                    }
                                }
                            }
                        tvCountry.text =
                            NodeInfo.getCurrentNode()
                        Glide.with(this@StarHomeActivity).load(World.getFlagOf(NodeInfo.getCurrentCountryCode())).into(ivFlag)
                    }
                }
            }
            // Runs on every resume, independent of flagLoaded.
            NotificationHelper.showNotification(false, this, NodeInfo.getCurrentNode())
        } catch (e: Exception) {
        }
    }

    /**
     * diffIn and diffOut are the changes reported with each callback and are shown with a "/s"
     * suffix. Formatting runs on IO and assignment on Main. Any status other than CONNECTED shows
     * zeros.
     */
    @SuppressLint("SetTextI18n")
    override fun updateByteCount(inBytes: Long, outBytes: Long, diffIn: Long, diffOut: Long) {
        try {
            when (VpnConnState.connStatus) {
                StarConnStatusEnum.CONNECTED -> lifecycleScope.launch(Dispatchers.IO) {
                    val upText = Formatter.formatShortFileSize(this@StarHomeActivity, diffOut) + "/s"
                    val downText = Formatter.formatShortFileSize(this@StarHomeActivity, diffIn) + "/s"
                    withContext(Dispatchers.Main) {
                        starBinding.tvSpeedUp.text = upText
                        starBinding.tvSpeedDown.text = downText
                    }
                }
                else -> lifecycleScope.launch(Dispatchers.Main) {
                    starBinding.run {
                        tvSpeedUp.text = "0 B/s"
                        tvSpeedDown.text = "0 B/s"
                    }
                 }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * All handling is moved onto the main dispatcher, so VpnConnState and the views are touched on
     * the main thread.
     */
    override fun updateState(
        state: String?,
        logMessage: String?,
        resId: Int,
        status: ConnectionStatus?,
        intent: Intent?
    ) {
        try {
            lifecycleScope.launch(Dispatchers.Main) {
                // Only the CONNECTING to CONNECTED edge counts. The timer is cancelled first so
                // its onFinish cannot also run the failure cleanup. The init check covers a state
                // callback that arrives before initViews has created the timer.
                if (state == "CONNECTED" && VpnConnState.connStatus == StarConnStatusEnum.CONNECTING) {
                    if (hasConnectTimeOutTimer()) {
                        connectTimeOutTimer.cancel()
                    }
                    VpnConnState.connStatus = StarConnStatusEnum.CONNECTED
                    runConnectOverFun()
                }
                // A NOPROCESS state is passed on to the one-argument updateState overload.
                if (state == "NOPROCESS") updateState(state)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Required by StateListener; nothing is done with the UUID here.
     */
    override fun setConnectedVPN(vpnUuid: String?) {
    }
}
