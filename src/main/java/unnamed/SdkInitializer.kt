/*
 * Activates Facebook app events for the given application.
 */
package unnamed

import android.app.Application
import com.facebook.appevents.AppEventsLogger

object SdkInitializer {
    fun init(application: Application) = AppEventsLogger.activateApp(application)
}
