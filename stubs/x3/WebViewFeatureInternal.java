// Stand-in for the WebView compatibility glue's feature table (no WebView provider runs here): each
// feature says whether the framework has it at this SDK (c) and whether the provider does (d).
package x3;

import android.os.Build;

public class WebViewFeatureInternal {
  private static final int NOT_IN_FRAMEWORK = Integer.MAX_VALUE;

  /** Force dark. */
  public static final WebViewFeatureInternal T = new WebViewFeatureInternal("FORCE_DARK", Build.VERSION_CODES.Q);
  /** Force-dark strategy. */
  public static final WebViewFeatureInternal U = new WebViewFeatureInternal("FORCE_DARK_STRATEGY", NOT_IN_FRAMEWORK);
  /** Algorithmic darkening. */
  public static final WebViewFeatureInternal t0 = new WebViewFeatureInternal("ALGORITHMIC_DARKENING", NOT_IN_FRAMEWORK);
  /** One adapter kept per WebView. */
  public static final WebViewFeatureInternal s0 = new WebViewFeatureInternal("WEBVIEW_ADAPTER_CACHE", NOT_IN_FRAMEWORK);
  /** Multi-process. */
  public static final WebViewFeatureInternal S = new WebViewFeatureInternal("MULTI_PROCESS", NOT_IN_FRAMEWORK);
  /** Web message listener. */
  public static final WebViewFeatureInternal V = new WebViewFeatureInternal("WEB_MESSAGE_LISTENER", NOT_IN_FRAMEWORK);

  private static final WebViewFeatureInternal[] ALL = {T, U, t0, s0, S, V};

  private final String name;
  private final int frameworkSdk;

  private WebViewFeatureInternal(String name, int frameworkSdk) {
    this.name = name;
    this.frameworkSdk = frameworkSdk;
  }

  public boolean c() {
    return Build.VERSION.SDK_INT >= frameworkSdk;
  }

  public boolean d() {
    return WebViewGlueCommunicator.d().getSupportedFeatures().contains(name);
  }

  public static UnsupportedOperationException a() {
    return new UnsupportedOperationException("This method is not supported by the current version of the framework and the current WebView APK");
  }

  public static boolean b(String featureName) {
    for (WebViewFeatureInternal feature : ALL) {
      if (feature.name.equals(featureName)) {
        return feature.c() || feature.d();
      }
    }
    return false;
  }
}
