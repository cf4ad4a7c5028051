/*
 * Contract for one ad session: read-write identity and state strings, the AdRequest it serves, an
 * ad count, lifecycle controls, and a keyed value lookup that needs an Android Context.
 */
package app.ads;

import android.content.Context;

import app.request.AdRequest;

public interface AdSession {
  String getAdId();

  void setAdId(String adId);

  AdRequest getAdRequest();

  void setAdRequest(AdRequest request);

  String getAdVersion();

  void setAdVersion(String version);

  int getAdCount();

  void dismiss();

  void refresh();

  void reset();

  void start();

  void stop();

  String getAdState();

  void setAdState(String state);

  String getPlacementId();

  void setPlacementId(String placementId);

  String getUserId();

  void setUserId(String userId);

  String fetchAdValue(Context context, String key);
}
