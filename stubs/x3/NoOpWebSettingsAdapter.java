// Stand-in for the WebView compatibility glue's no-op settings adapter.
package x3;

public class NoOpWebSettingsAdapter extends WebSettingsAdapter {
  @Override
  public void a(int forceDarkMode) {
  }

  @Override
  public void b(int forceDarkBehavior) {
  }

  @Override
  public void c(boolean allow) {
  }
}
