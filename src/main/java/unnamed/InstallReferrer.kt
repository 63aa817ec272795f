/*
 * Asks the Play install referrer service for the referrer string, stores it in ReferrerStore when
 * it is non-empty, and passes it to the callback. Any failure, whether a bad response code, an
 * exception while reading, or startConnection throwing, delivers an empty string instead.
 */
package unnamed

import android.content.Context
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener

object InstallReferrer {
    fun fetchReferrer(context: Context, cb: (String) -> Unit) {
        val client = InstallReferrerClient.newBuilder(context).build()
        try {
            client.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    val referrer = try {
                        if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) client.installReferrer.installReferrer ?: "" else ""
                    } catch (e: Exception) {
                        ""
                    } finally {
                        // Ends the connection whether or not reading succeeded, and before the
                        // callback runs.
                        client.endConnection()
                    }
                    if (referrer.isNotEmpty()) ReferrerStore.setInstallReferrer(referrer)
                    cb(referrer)
                }

                // A disconnect passes nothing to cb; the callback runs only from setup-finished or
                // from the startConnection failure path.
                override fun onInstallReferrerServiceDisconnected() {}
            })
        } catch (e: Exception) {
            client.endConnection()
            cb("")
        }
    }
}
