/*
 * Function object that sets the reconnect live message to true when invoked.
 */
package com.star.link.sl.starlinkv.activity

import com.star.link.sl.starlinkv.livemsg.StarLiveMsg

internal object ReConnectLiveMsgAction : () -> Unit {
    override fun invoke() {
        StarLiveMsg.msg_ReConnect.value = true
    }
}
