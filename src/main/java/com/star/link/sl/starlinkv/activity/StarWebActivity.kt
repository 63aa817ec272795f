/*
 * Shows a full-screen web page with a back button that closes the screen. The base class inflates
 * the binding and then calls initViews, which configures the WebView settings before loading a
 * fixed privacy-policy page. Other screens open it through the companion start method.
 */
package com.star.link.sl.starlinkv.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import com.star.link.sl.starlinkv.base.StarBaseActivity
import unnamed.ActivityWebBinding

class StarWebActivity : StarBaseActivity<ActivityWebBinding>() {

    /**
     * Finishes the activity, returning to whatever screen started it.
     */
    fun closeOnClick(view: View){
        finish()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initViews() {
        // 绑定点击事件
        starBinding.back.setOnClickListener {
            closeOnClick(it)
        }
        // Every setting below must be applied before loadUrl so that the first page load already
        // uses them.
        val webSettings = starBinding.webView.getSettings()
        webSettings.setDomStorageEnabled(true)
        webSettings.setDatabaseEnabled(true)
        // 适配移动端
        webSettings.setUseWideViewPort(true)
        webSettings.setLoadWithOverviewMode(true)
        // 展示缩小按钮
        webSettings.setBuiltInZoomControls(true)
        // 隐藏缩小按钮
        webSettings.setDisplayZoomControls(false)
        // 缩放
        webSettings.setSupportZoom(true)

        webSettings.setJavaScriptEnabled(true)
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true)
        webSettings.setAllowUniversalAccessFromFileURLs(true)

        // 加载网页
        starBinding.webView.loadUrl("https://policy.example/privacyPolicy.html")
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, StarWebActivity::class.java))
        }
    }

    override fun createBinding() = ActivityWebBinding.inflate(layoutInflater)
}
