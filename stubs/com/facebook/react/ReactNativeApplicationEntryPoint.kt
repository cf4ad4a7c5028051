// Stand-in for React Native's entry point: no native libraries load here; it only turns on the new
// architecture's flags as the real one does.
package com.facebook.react

import android.content.Context
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint

object ReactNativeApplicationEntryPoint {
    var isLoaded = false
        private set

    @JvmStatic
    fun loadReactNative(context: Context) {
        DefaultNewArchitectureEntryPoint.load()
        isLoaded = true
    }
}
