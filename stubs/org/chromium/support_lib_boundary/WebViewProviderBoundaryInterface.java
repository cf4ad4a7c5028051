// Stand-in for the WebView provider's boundary interface (the Chromium WebView provider isn't here):
// only what x3.WebViewAdapter calls.
package org.chromium.support_lib_boundary;

import android.net.Uri;
import android.webkit.WebView;

public interface WebViewProviderBoundaryInterface {
  /** What a page's posted message reaches. */
  interface WebMessageListenerBoundaryInterface {
    void onPostMessage(WebView view, String message, Uri sourceOrigin, boolean isMainFrame);
  }

  void addWebMessageListener(
      String jsObjectName, String[] allowedOriginRules, WebMessageListenerBoundaryInterface listener);
}
