/*
 * Static helpers that apply dark-mode settings to a WebView's WebSettings. Each setter first runs
 * a WebViewFeatureInternal check and, when that check fails, throws the exception returned by
 * WebViewFeatureInternal.a(). Otherwise it calls through an adapter that getAdapter obtains via
 * WebViewGlueCommunicator. getAdapter turns one known ClassCastException case into a no-op adapter
 * and rethrows any other.
 */
package webview.compat;

import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;

import x3.NoOpWebSettingsAdapter;
import x3.WebSettingsAdapter;
import x3.WebSettingsHelper;
import x3.WebViewFeatureInternal;
import x3.WebViewGlueCommunicator;

/** Compatibility version of {@link android.webkit.WebSettings}. */
public abstract class WebSettingsCompat {

    private static WebSettingsAdapter getAdapter(WebSettings settings) {
        try {
            // The conversion can throw ClassCastException when the WebSettings object is not of
            // the type the glue layer expects.
            return WebViewGlueCommunicator.c().a(settings);
        } catch (ClassCastException e) {
            // Only on API level R, and only for settings whose class is
            // android.webkit.WebSettingsWrapper, is the failure logged and swallowed; any other
            // ClassCastException is rethrown.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.R
                    && "android.webkit.WebSettingsWrapper"
                            .equals(settings.getClass().getCanonicalName())) {
                Log.e(
                        "WebSettingsCompat",
                        "Error converting WebSettings to Chrome implementation. All AndroidX"
                                + " method calls on this WebSettings instance will be no-op calls."
                                + " See https://crbug.com/388824130 for more info.",
                        e);
                // From here on, calls made through this adapter on this settings object do nothing
                // instead of failing.
                return new NoOpWebSettingsAdapter();
            }
            throw e;
        }
    }

    public static void setForceDark(WebSettings settings, int forceDarkMode) {
        // The first check leads to WebSettingsHelper and the second to the adapter; when neither
        // passes, the call throws.
        if (WebViewFeatureInternal.T.c()) {
            WebSettingsHelper.a(settings, forceDarkMode);
        } else if (WebViewFeatureInternal.T.d()) {
            getAdapter(settings).a(forceDarkMode);
        } else {
            throw WebViewFeatureInternal.a();
        }
    }

    public static void setForceDarkStrategy(WebSettings settings, int forceDarkBehavior) {
        if (!WebViewFeatureInternal.U.d()) {
            throw WebViewFeatureInternal.a();
        }
        getAdapter(settings).b(forceDarkBehavior);
    }

    public static void setAlgorithmicDarkeningAllowed(WebSettings settings, boolean allow) {
        if (!WebViewFeatureInternal.t0.d()) {
            throw WebViewFeatureInternal.a();
        }
        getAdapter(settings).c(allow);
    }
}
