/*
 * Function object that sets the reset live message to true.
 */
package com.star.link.sl.starlinkv.activity

import com.star.link.sl.starlinkv.livemsg.StarLiveMsg

internal object ResetLiveMsgAction : () -> Unit {
    override fun invoke() {
        StarLiveMsg.msg_Reset.value = true
    }
}
