// Stand-in for the WebView compatibility glue's framework path: the framework's own force dark.
package x3;

import android.webkit.WebSettings;

public class WebSettingsHelper {
  @SuppressWarnings("deprecation")
  public static void a(WebSettings settings, int forceDarkMode) {
    settings.setForceDark(forceDarkMode);
  }
}
