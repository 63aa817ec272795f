/*
 * An about screen that inflates its view binding, closes itself when the back button is tapped,
 * and opens the web screen from the website button.
 */
package com.star.link.sl.starlinkv.activity

import android.content.Context
import android.content.Intent
import com.star.link.sl.starlinkv.base.StarBaseActivity
import unnamed.ActivityAboutBinding

class StarAboutActivity : StarBaseActivity<ActivityAboutBinding>() {

    companion object {
        fun start(context: Context) {
            val starIntent = Intent(context, StarAboutActivity::class.java)
            context.startActivity(starIntent)
        }
    }

    override fun createBinding(): ActivityAboutBinding {
        return ActivityAboutBinding.inflate(layoutInflater)
    }

    override fun initViews() {
        with(binding) {
            backButton.setOnClickListener {
                finish()
            }

            websiteButton.setOnClickListener {
                // The qualified this is needed because a plain this inside with(binding) refers to
                // the binding, not to the activity.
                StarWebActivity.start(this@StarAboutActivity)
            }
        }
    }
}
