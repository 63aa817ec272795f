/*
 * Starts and stops an OpenVPN-based connection. run registers a ServerDecodeListener in the
 * caller's list and asks StarHttpManager for server data. The listener hands the returned config
 * text to connectVpn, which either opens the system VPN consent screen or binds the service, saves
 * the parsed profile under PROFILE_NAME and launches the VPN through startDefaultVpn and
 * startVpnInternal. The stop paths flag ConnectState as stopping, broadcast a stop intent and
 * cancel the home screen's timeout timer. With a bound service they stop through it and delete the
 * saved profile; without one they stop the VPN directly and update the notification. Each method
 * of the object catches any Exception and returns quietly.
 */
package com.star.link.sl.starlinkv.connect

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.net.VpnService
import android.os.RemoteException
import com.star.link.sl.starlinkv.R
import com.star.link.sl.starlinkv.ad.StarAdReportHelper
import com.star.link.sl.starlinkv.activity.StarHomeActivity
import com.star.link.sl.starlinkv.base.StarAppInstance
import com.star.link.sl.starlinkv.http.manager.StarHttpManager
import com.star.link.sl.starlinkv.livemsg.StarLiveMsg
import com.star.link.sl.starlinkv.starenum.StarConnStatusEnum
import com.star.link.sl.starlinkv.starenum.StarServerDecodeEnum
import de.blinkt.openvpn.core.IOpenVPNServiceInternal
import de.blinkt.openvpn.core.StarConfigParser
import de.blinkt.openvpn.core.StarOpenVPNVpnService
import de.blinkt.openvpn.core.StarProfileManager
import de.blinkt.openvpn.core.StarVPNLaunch
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.io.InputStreamReader
import java.io.StringReader
import java.nio.charset.StandardCharsets
import java.util.ArrayList
import kotlinx.coroutines.withContext
import unnamed.AppDispatchers
import unnamed.ConnectState
import unnamed.NotificationHelper
import unnamed.RequestCodes
import unnamed.ServerAddressHolder
import unnamed.ServerCallback
import unnamed.StringUtils

object StarConnectVManager {

    // The one saved profile's name: connectVpn saves it, and the stop paths remove it by it.
    private const val PROFILE_NAME = "OPEVPN"

