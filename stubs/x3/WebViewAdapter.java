// Stand-in for the WebView compatibility glue's WebView adapter: hands the app's listener to the
// provider, turning each posted message into TypedData.
package x3;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;
import webview.compat.JsReplyProxy;
import webview.compat.TypedData;
import webview.compat.WebViewCompat;

public class WebViewAdapter {
  private final WebViewProviderBoundaryInterface boundary;

  public WebViewAdapter(WebViewProviderBoundaryInterface boundary) {
    this.boundary = boundary;
  }

  public void a(String jsObjectName, String[] allowedOriginRules, WebViewCompat.WebMessageListener listener) {
    JsReplyProxy replyProxy = new JsReplyProxy() {};
    boundary.addWebMessageListener(jsObjectName, allowedOriginRules,
        (view, message, sourceOrigin, isMainFrame) ->
            listener.onPostMessage(view, new TypedData(message, null), sourceOrigin, isMainFrame, replyProxy));
  }
}
