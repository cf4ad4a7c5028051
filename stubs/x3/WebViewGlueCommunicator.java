// Stand-in for the WebView compatibility glue's entry (no WebView provider runs here): the
// settings converter and the stand-in provider's factory.
package x3;

import android.webkit.WebSettings;
import java.util.Map;
import java.util.WeakHashMap;

public class WebViewGlueCommunicator {
  private static final WebViewProviderFactory FACTORY = new WebViewProviderFactory();
  private static final Converter CONVERTER = new Converter();

  /** Gives the provider's adapter for a WebSettings: the same one each time. */
  public static class Converter {
    private final Map<WebSettings, WebSettingsAdapter> adapters = new WeakHashMap<>();

    public synchronized WebSettingsAdapter a(WebSettings settings) {
      WebSettingsAdapter adapter = adapters.get(settings);
      if (adapter == null) {
        adapter = new WebSettingsAdapter();
        adapters.put(settings, adapter);
      }
      return adapter;
    }
  }

  public static Converter c() {
    return CONVERTER;
  }

  public static WebViewProviderFactory d() {
    return FACTORY;
  }
}
