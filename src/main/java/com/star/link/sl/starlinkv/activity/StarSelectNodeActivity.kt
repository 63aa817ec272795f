/*
 * Shows the available connection nodes in a two-column grid, lets the user measure and sort their
 * latency, and saves the node the user picks. On start it shows a loading view and fills the list
 * from StarConnManager's cached nodes. If that cache is empty, it fetches nodes from the server
 * and loads again when the fetch reports success. A latency test pings every node at once on the
 * IO dispatcher and writes each result into the node's nodeDelay, then refreshes the adapter on
 * the main thread. Picking a node stores its fields in SelectedNodeStore, signals a UI refresh
 * through StarLiveMsg and closes the screen.
 */
package com.star.link.sl.starlinkv.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.star.link.sl.starlinkv.R
import com.star.link.sl.starlinkv.base.StarAppInstance
import com.star.link.sl.starlinkv.base.StarBaseActivity
import com.star.link.sl.starlinkv.data.Node
import com.star.link.sl.starlinkv.http.manager.StarHttpManager
import com.star.link.sl.starlinkv.livemsg.StarLiveMsg
import com.star.link.sl.starlinkv.starenum.StarConnStatusEnum
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.ActivityStarSelectNodeBinding
import unnamed.InterstitialManager
import unnamed.NetworkUtils
import unnamed.NodeItemDecoration
import unnamed.NodeListAdapter
import unnamed.SelectedNodeStore
import unnamed.SpeedHintPopup
import unnamed.StarConnManager
import unnamed.StringChecks

@Suppress("DEPRECATION")
class StarSelectNodeActivity : StarBaseActivity<ActivityStarSelectNodeBinding>(), (Int) -> Unit {
    /**
     * True while a latency test runs. Clearing it stops further pings from starting and skips the
     * final list update, and the next test request then only cancels.
     */
    private var speeding = false
    /**
     * Counts test starts so that an older test finishing cannot clear the flag of a newer one. For
     * example, test 1 is cancelled and test 2 starts as round 2; when test 1's block ends, its
     * round 1 is not 2, so speeding stays true.
     */
    private var speedRound = 0
    /**
     * Set by selectNode to whether the last tapped position held a node.
     */
    private var hasSelectedNode = false
    private val speedHintPop: SpeedHintPopup by lazy {
        SpeedHintPopup(this)
    }

    /**
     * 最终适配
     */
    private val nodeAdapter: NodeListAdapter by lazy {
        NodeListAdapter(this, this)
    }

    /**
     * 数据集合
     */
    private var nodeList: MutableList<Node> = mutableListOf()

    companion object {
        fun start(context: Context) {
            val localIntent = Intent(context, StarSelectNodeActivity::class.java)
            context.startActivity(localIntent)
        }
    }

    /**
     * 根据取样结果（延迟）对数据源排序
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun sortDataSourceByDelay() {
        try {
            // Sorted on the main thread, where the adapter and node picks read the list.
            lifecycleScope.launch(Dispatchers.Main) {
                // With zero or one node there is nothing to order, but the adapter is still
                // refreshed below.
                if (nodeList.size > 1) {
                    //排序
                    nodeList.sortWith(NodeDelayComparator())
                }

                //排序之后还是需要更新UI操作的
                withContext(Dispatchers.Main) {
                    val adapter = binding.rvNode.adapter as NodeListAdapter
                    adapter.updateNodes(true, nodeList)
                    adapter.notifyDataSetChanged()
                }
            }
        } catch (_: Exception) {
        }
    }

    private class NodeDelayComparator : Comparator<Node> {
        override fun compare(o1: Node, o2: Node): Int {
            //比较两个节点的延迟大小
            return compareValues(o1.nodeDelay, o2.nodeDelay)
        }
    }

    /**
     * 初始化View
     */
    override fun initViews() {
        try {
            //显示加载
            showLoading(true)

            //基础设置
            initView()

            //节点数据初始化、先读取缓存数据
            loadNodeDataSource()
        } catch (_: Exception) {
        }
    }

    /**
     * 创建Binding
     */
    override fun createBinding(): ActivityStarSelectNodeBinding {
        return ActivityStarSelectNodeBinding.inflate(layoutInflater)
    }

    /**
     * 节点点击回调，参数为位置
     */
    override fun invoke(position: Int) {
        this.selectNode(position)
    }

    private fun openMainPage() {
        //设置主界面
        StarAppInstance.inForeground = true

        //显示插页广告
        InterstitialManager.tryAutoShow(this, 8)
    }

    /**
     * 初始化相关信息
     */
    private fun initView() {
        //关闭
        binding.btnClose.setOnClickListener {
            //打开主页
            openMainPage()
            finish()
        }

        //排序
        binding.btnSort.setOnClickListener {
            this.sortDataSourceByDelay()
        }

        //取样
        binding.btnSpeedTest.setOnClickListener {
            this.speedAndUpdateDataSource(true)
        }

        //适配
        binding.rvNode.adapter = nodeAdapter
        binding.rvNode.addItemDecoration(NodeItemDecoration())
        // Two columns per row.
        val gridLayoutManager = GridLayoutManager(this, 2)
        binding.rvNode.layoutManager = gridLayoutManager
    }

