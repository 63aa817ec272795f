/*
 * Sends a connection status to the server as a log entry, together with the current HybridCounter
 * and ServerCounter counts, without blocking the caller.
 */
package com.star.link.sl.starlinkv.http.manager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import unnamed.HybridCounter
import unnamed.ServerCounter

object StarTrackManager {

    /**
     * 追踪VPN连接的状态
     *
     */
    fun trackConnectStatus(connectStatus: String) {
        // GlobalScope ties the job to no lifecycle, so the report still runs on the IO pool after
        // the caller is gone.
        GlobalScope.launch(Dispatchers.IO) {
            val map = HashMap<String, String>()
            map["condition"] = connectStatus
            map["hybridNum"] = HybridCounter.count().toString()
            map["serverNum"] = ServerCounter.count().toString()
            val param = JSONObject(map)
            StarHttpManager.fetchServerLog(false, param, null)
        }
    }
}
