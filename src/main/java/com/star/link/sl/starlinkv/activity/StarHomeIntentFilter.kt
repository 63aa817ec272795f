/*
 * Function object that builds a new IntentFilter on each call, matching three custom stop actions
 * and the system close-dialogs broadcast.
 */
package com.star.link.sl.starlinkv.activity

import android.content.Intent
import android.content.IntentFilter

internal object StarHomeIntentFilter : () -> IntentFilter {
    override fun invoke(): IntentFilter {
        return IntentFilter().apply {
            addAction("Star_Link_Broadcast_Msg_Stop")
            addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
            addAction("Star_Link_Broadcast_Msg_Stop_All")
            addAction("Star_Link_Broadcast_Msg_Conn_Stp")
        }
    }
}