    suspend fun run(
        activity: Activity,
        city: String?,
        reportPager: Boolean,
        proxyService: IOpenVPNServiceInternal?,
        proxyConnection: ServiceConnection,
        starServerDecodeListeners: java.util.ArrayList<ServerCallback>,
        isReport: Boolean = false
    ) {
        try {
            // Resetting and registering run on the io dispatcher, and the fetch is switched to the
            // default dispatcher; the server result reaches this code only through the listener's
            // onServerResponse.
            withContext(AppDispatchers.ioDispatcher()) {
                //清空后台连接时长
                ConnectState.setConnectTimeout(0L)
                ConnectState.setConnectDuration("00:00:00")

                val decodeFileListener = ServerDecodeListener(
                    starServerDecodeListeners,
                    reportPager,
                    activity,
                    city,
                    proxyService,
                    proxyConnection
                )
                // The listener is added before the fetch starts, so it is already in the list if a
                // response or a cleanupDecodeList call arrives first.
                starServerDecodeListeners.add(decodeFileListener)

                withContext(AppDispatchers.defaultDispatcher()) {
                    StarHttpManager.fetchServerServer(false, decodeFileListener)
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Callback for one fetch: it holds the activity, city, service handles and reporting flag that
     * run was given, so a response can go straight to connectVpn, plus the shared list it must
     * leave when answered.
     */
    private class ServerDecodeListener(
        private val list: java.util.ArrayList<ServerCallback>,
        private val reportPager: Boolean,
        private val activity: Activity,
        private val city: String?,
        private val proxyService: IOpenVPNServiceInternal?,
        private val proxyConnection: ServiceConnection
    ) : ServerCallback {

        /**
         * Written only by setBusy and read back by isEnabled; cleanupDecodeList sets it to true on
         * each listener before clearing the list.
         */
        private var finished = false

        override fun setBusy(busy: Boolean) {
            this.finished = busy
        }

        override fun isEnabled(): Boolean {
            return finished
        }

        override fun onServerResponse(
            protocol: Int?,
            fileString: String?,
            status: StarServerDecodeEnum
        ) {
            // The listener removes itself first; the contains check covers the case where it is
            // already gone, for example after cleanupDecodeList emptied the list.
            if (list.contains(this)) {
                list.remove(this)
            }

            // A null fileString is stored as an empty string.
            ConnectState.setCurrentIp(fileString ?: "")

            // proxyService is null until the service is bound; connectVpn binds it and starts the
            // VPN without it.
            if (fileString != null) {
                StarConnectVManager.connectVpn(
                    activity,
                    city,
                    fileString,
                    proxyService,
                    proxyConnection,
                    false
                )
            }

            // This check runs after the connectVpn call, so a non-null fileString is still passed
            // on even when the status is the busy error; the report dialog and DISCONNECTED status
            // follow only when reportPager is true.
            if (reportPager && status === StarServerDecodeEnum.STAR_BUSYERROR) {
                StarAdReportHelper.showReportNo(activity)
                ConnectState.setStatus(StarConnStatusEnum.DISCONNECTED)
            }

        }
    }


    /**
     * Null or blank text does nothing. Otherwise the application instance is used as context
     * instead of an Activity, and the username and password are empty.
     */
    fun startDefaultVpn(file: String?, isAutoVpn: Boolean = false) {
        try {
            if (file != null && !StringUtils.isBlank(file)) {
                startVpnInternal(
                    StarAppInstance.instance,
                    file,
                    "",
                    "",
                    true
                )
            }
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Parses the config text into a profile and validates it. Any check result other than
     * R.string.iu throws a RemoteException with the check's message, which the catch below
     * absorbs, so nothing is started. A valid profile gets the name VPN, the given credentials and
     * this package as creator. It is then stored as the temporary profile and launched.
     */
    private fun startVpnInternal(
        context: Context, config: String, username: String,
        password: String, isAutoVpn: Boolean
    ) {
        try {
            val settings = StarConfigParser()
            settings.parseConfig(StringReader(config))
            val sp = settings.convertProfile()
            if (sp.checkProfile(context) != R.string.iu) {
                throw RemoteException(context.getString(sp.checkProfile(context)))
            }
            sp.name = "VPN"
            sp.username = username
            sp.password = password
            sp.profileCreator = context.packageName
            StarProfileManager.setTemporaryProfile(context, sp)
            StarVPNLaunch.startOpenVpn(sp, context)

        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * A blank config leads to a teardown instead of a connection. VpnService.prepare returns null
     * once the user has granted VPN permission, and only then is the service bound and started. A
     * non-null intent opens the consent screen, and this call ends without connecting.
     */
    private fun connectVpn(
        activity: Activity,
        city: String?,
        config: String,
        proxyService: IOpenVPNServiceInternal?,
        proxyConnection: ServiceConnection,
        isAutoVpn: Boolean
    ) {
        try {
            if (StringUtils.isBlank(config)) {
                disconnectVpn(city, proxyService, false)
                return
            }
            var intent: Intent?
            intent =
                VpnService.prepare(StarAppInstance.instance)
            if (intent == null) {
                intent = Intent(activity, StarOpenVPNVpnService::class.java)
                intent.action = "de.blinkt.openvpn.START_SERVICE"
                // The binder from BIND_AUTO_CREATE is delivered to proxyConnection, not returned
                // here, so proxyService stays whatever the caller already held.
                activity.bindService(
                    intent,
                    proxyConnection,
                    Context.BIND_AUTO_CREATE
                )


                val path = config
                // The config string is turned into UTF-8 bytes and read back through a
                // BufferedReader, so the parser reads it as it would read a file.
                val fis: InputStream = ByteArrayInputStream(path.toByteArray(StandardCharsets.UTF_8))
                val isr = InputStreamReader(fis, StandardCharsets.UTF_8)
                val reader = BufferedReader(isr)
                val cp = StarConfigParser()
                cp.parseConfig(reader)
                val p_config = cp.convertProfile()
                p_config.name = PROFILE_NAME
                // Credentials are cleared, local LAN access is turned off and
                // allowedAppsVpnAreDisallowed is set on this saved copy only.
                p_config.username = null
                p_config.password = null
                p_config.allowLocalLAN = false
                p_config.allowedAppsVpnAreDisallowed = true
                // The first connection's server name becomes the recorded server IP. A config that
                // parses to no connection makes this index throw; the catch then ends the call
                // before anything is saved or started.
                val ip1 = p_config.connections[0].serverName
                ServerAddressHolder.setServerIp(ip1)
                val pl = StarProfileManager.getInstance(StarAppInstance.instance)
                pl.cleanProfile()
                pl.addProfile(p_config)
                pl.saveProfileList(StarAppInstance.instance)
                // The profile is read back by name after saving and checked again. A result other
                // than R.string.iu stops the VPN, sets DISCONNECTED and returns before
                // startDefaultVpn.
                val myProfile = pl.getProfileByName(PROFILE_NAME)
                if (myProfile.checkProfile(StarAppInstance.instance) != R.string.iu) {
                    StarOpenVPNVpnService.stopVPN()
                    ConnectState.setStatus(StarConnStatusEnum.DISCONNECTED)
                    return
                }

                // The config goes on as text, not as the saved profile: startDefaultVpn parses it
                // a second time and starts it as a temporary profile named VPN.
                startDefaultVpn(
                    config,
                    false
                )


            } else {
                //go vpn permisson activity
                val requestCode = RequestCodes.requestCode("starlink")
                // The consent result comes back to this activity's result handler under this
                // request code; this method does not retry the connection by itself.
                activity.startActivityForResult(intent, requestCode)

            }
        } catch (e: java.lang.Exception) {
        }
    }

    /**
     * Unlike disconnectVpn, it neither sets nor publishes ConnectState's status. Without a service
     * interface it stops the VPN directly and shows the notification with true. With one it stops
     * through the service and deletes the saved profile.
     */
    fun stopConnection(
        city: String?,
        proxyService: IOpenVPNServiceInternal?,
        auto_connect: Boolean
    ) {
        try {
            ConnectState.isStopping = true
            StarAppInstance.instance.sendBroadcast(Intent("Star_Link_Intent_Value_Conn_Stop"))
            StarProfileManager.setConntectedVpnProfileDisconnected(
                StarAppInstance.instance
            )
            StarHomeActivity.connectTimeOutTimer.cancel()

            // The branch depends only on whether the caller passed a service interface.
            if (proxyService == null) {
                StarOpenVPNVpnService.stopVPN()
                ConnectState.isStopping = true
                StarAppInstance.instance.sendBroadcast(
                    Intent(
                        "Star_Link_Intent_Value_Conn_Stop"
                    )
                )
                NotificationHelper.showNotification(
                    true,
                    StarAppInstance.instance,
                    city
                )
            } else {
                proxyService.stopVPN(true)
                val tmp =
                    StarProfileManager.getInstance(
                        StarAppInstance.instance
                    )
                // The profile saved by connectVpn is looked up by its name before it is removed.
                val myProfile = tmp.getProfileByName(PROFILE_NAME)
                tmp.removeProfile(
                    StarAppInstance.instance,
                    myProfile
                )
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Follows stopConnection's steps, but also sets DISCONNECTED and publishes it to
     * cur_Connect_Status, and shows the notification with false. connectVpn calls it for a blank
     * config, cleanupDecodeList when disconnect is true, and resetConnection on every call.
     */
    fun disconnectVpn(
        city: String?,
        proxyService: IOpenVPNServiceInternal?,
        auto_connect: Boolean
    ) {
        try {

            ConnectState.isStopping = true
            StarAppInstance.instance.sendBroadcast(Intent("Star_Link_Intent_Value_Conn_Stop"))
            StarProfileManager.setConntectedVpnProfileDisconnected(
                StarAppInstance.instance
            )
            // The status is set before it is published, so observers of cur_Connect_Status receive
            // the disconnected value.
            ConnectState.setStatus(StarConnStatusEnum.DISCONNECTED)
            StarLiveMsg.cur_Connect_Status.value = ConnectState.getStatusValue()
            StarHomeActivity.connectTimeOutTimer.cancel()

            if (proxyService == null) {
                StarOpenVPNVpnService.stopVPN()
                ConnectState.setStatus(StarConnStatusEnum.DISCONNECTED)
                ConnectState.isStopping = true
                StarAppInstance.instance.sendBroadcast(
                    Intent(
                        "Star_Link_Intent_Value_Conn_Stop"
                    )
                )
                NotificationHelper.showNotification(
                    false,
                    StarAppInstance.instance,
                    city
                )
            } else {
                // In this branch the notification is left untouched; only the service stop and the
                // profile removal happen.
                proxyService.stopVPN(true)
                val tmp =
                    StarProfileManager.getInstance(
                        StarAppInstance.instance
                    )
                val myProfile = tmp.getProfileByName(PROFILE_NAME)
                tmp.removeProfile(
                    StarAppInstance.instance,
                    myProfile
                )


            }
        } catch (e: Exception) {
        }
    }


    /**
     * Marks every pending listener with setBusy(true) and empties the caller's list. A listener
     * that still answers later finds itself already removed, yet it still passes any config it
     * gets to connectVpn. The timer is cancelled at the end in both branches.
     */
    fun cleanupDecodeList(
        disconnect: Boolean,
        city: String?,
        proxyService: IOpenVPNServiceInternal?,
        fileDecodeList: ArrayList<ServerCallback>,
        auto_connect: Boolean
    ) {
        try {
            for (item in fileDecodeList) {
                item.setBusy(true)
            }
            fileDecodeList.clear()
            // In both branches the current status is published. When disconnect is true, the
            // connection is torn down before publishing.
            if (!disconnect) {
                StarLiveMsg.cur_Connect_Status.setValue(ConnectState.getStatusValue())
            } else {
                disconnectVpn(
                    city,
                    proxyService,
                    true
                )
                StarLiveMsg.cur_Connect_Status.setValue(ConnectState.getStatusValue())
            }

            StarHomeActivity.connectTimeOutTimer.cancel()
        } catch (e: Exception) {
        }
    }


    /**
     * Sets DISCONNECTED, publishes it and broadcasts the stop intent itself, then calls
     * disconnectVpn. That call repeats these steps and performs the actual stop through the
     * service or directly.
     */
    fun resetConnection(city: String?, proxyService: IOpenVPNServiceInternal?, start: Boolean) {
        try {
            ConnectState.setStatus(StarConnStatusEnum.DISCONNECTED)
            ConnectState.isStopping = true
            StarAppInstance.instance.sendBroadcast(Intent("Star_Link_Intent_Value_Conn_Stop"))
            ConnectState.setStatus(StarConnStatusEnum.DISCONNECTED)
            StarLiveMsg.cur_Connect_Status.value = ConnectState.getStatusValue(

            )
            disconnectVpn(city, proxyService, false)
        } catch (e: Exception) {

        }
    }

}
