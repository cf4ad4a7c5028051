/*
 * Reports whether a named feature is supported by delegating to WebViewFeatureInternal.
 */
package webview.compat;

import x3.WebViewFeatureInternal;

public abstract class WebViewFeature {

    public static boolean isSupported(String feature){
        return WebViewFeatureInternal.b(feature);
    }

}
