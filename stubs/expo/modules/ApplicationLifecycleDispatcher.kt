// Stand-in for Expo's ApplicationLifecycleDispatcher: hands the application's start and
// configuration changes to the lifecycle listeners of the packages in ExpoModulesPackageList.
package expo.modules

import android.app.Application
import android.content.res.Configuration
import expo.modules.core.interfaces.ApplicationLifecycleListener

object ApplicationLifecycleDispatcher {
    private var listeners: List<ApplicationLifecycleListener>? = null

    private fun getListeners(application: Application): List<ApplicationLifecycleListener> =
        listeners ?: ExpoModulesPackageList.getPackageList()
            .flatMap { it.createApplicationLifecycleListeners(application) }
            .also { listeners = it }

    @JvmStatic
    fun onApplicationCreate(application: Application) {
        getListeners(application).forEach { it.onCreate(application) }
    }

    @JvmStatic
    fun onConfigurationChanged(application: Application, newConfig: Configuration) {
        getListeners(application).forEach { it.onConfigurationChanged(newConfig) }
    }
}
