// Stand-in for the WebView provider's factory (the Chromium WebView provider isn't here): one
// stand-in provider per WebView, the features it supports, and its statics.
package x3;

import android.net.Uri;
import android.webkit.WebView;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

public class WebViewProviderFactory {
  private final Set<String> supportedFeatures = new HashSet<>(Arrays.asList(
      "FORCE_DARK", "FORCE_DARK_STRATEGY", "ALGORITHMIC_DARKENING", "WEBVIEW_ADAPTER_CACHE",
      "MULTI_PROCESS", "WEB_MESSAGE_LISTENER"));
  private final Map<WebView, Provider> providers = new WeakHashMap<>();
  private final Statics statics = new Statics();

  /** The features the provider supports; a run may take one out. */
  public Set<String> getSupportedFeatures() {
    return supportedFeatures;
  }

  public synchronized Provider createWebView(WebView webView) {
    Provider provider = providers.get(webView);
    if (provider == null) {
      provider = new Provider(webView);
      providers.put(webView, provider);
    }
    return provider;
  }

  public Statics getStatics() {
    return statics;
  }

  /** The provider's renderers run in their own process. */
  public static class Statics {
    public boolean isMultiProcessEnabled() {
      return true;
    }
  }

  /** The provider of one WebView: it keeps the message listeners its pages can post to. */
  public static class Provider implements WebViewProviderBoundaryInterface {
    private final WebView webView;
    private final List<Registration> listeners = new ArrayList<>();

    private static final class Registration {
      final String jsObjectName;
      final List<String> originRules;
      final WebMessageListenerBoundaryInterface listener;

      Registration(String jsObjectName, String[] originRules, WebMessageListenerBoundaryInterface listener) {
        this.jsObjectName = jsObjectName;
        this.originRules = Arrays.asList(originRules);
        this.listener = listener;
      }
    }

    Provider(WebView webView) {
      this.webView = webView;
    }

    @Override
    public synchronized void addWebMessageListener(
        String jsObjectName, String[] allowedOriginRules, WebMessageListenerBoundaryInterface listener) {
      listeners.add(new Registration(jsObjectName, allowedOriginRules, listener));
    }

    /**
     * Posts a message as a page of the origin would post it through jsObjectName; the listeners
     * whose rules allow the origin ("*" or the origin itself) get it. Returns how many did.
     */
    public synchronized int postMessage(String jsObjectName, String message, String origin, boolean isMainFrame) {
      int delivered = 0;
      for (Registration entry : listeners) {
        boolean allowed = entry.originRules.contains("*") || entry.originRules.contains(origin);
        if (entry.jsObjectName.equals(jsObjectName) && allowed) {
          entry.listener.onPostMessage(webView, message, Uri.parse(origin), isMainFrame);
          delivered++;
        }
      }
      return delivered;
    }
  }
}
