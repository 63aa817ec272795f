/*
 * Asks the user to accept or decline a policy and posts the answer as a Boolean on the
 * LiveEventBus channel "StarPolicyStatues", then closes. Accepting writes PolicyStore.isAccepted =
 * true before posting true. Declining and system back post false and leave PolicyStore unchanged.
 */
package com.star.link.sl.starlinkv.activity

import android.content.Context
import android.content.Intent
import com.jeremyliao.liveeventbus.LiveEventBus
import com.star.link.sl.starlinkv.base.StarBaseActivity
import unnamed.ActivityPolicyBinding
import unnamed.PolicyStore

class StarPolicyActivity : StarBaseActivity<ActivityPolicyBinding>() {
    override fun initViews() {
        try {
            binding.btnDecline.setOnClickListener {
                LiveEventBus.get("StarPolicyStatues", Boolean::class.java).post(false)
                finish()
            }
            binding.btnAccept.setOnClickListener {
                // The stored flag is set before the event is posted, so it already holds true when
                // the post happens.
                PolicyStore.isAccepted = true
                LiveEventBus.get("StarPolicyStatues", Boolean::class.java).post(true)
                finish()
            }
        } catch (e: Exception) {
        }
    }

    override fun createBinding(): ActivityPolicyBinding {
        return ActivityPolicyBinding.inflate(layoutInflater)
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, StarPolicyActivity::class.java))
        }
    }

    override fun onBackPressed() {
        // Posting false before super finishes the activity makes system back count as a decline.
        LiveEventBus.get("StarPolicyStatues", Boolean::class.java).post(false)
        super.onBackPressed()
    }
}
