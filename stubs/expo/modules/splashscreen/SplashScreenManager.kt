// Stand-in for expo-splash-screen's SplashScreenManager: no splash is drawn here; it keeps the
// activity it was registered on.
package expo.modules.splashscreen

import android.app.Activity
import java.lang.ref.WeakReference

object SplashScreenManager {
    private var activity = WeakReference<Activity>(null)

    val registeredActivity: Activity?
        get() = activity.get()

    fun registerOnActivity(activity: Activity) {
        this.activity = WeakReference(activity)
    }
}
