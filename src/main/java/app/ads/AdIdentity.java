/*
 * Mutable holder that pairs an ad id with a session id; both stay null until set through the plain
 * getters and setters.
 */
package app.ads;

public final class AdIdentity {
  private String adId;
  private String sessionId;

  public final String getAdId() {
    return this.adId;
  }

  public final void setAdId(String adId) {
    this.adId = adId;
  }

  public final String getSessionId() {
    return this.sessionId;
  }

  public final void setSessionId(String sessionId) {
    this.sessionId = sessionId;
  }
}
