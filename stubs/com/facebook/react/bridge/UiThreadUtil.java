// Stand-in for React Native's UiThreadUtil: runs work on the main Looper.
package com.facebook.react.bridge;

import android.os.Handler;
import android.os.Looper;

public class UiThreadUtil {
  private static Handler sMainHandler;

  private static synchronized Handler getMainHandler() {
    // Remakes the Handler whenever the main Looper changes, while React Native's makes it once.
    if (sMainHandler == null || sMainHandler.getLooper() != Looper.getMainLooper()) {
      sMainHandler = new Handler(Looper.getMainLooper());
    }
    return sMainHandler;
  }

  public static void runOnUiThread(Runnable runnable) {
    runOnUiThread(runnable, 0);
  }

  public static void runOnUiThread(Runnable runnable, long delayInMs) {
    getMainHandler().postDelayed(runnable, delayInMs);
  }

  public static void removeOnUiThread(Runnable runnable) {
    getMainHandler().removeCallbacks(runnable);
  }
}
