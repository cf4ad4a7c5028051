// Stand-in for React Native's DefaultNewArchitectureEntryPoint: the new architecture's flags.
package com.facebook.react.defaults

import com.facebook.react.common.ReleaseLevel

object DefaultNewArchitectureEntryPoint {
    @JvmStatic
    var releaseLevel: ReleaseLevel = ReleaseLevel.STABLE

    @JvmStatic
    var fabricEnabled: Boolean = false
        private set

    @JvmStatic
    fun load() {
        fabricEnabled = true
    }
}
