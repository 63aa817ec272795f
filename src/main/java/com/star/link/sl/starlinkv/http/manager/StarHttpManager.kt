/*
 * Wraps the app's Retrofit calls for prices, server credentials, product settings, node lists,
 * location, ad configuration and log upload. Each fetch checks that the response code is the
 * string "200" and writes the payload into the shared cache objects ServerCache, ProductCache,
 * NodeCache, NodeListCache and AdConfig. Results and failures reach callers through callbacks
 * rather than return values. The server fetch reads the node id that the node fetch stores, so a
 * node id must exist before server credentials can be requested; the node fetch refreshes product
 * settings before it requests nodes.
 */
package com.star.link.sl.starlinkv.http.manager

import android.os.Build
import android.util.Log
import com.star.link.sl.starlinkv.base.StarAppInstance
import com.star.link.sl.starlinkv.data.Local
import com.star.link.sl.starlinkv.http.retrofit.StarRetrofit
import com.star.link.sl.starlinkv.starenum.StarServerDecodeEnum
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import unnamed.AdConfig
import unnamed.InstallReferrer
import unnamed.NetworkUtils
import unnamed.NodeCache
import unnamed.NodeListCache
import unnamed.ProductCache
import unnamed.ReferrerStore
import unnamed.ServerCache
import unnamed.ServerCallback

/**
 * Holds no fields of its own; every persistent result lives in the cache objects, so callers read
 * state from those after the callbacks fire.
 */
object StarHttpManager {

