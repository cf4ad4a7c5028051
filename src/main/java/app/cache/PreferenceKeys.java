package app.cache;

import androidx.datastore.preferences.core.Preferences;

/**
 * Each key is created once at class load and returned by its getter.
 */
public abstract class PreferenceKeys {
  private static final Preferences.Key envKey = y1.i_2.g("Env");
  private static final Preferences.Key currentSkuKey = y1.i_2.g("CurrentSKU");
  private static final Preferences.Key playingKey = y1.i_2.g("Playing");
  /**
   * Only this key is built with f; the other four use g.
   */
  private static final Preferences.Key lastInteractionTimeKey = y1.i_2.f("LastInteractionTime");
  private static final Preferences.Key analyticsMetadataKey = y1.i_2.g("AnalyticsMetadata");

  public static final Preferences.Key getAnalyticsMetadataKey() {
    return analyticsMetadataKey;
  }

  public static final Preferences.Key getCurrentSkuKey() {
    return currentSkuKey;
  }

  public static final Preferences.Key getEnvKey() {
    return envKey;
  }

  public static final Preferences.Key getLastInteractionTimeKey() {
    return lastInteractionTimeKey;
  }

  public static final Preferences.Key getPlayingKey() {
    return playingKey;
  }
}