    /**
     * 加载Loading
     */
    private fun showLoading(isShow: Boolean) {
        binding.loadingView.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * 进行选择
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun selectNode(position: Int) {
        try {
            //为空直接跳过
            if (nodeList.isEmpty()) return
            var selected: Boolean
            try {
                // A position outside the list leaves selected false, so the user gets the k5 toast
                // and the screen stays open.
                if (position in nodeList.indices) {
                    val node = nodeList[position]

                    //选择的标志
                    selected = true

                    //开始缓存数据
                    SelectedNodeStore.saveNodeId(node.id) //id
                    SelectedNodeStore.saveNodeIp(node.nodeIp) // ip
                    SelectedNodeStore.saveNodeDelay(node.nodeDelay) // 延迟
                    SelectedNodeStore.saveSimpleName(node.enSimpleName) //简写
                    // A missing English full name is saved as an empty string rather than null.
                    SelectedNodeStore.saveFullName(node.nodeNames?.en.orEmpty()) //全称
                } else {
                    selected = false
                }
            } catch (_: Exception) {
                selected = false
            }
            hasSelectedNode = selected
            if (selected) {
                //更新，解决选中的问题
                val adapter = binding.rvNode.adapter as NodeListAdapter
                adapter.updateNodes(false, nodeList)
                // The list is redrawn with the new selection before the screen closes.
                adapter.notifyDataSetChanged()

                //通知主界面的选中消息
                StarLiveMsg.msg_Refresh_Ui.value = true

                //如果是已连接状态，进入主页面
                if (StarConnManager.connStatus() == StarConnStatusEnum.CONNECTED) {
                    openMainPage()
                }

                //结束
                finish()

                //刷新预览内容列表
                lifecycleScope.launch(Dispatchers.IO) {
                    // The product list is refreshed without forcing an update.
                    StarHttpManager.fetchServerProduct(forcedUpdate = false, null)
                }
            } else {
                //提示语
                Toast.makeText(
                    StarAppInstance.getAppContext(),
                    getString(R.string.k5),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * 加载节点信息
     */
    private fun loadNodeDataSource() {
        try {
            // The cache is read a second time for addAll, and the nodes are appended to whatever
            // nodeList already holds.
            if (StarConnManager.cachedNodes().isNotEmpty()) {
                nodeList.addAll(StarConnManager.cachedNodes())

                //更新
                speedAndUpdateDataSource(false)
            } else {
                //更新节点数据
                lifecycleScope.launch(Dispatchers.IO) {
                    StarHttpManager.fetchServerNode(forcedUpdate = true, {
                        // On success this method runs again, now taking the cached-nodes branch if
                        // the fetch filled the cache.
                        if (it) loadNodeDataSource()
                    }, null)
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * 更新数据源
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun speedAndUpdateDataSource(speedPopHint: Boolean) {
        try {
            lifecycleScope.launch(Dispatchers.Main) {
                //正在取样的时候
                if (speeding) {
                    speeding = false
                    showLoading(false)
                    //提示语
                    Toast.makeText(
                        StarAppInstance.getAppContext(),
                        getString(R.string.lp),
                        Toast.LENGTH_SHORT
                    ).show()
                    // A second tap during a test only cancels it and hides the loading. The user
                    // has to tap again to start a new test.
                    return@launch
                }

                //弹窗提示
                if (speedPopHint && StarConnManager.connStatus() == StarConnStatusEnum.CONNECTED) {
                    speedHintPop.show(binding.root) {
                        //中断连接操作
                        sendBroadcast(Intent("Star_Link_Broadcast_Msg_Stop"))
                        // The retry checks connStatus again after 1400 ms. If the stop broadcast
                        // has moved the status off CONNECTED, the test runs; otherwise the popup
                        // shows again.
                        binding.root.postDelayed({
                            speedAndUpdateDataSource(true)
                        }, 1400)
                    }
                    return@launch
                }

                //数据取样在IO线程中操作，更新UI的时候在主线程中操作
                withContext(Dispatchers.IO) {
                    speeding = true
                    // The round number is taken when this test starts, for the check at the end.
                    val round = ++speedRound
                    try {
                        if (nodeList.isNotEmpty()) {
                            //存放Job
                            val jobs = mutableListOf<Deferred<Unit>>()
                            //对每一个节点进行取样，将所有的取样过程放进去执行，然后执行完成之后再去更新UI。
                            for (i in 0 until nodeList.size) {
                                // Cancelling stops only new pings from being launched; pings
                                // already started run to the end and still write nodeDelay.
                                if (!speeding) {
                                    break
                                }
                                val node = nodeList[i]

                                // Each async is a child of the withContext scope, so all pings run
                                // concurrently on the IO dispatcher.
                                val job = async { //异步执行
                                    if (!StringChecks.isBlank(node.nodeIp)) {
                                        node.nodeDelay =
                                            NetworkUtils.pingLatency(false, node.nodeIp).toInt()
                                    } else {
                                        // A node with a blank IP gets a fixed 1000 ms, which sorts
                                        // it behind reachable nodes.
                                        node.nodeDelay = 1000
                                    }
                                }

                                //放进取样池
                                jobs.add(job)
                            }

                            //等待所有job完成
                            for (deferred in jobs) {
                                // Waiting on every job means the UI update below sees all the
                                // delays.
                                deferred.await()
                            }

                            //取样全部完毕，更新UI并隐藏Loading
                            if (speeding) {
                                withContext(Dispatchers.Main) {
                                    val adapter = binding.rvNode.adapter as NodeListAdapter
                                    adapter.updateNodes(false, nodeList)
                                    adapter.notifyDataSetChanged()
                                    showLoading(false)
                                }
                            }
                        }
                    } catch (_: Exception) {
                    }
                    // Cleared on every exit from the test, including after an exception, unless a
                    // newer test has started since.
                    if (round == speedRound) speeding = false
                }
            }
        } catch (_: Exception) {
        }
    }

    override fun onBackPressed() {
        // Back navigation finishes as usual and then takes the same path as the close button to
        // the main page.
        super.onBackPressed()
        //打开主页
        openMainPage()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the flag makes a running test stop launching pings and skip its main-thread
        // update.
        speeding = false
        showLoading(false)
    }
}
