/*
 * Static helpers for WebView features reached through a provider factory from
 * WebViewGlueCommunicator. Each public method first runs a WebViewFeatureInternal check and throws
 * when it fails. Per-WebView calls go through a WebViewAdapter that wraps a provider created for
 * that WebView. When the s0 check passes and caching is on, one adapter per WebView is reused from
 * a weak map.
 */
package webview.compat;

import android.net.Uri;
import android.webkit.WebView;

import java.util.Set;
import java.util.WeakHashMap;

import org.chromium.support_lib_boundary.WebViewProviderBoundaryInterface;

import x3.WebViewAdapter;
import x3.WebViewFeatureInternal;
import x3.WebViewGlueCommunicator;
import x3.WebViewProviderFactory;

/** Compatibility version of {@link android.webkit.WebView}. */
public abstract class WebViewCompat {

    private static WebViewProviderFactory getFactory() {
        return WebViewGlueCommunicator.d();
    }

    private static final Uri anyOriginUri = Uri.parse("*");

    private static final Uri emptyUri = Uri.parse("");

    private static boolean cacheEnabled = true;

    /**
     * Weak keys let an entry go away once its WebView is no longer strongly reachable, so the
     * cache does not keep WebViews alive.
     */
    private static final WeakHashMap<WebView, WebViewAdapter> providerCache =
            new WeakHashMap<WebView, WebViewAdapter>();

    private static WebViewProviderBoundaryInterface createProvider(WebView webview) {
        return getFactory().createWebView(webview);
    }

    private static WebViewAdapter getProvider(WebView webview) {
        // The first call for a WebView creates its provider and stores it; later calls return the
        // same adapter. When the check fails or caching is off, every call creates a new provider.
        if (WebViewFeatureInternal.s0.d() && cacheEnabled) {
            WebViewAdapter provider = providerCache.get(webview);
            if (provider == null) {
                provider = new WebViewAdapter(createProvider(webview));
                providerCache.put(webview, provider);
            }
            return provider;
        } else {
            return new WebViewAdapter(createProvider(webview));
        }
    }

    public static boolean isMultiProcessEnabled() {
        if (!WebViewFeatureInternal.S.d()) {
            throw WebViewFeatureInternal.a();
        }

        return getFactory().getStatics().isMultiProcessEnabled();
    }

    public static void addWebMessageListener(
            WebView webview,
            String jsObjectName,
            Set<String> allowedOriginRules,
            WebMessageListener listener) {
        if (!WebViewFeatureInternal.V.d()) {
            throw WebViewFeatureInternal.a();
        }
        // The origin rules set is copied into an array, so changes to the set after this call do
        // not reach the registered listener.
        getProvider(webview).a(
                jsObjectName, allowedOriginRules.toArray(new String[0]), listener);
    }

    /**
     * Callback for messages posted to the named JavaScript object, giving the WebView, the
     * payload, the sender's origin, whether it came from the main frame, and a proxy for replying.
     */
    public interface WebMessageListener {
        void onPostMessage(
                WebView view,
                TypedData message,
                Uri sourceOrigin,
                boolean isMainFrame,
                JsReplyProxy replyProxy);
    }
}
