// Stand-in for React Native's ReactActivityDelegate: loading the app puts a plain root view, tagged
// with the main component's name, where the React root would render.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactActivityDelegate {
  private final Activity mActivity;
  private final String mMainComponentName;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    mActivity = activity;
    mMainComponentName = mainComponentName;
  }

  public String getMainComponentName() {
    return mMainComponentName;
  }

  public void onCreate(Bundle savedInstanceState) {
    String name = getMainComponentName();
    if (name != null) {
      loadApp(name);
    }
  }

  protected void loadApp(String appKey) {
    FrameLayout rootView = new FrameLayout(mActivity);
    rootView.setTag(appKey);
    mActivity.setContentView(rootView);
  }

  /** No JavaScript handles the press here, so the activity's default path takes it. */
  public boolean onBackPressed() {
    return false;
  }
}
