/*
 * Menu screen that links to node selection, the about page and the web page, and lets the user
 * share the app. Each button either starts another activity or, for share, opens a chooser. Only
 * the select-node button also closes this screen after starting its target.
 */
package com.star.link.sl.starlinkv.activity

import android.content.Context
import android.content.Intent
import com.star.link.sl.starlinkv.R
import com.star.link.sl.starlinkv.base.StarAppInstance
import com.star.link.sl.starlinkv.base.StarBaseActivity
import unnamed.ActivityMoreBinding

class StarMoreActivity : StarBaseActivity<ActivityMoreBinding>() {
    override fun initViews() {
        binding.btnBack.setOnClickListener { finish() }
        binding.btnSelectNode.setOnClickListener {
            // Finishing after the start removes this menu from the back stack, so going back from
            // node selection skips it.
            StarSelectNodeActivity.start(this)
            finish()
        }
        binding.btnShare.setOnClickListener {
            // Any exception raised while building or starting the share chooser is caught and
            // ignored, so the tap then does nothing.
            try {
                val shareIntent = Intent().apply {
                    type = "text/plain"
                    action = Intent.ACTION_SEND
                    flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    // The shared text is the store listing link built from the app's package name.
                    putExtra(
                        Intent.EXTRA_TEXT,
                        "https://play.google.com/store/apps/details?id=" + StarAppInstance.instance.packageName
                    )
                    putExtra(Intent.EXTRA_TITLE, getString(R.string.a2))
                }
                // A null chooser title leaves the system's default title in place.
                val chooser = Intent.createChooser(shareIntent, null)
                // Assigning the flags replaces any that are set on the chooser intent with
                // FLAG_ACTIVITY_NEW_TASK alone.
                chooser.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(chooser)
            } catch (e: Exception) {
            }
        }
        binding.btnAbout.setOnClickListener { StarAboutActivity.start(this) }
        binding.btnWeb.setOnClickListener { StarWebActivity.start(this) }
    }

    override fun createBinding(): ActivityMoreBinding {
        return ActivityMoreBinding.inflate(layoutInflater)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, StarMoreActivity::class.java))
        }
    }
}
