/*
 * Hosts the React Native component named "main" in an Android activity. The splash screen is
 * registered before the superclass starts. The delegate is a DefaultReactActivityDelegate with the
 * fabricEnabled flag, wrapped in a ReactActivityDelegateWrapper.
 */
package com.lorlevex.picaaland

import android.os.Build
import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled
import com.facebook.react.defaults.DefaultReactActivityDelegate
import expo.modules.ReactActivityDelegateWrapper
import expo.modules.splashscreen.SplashScreenManager

class MainActivity : ReactActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    // Runs before super.onCreate so the splash screen is set up before the React activity.
    SplashScreenManager.registerOnActivity(this)
    // Saved instance state is deliberately not restored
    super.onCreate(null)
  }

  override fun getMainComponentName(): String = "main"

  override fun invokeDefaultOnBackPressed() {
    // On Android 11 and lower, send the task to the back instead of finishing it
    if (Build.VERSION.SDK_INT <= 30) {
      // moveTaskToBack returns false if the task could not be moved, and only then does the
      // default back handling run.
      if (!moveTaskToBack(false)) {
        super.invokeDefaultOnBackPressed()
      }
    } else {
      super.invokeDefaultOnBackPressed()
    }
  }

  override fun createReactActivityDelegate(): ReactActivityDelegate {
    return ReactActivityDelegateWrapper(
      this,
      true,
      object : DefaultReactActivityDelegate(this, mainComponentName, fabricEnabled) {},
    )
  }
}
