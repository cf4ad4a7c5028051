// Stand-in for the WebView compatibility glue's settings adapter (no WebView provider runs here):
// it keeps the settings that the provider would apply.
package x3;

public class WebSettingsAdapter {
  private int forceDark;
  private int forceDarkStrategy;
  private boolean algorithmicDarkeningAllowed;

  public void a(int forceDarkMode) {
    forceDark = forceDarkMode;
  }

  public void b(int forceDarkBehavior) {
    forceDarkStrategy = forceDarkBehavior;
  }

  public void c(boolean allow) {
    algorithmicDarkeningAllowed = allow;
  }

  public int getForceDark() {
    return forceDark;
  }

  public int getForceDarkStrategy() {
    return forceDarkStrategy;
  }

  public boolean isAlgorithmicDarkeningAllowed() {
    return algorithmicDarkeningAllowed;
  }
}
