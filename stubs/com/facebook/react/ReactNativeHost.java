// Stand-in for React Native's ReactNativeHost: the settings an app gives its React instance.
package com.facebook.react;

import android.app.Application;
import java.util.List;

public abstract class ReactNativeHost {
  private final Application mApplication;

  protected ReactNativeHost(Application application) {
    mApplication = application;
  }

  public Application getApplication() {
    return mApplication;
  }

  public abstract boolean getUseDeveloperSupport();

  public String getJSMainModuleName() {
    return "index.android";
  }

  public abstract List<ReactPackage> getPackages();
}