    /**
     * Fire-and-forget report of one ad revenue event. The coroutine is launched in GlobalScope, so
     * it is not tied to any screen's lifetime, and any exception is only logged under the starHttp
     * tag instead of reaching the caller. A missing local IP is sent as an empty string.
     */
    fun fetchServerPrice(adFormat: String, adUnitId: String, currencyCode: String, precisionType: String, valueMicros: String) {
        GlobalScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, e -> Log.d("starHttp", "fetchServerPrice-Exception:" + e.message) }) {
            val starHttpBean = StarRetrofit.starHttpI.getPrice(
                currencyCode,
                ServerCache.getLocalIp() ?: "",
                "43711665",
                NetworkUtils.getDeviceId(false, StarAppInstance.instance),
                "starlink",
                adUnitId,
                "1.3",
                "starl",
                Build.MODEL,
                NetworkUtils.getCountryCode(true),
                adFormat,
                valueMicros,
                Build.BRAND,
                precisionType,
                Build.DEVICE
            )
            "fetchServerPrice:$starHttpBean"
        }
    }

    /**
     * Delivers the server protocol and client info through serverDecodeListener, and every
     * callback here is guarded so it fires only while isEnabled() returns false. A 200 response
     * with null data stores nothing and fires no callback.
     */
    suspend fun fetchServerServer(isForce: Boolean,serverDecodeListener: ServerCallback) {
        withContext(Dispatchers.IO) {
            try {
                val nodeId=NodeCache.getNodeId()
                // With no stored node id there is nothing to request; the link error is reported
                // only when a network is connected, otherwise the method returns silently.
                if(nodeId.isNullOrBlank()){
                    if(NetworkUtils.isNetworkConnected(false) && !serverDecodeListener.isEnabled()){
                        serverDecodeListener.onServerResponse(null, null, StarServerDecodeEnum.STAR_LINKERROR)
                    }
                    return@withContext
                }
                val starHttpBean = StarRetrofit.starHttpI.getServer(
                    NetworkUtils.getCountryCode(true),
                    "43711665",
                    NetworkUtils.getCountryCode(false),
                    NetworkUtils.getDeviceId(false, StarAppInstance.instance),
                    nodeId,
                    0,
                )
                "fetchServerServer:$starHttpBean"
                if (starHttpBean != null) {
                    if (starHttpBean.code == "200") {
                        starHttpBean.data?.let { serverData ->
                            ServerCache.setServerId(serverData.serverId)
                            ServerCache.setServerProtocol(serverData.protocol)
                            ServerCache.setClientInfo(serverData.clientInfo)
                            // Takes the second space-separated token of the fourth line; e.g.
                            // client info "a\nb\nc\nname X" yields "X". With fewer than four lines
                            // or no space in that line, split throws, the catch reports
                            // STAR_JSONERROR, and the three values above stay stored.
                            ServerCache.setClientName(serverData.clientInfo.split("\n")[3].split(" ")[1])
                            // Even with fresh data, success is reported only when this network
                            // check passes; otherwise the data stays cached but the listener gets
                            // STAR_JSONERROR.
                            if(NetworkUtils.isNetworkConnected(true)){
                                if(!serverDecodeListener.isEnabled()){
                                    serverDecodeListener.onServerResponse(serverData.protocol, serverData.clientInfo, StarServerDecodeEnum.STAR_SUCCESS)
                                }
                            }else{
                                if(!serverDecodeListener.isEnabled()){
                                    serverDecodeListener.onServerResponse(null, null, StarServerDecodeEnum.STAR_JSONERROR)
                                }
                            }
                        }
                    } else {
                        if(!serverDecodeListener.isEnabled()){
                            serverDecodeListener.onServerResponse(null, null, StarServerDecodeEnum.STAR_JSONERROR)
                        }
                    }
                } else {
                    val localServerId = ServerCache.getServerId()
                    val localClientInfo = ServerCache.getClientInfo()
                    // A null response falls back to the previously cached client info and
                    // protocol; e.g. after an earlier successful fetch, a failed call still
                    // reports STAR_SUCCESS when a network is connected.
                    if (localClientInfo != null && NetworkUtils.isNetworkConnected(false)) {
                        if(!serverDecodeListener.isEnabled()){
                            serverDecodeListener.onServerResponse(ServerCache.getServerProtocol(), localClientInfo, StarServerDecodeEnum.STAR_SUCCESS)
                        }
                    }else{
                        if(!serverDecodeListener.isEnabled()){
                            serverDecodeListener.onServerResponse(null, null, StarServerDecodeEnum.STAR_JSONERROR)
                        }
                    }
                }
            } catch (e: Exception) {
                "fetchServerServer-Exception:"
                e.printStackTrace()
                // Any exception, including one from parsing the client name, ends as
                // STAR_JSONERROR.
                if(!serverDecodeListener.isEnabled()){
                    serverDecodeListener.onServerResponse(null, null, StarServerDecodeEnum.STAR_JSONERROR)
                }
            }
        }
    }

    /**
     * Refreshes product settings and hands the version limit list, possibly empty, to the callback
     * on every path: cached, fresh, missing data or exception.
     */
    suspend fun fetchServerProduct(forcedUpdate: Boolean, productVersionLimitBack: ((String) -> Unit)?) {
        withContext(Dispatchers.IO) {
            try {
                val currentTime = System.currentTimeMillis()
                // the cached product config is reused for six minutes
                if (currentTime - ProductCache.getLastFetchTime() <= 360000L) {
                    // E.g. a last fetch 300000 ms ago is inside the 360000 ms window, so the
                    // cached list is returned without a request; a last-fetch time in the future
                    // also passes because the difference is negative.
                    productVersionLimitBack?.invoke(ProductCache.getVersionCodeLimitList() ?: "")
                    return@withContext
                }
                val starHttpBean = StarRetrofit.starHttpI.getProduct(
                    NetworkUtils.getCountryCode(false),
                    NetworkUtils.getDeviceId(false, StarAppInstance.instance),
                    "43711665",
                    NetworkUtils.getCountryCode(true)
                )
                "fetchServerProduct:$starHttpBean"
                if (starHttpBean != null && starHttpBean.code == "200" && starHttpBean.data != null) {
                    starHttpBean.data.let { productData ->
                        ProductCache.setDisableCountries(productData.disableCountries)
                        ProductCache.setDeviceWhiteList(productData.deviceWhiteList ?: "")
                        // Any non-zero localProxy value is stored as enabled.
                        ProductCache.setLocalProxy(productData.localProxy != 0)
                        ProductCache.setAutoDisconnectTime(productData.autoDisconnectMinute)
                        ProductCache.setBannerRefreshTime(productData.bannerRefreshTime)
                        val versionCodeLimitList=productData.versionCodeLimitList ?: ""
                        ProductCache.setVersionCodeLimitList(versionCodeLimitList)
                        // The timestamp is written only after a complete 200 response, so a failed
                        // fetch does not start the six-minute window and the next call retries.
                        ProductCache.setLastFetchTime(System.currentTimeMillis())
                        productVersionLimitBack?.invoke(versionCodeLimitList)
                    }
                }else{
                    // A non-200 response or missing data keeps the earlier cached settings and
                    // reports the cached list.
                    productVersionLimitBack?.invoke(ProductCache.getVersionCodeLimitList() ?: "")
                }
            } catch (e: Exception) {
                "fetchServerProduct-Exception:"
                e.printStackTrace()
                productVersionLimitBack?.invoke(ProductCache.getVersionCodeLimitList() ?: "")
            }
        }
    }


    /**
     * Refreshes product settings, then the node list, and chooses the current node.
     * fetchNodeOver(true) only means no exception escaped; it is also sent when the response is
     * not 200 or the list is empty, leaving the node caches unchanged.
     */
    suspend fun fetchServerNode(forcedUpdate: Boolean, fetchNodeOver: ((Boolean) -> Unit)?, fetchProductOver: ((String) -> Unit)?) {
        withContext(Dispatchers.IO) {
            try {
                // Its own exceptions are caught inside fetchServerProduct, and it may answer from
                // its six-minute cache.
                fetchServerProduct(true, fetchProductOver)
                val starHttpBean = StarRetrofit.starHttpI.getNode(
                    NetworkUtils.getCountryCode(false),
                    NetworkUtils.getDeviceId(true, StarAppInstance.instance),
                    "43711665"
                )

                "fetchServerNode:$starHttpBean"
                if (starHttpBean != null && starHttpBean.code == "200") {
                    starHttpBean.data?.let { nodeList ->
                        if (nodeList.isNotEmpty()) {
                            NodeListCache.saveNodes(nodeList)
                            val localNodeId = NodeCache.getNodeId()
                            // Keeps the stored node if it is still listed, otherwise falls back to
                            // the first node; e.g. stored id "b" with ids [a, b, c] gives index 1,
                            // stored id "z" gives index 0. If ids repeat, the last match wins.
                            var index = 0
                            for (i in nodeList.indices) {
                                if (nodeList[i].id == localNodeId) {
                                    index = i
                                }
                            }
                            NodeCache.setNodeId(nodeList[index].id)
                            NodeCache.setNodeIp(nodeList[index].nodeIp)
                            NodeCache.setNodeEnSimpleName(nodeList[index].enSimpleName)
                            // A missing nodeNames or English name is stored as an empty string.
                            NodeCache.setNodeEnName(nodeList[index].nodeNames?.en ?: "")
                        }
                    }
                }
                fetchNodeOver?.invoke(true)
            } catch (e: java.lang.Exception) {
                // Caches written earlier in this call remain after a failure.
                fetchNodeOver?.invoke(false)
                e.printStackTrace()
                Log.d("starHttp", "fetchServerNode-Exception:" + Unit)
            }
        }
    }

    /**
     * Passes location data to fetchSuccess only on a 200 response with data; every failure is just
     * logged and the callback never runs. The callback is invoked inside
     * withContext(Dispatchers.IO), so it runs off the main thread.
     */
    suspend fun fetchServerLocation(isForce: Boolean, localForIp: String, fetchSuccess: (Local) -> Unit) {
        withContext(Dispatchers.IO) {
            try {
                val starHttpBean = StarRetrofit.starHttpI.getLocation(
                    NetworkUtils.getCountryCode(true),
                    NetworkUtils.getDeviceId(true, StarAppInstance.instance),
                    localForIp
                )
                "fetchServerLocation:$starHttpBean"
                if (starHttpBean != null && starHttpBean.code == "200" && starHttpBean.data != null) {
                    fetchSuccess(starHttpBean.data)
                }else{
                    Log.d("starHttp", "fetchServerLocation-Error")
                }
            } catch (e: java.lang.Exception) {
                Log.d("starHttp", "fetchServerLocation-Exception:"+e.message)
            }
        }
    }

    /**
     * Refreshes per-position ad settings and calls fetchOver on every path, including the cached
     * case and exceptions.
     */
    suspend fun fetchServerAd(isForce: Boolean, fetchOver: (() -> Unit)?) {
        withContext(Dispatchers.IO) {
            try {
                // the ad config is refetched at most every 58 minutes
                if(Math.abs(System.currentTimeMillis()-AdConfig.getLastFetchTime())<= 3480000L){
                    fetchOver?.invoke()
                    return@withContext
                }
                // This default is used unless a stored or fetched non-blank referrer replaces it.
                var referResult = "43711665_natural"
                if (ReferrerStore.getInstallReferrer().isNullOrBlank()) {
                    // The callback overwrites referResult with any non-blank referrer it receives;
                    // the request below sends whatever value referResult holds when it is read.
                    InstallReferrer.fetchReferrer(StarAppInstance.instance) {
                        if (it.isNotBlank()) referResult = it
                    }
                } else {
                    // The elvis covers the store returning null on this second read.
                    referResult = ReferrerStore.getInstallReferrer() ?: "43711665_natural"
                }
                "referResult:$referResult"
                val starHttpBean = StarRetrofit.starHttpI.getAd(
                    referResult,
                    "43711665",
                    NetworkUtils.getDeviceId(true, StarAppInstance.instance),
                    NetworkUtils.getCountryCode(true),
                    0
                )
                "fetchServerAd:$starHttpBean"
                if (starHttpBean != null && starHttpBean.code == "200" && starHttpBean.data != null) {
                    starHttpBean.data.forEach { adData ->
                        AdConfig.setAdId(adData.adsPosition, adData.adsId)
                        AdConfig.setMaxShowNum(adData.adsPosition, adData.maxShowNum)
                        AdConfig.setMaxClickNum(adData.adsPosition, adData.maxClickNum)
                        AdConfig.setAdButtonStatus(adData.adsPosition, adData.adButtonStatus)
                        // Only an isShow value of exactly 1 is stored as true.
                        AdConfig.setShow(adData.adsPosition, adData.isShow == 1)

                    }
                    // Only a complete 200 response stamps the time, so failed fetches are retried
                    // on the next call.
                    AdConfig.setLastFetchTime(System.currentTimeMillis())
                }
                fetchOver?.invoke()
            } catch (e: Exception) {
                "fetchServerAd-Exception:" + e.message
                fetchOver?.invoke()
            }
        }
    }

    /**
     * Uploads logJson as a UTF-8 JSON body. With no withContext here, the call runs on the
     * caller's dispatcher, and fetchOver fires only for a 200 response.
     */
    suspend fun fetchServerLog(isForce: Boolean, logJson: JSONObject, fetchOver: (() -> Unit)?){
        try {
            val starHttpBean = StarRetrofit.starHttpI.uploadLog(logJson.toString().toRequestBody("application/json;charset=utf-8".toMediaTypeOrNull()))
            "fetchServerLog:$starHttpBean"
            if (starHttpBean != null && starHttpBean.code == "200") {
                fetchOver?.invoke()
            }
        } catch (e: java.lang.Exception) {
            "fetchServerLog-Exception:"
            // Exceptions are printed and swallowed, so a caller waiting on fetchOver gets no
            // signal.
            e.printStackTrace()
        }
    }

}
