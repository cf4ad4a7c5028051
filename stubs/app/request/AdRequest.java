// Stand-in for the ad SDK's AdRequest (the ad SDK is not rebuilt).
package app.request;

public class AdRequest {
  private String key;

  public AdRequest(String key) {
    this.key = key;
  }

  public String getKey() {
    return key;
  }

  public void setKey(String key) {
    this.key = key;
  }
}
