// Stand-in for the PackageList that React Native's autolinking writes. No React package is linked
// here: Expo's modules reach their host through expo.modules.ExpoModulesPackageList.
package com.facebook.react;

import java.util.ArrayList;

public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>();
  }
}
