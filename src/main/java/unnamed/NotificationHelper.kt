/*
 * Builds and posts a status notification that opens the launch activity and whose title follows
 * AppState's connection status. On Android 8 and later, createNotificationChannel must run before
 * posting, because the builders use the same channel id. showNotification posts under a fixed id,
 * so each call replaces the previous notification.
 */
package unnamed

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import com.star.link.sl.starlinkv.R
import com.star.link.sl.starlinkv.activity.StarLaunchActivity
import com.star.link.sl.starlinkv.starenum.StarConnStatusEnum

object NotificationHelper {
    fun showNotification(
        flag: Boolean,
        context: Context,
        desc: String?
    ) {
        // Errors while building or posting are swallowed: nothing is shown and the caller is not
        // told.
        try {
            val notification = buildNotification(false, context, desc)
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify(673073, notification)
        } catch (e: Exception) {}
    }

    fun createNotificationChannel(flag: Boolean, context: Context) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Minimum importance, no sound, badge or lights, and hiding on the lock screen
                // keep this channel unobtrusive.
                val channel = NotificationChannel(
                    "COM.STARLINK.HELP",
                    context.getString(R.string.a2),
                    NotificationManager.IMPORTANCE_MIN
                )
                channel.setSound(null, null)
                channel.setShowBadge(false)
                channel.enableLights(false)
                channel.lockscreenVisibility = Notification.VISIBILITY_SECRET
                val notificationManager = context.getSystemService(NotificationManager::class.java)
                notificationManager.createNotificationChannel(channel)
            }
        } catch (e: Exception) {}
    }

    fun buildNotification(flag: Boolean, context: Context, desc: String?): Notification {
        val launchIntent = Intent(context, StarLaunchActivity::class.java)

        // FLAG_IMMUTABLE exists only from API 23, so older versions pass no flags.
        val launchPendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE)
        } else {
            PendingIntent.getActivity(context, 0, launchIntent, 0)
        }

        // Any status other than these three gets the same default text used as the channel name.
        var resolvedDesc = when {
            AppState.connStatus() == StarConnStatusEnum.CONNECTED -> context.getString(R.string.i5)
            AppState.connStatus() == StarConnStatusEnum.CONNECTING -> context.getString(R.string.i6)
            AppState.connStatus() == StarConnStatusEnum.DISCONNECTED -> context.getString(R.string.j1)
            else -> context.getString(R.string.a2)
        }
        // A null or blank desc replaces the title with the default text whatever the status, and
        // the content text is then empty.
        if (desc.isNullOrBlank()) resolvedDesc = context.getString(R.string.a2)

        val notification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val builder = Notification.Builder(context, "COM.STARLINK.HELP")
            builder.setContentTitle(resolvedDesc)
                .setContentText(desc)
                .setSmallIcon(R.mipmap.d)
                .setContentIntent(launchPendingIntent)
            builder.build()
        } else {
            // Below Android 8 the compat builder ignores the channel id.
            val builder = NotificationCompat.Builder(context, "COM.STARLINK.HELP")
            builder.setContentTitle(resolvedDesc)
                .setContentText(desc)
                .setSmallIcon(R.mipmap.d)
                .setContentIntent(launchPendingIntent)
            builder.build()
        }

        return notification
    }
}
