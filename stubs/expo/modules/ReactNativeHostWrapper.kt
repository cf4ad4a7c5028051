// Stand-in for Expo's ReactNativeHostWrapper: hands every setting on to the wrapped host.
package expo.modules

import android.app.Application
import android.content.Context
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage

class ReactNativeHostWrapper(
    application: Application,
    val host: ReactNativeHost,
) : ReactNativeHost(application) {
    override fun getUseDeveloperSupport(): Boolean = host.useDeveloperSupport

    override fun getJSMainModuleName(): String = host.jsMainModuleName

    override fun getPackages(): List<ReactPackage> = host.packages

    companion object {
        /**
         * Ignores both arguments and gives an empty ReactHost, while Expo's builds a working host
         * from them.
         */
        @JvmStatic
        fun createReactHost(context: Context, reactNativeHost: ReactNativeHost): ReactHost =
            object : ReactHost {}
    }
}
