/*
 * Declares the typed DataStore preference keys, each exposed both as a public field and through a
 * getter that returns the same instance.
 */
package app.cache;

import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;

public abstract class PreferenceKeys {
  /**
   * The key names are the stored identifiers, so renaming one makes values saved under the old
   * name unreachable.
   */
  public static final Preferences.Key<String> envKey = PreferencesKeys.stringKey("Env");
  public static final Preferences.Key<String> currentSkuKey = PreferencesKeys.stringKey("CurrentSKU");
  public static final Preferences.Key<String> playingKey = PreferencesKeys.stringKey("Playing");
  /**
   * Only this key is built with longKey; the other four use stringKey.
   */
  public static final Preferences.Key<Long> lastInteractionTimeKey = PreferencesKeys.longKey("LastInteractionTime");
  public static final Preferences.Key<String> analyticsMetadataKey = PreferencesKeys.stringKey("AnalyticsMetadata");

  public static final Preferences.Key getAnalyticsMetadataKey() {
    return analyticsMetadataKey;
  }

  public static final Preferences.Key getCurrentSkuKey() {
    return currentSkuKey;
  }

  public static final Preferences.Key getEnvKey() {
    return envKey;
  }

  /**
   * Returns a raw Key, so callers must treat its values as Long, unlike the keys from the other
   * getters, which hold String.
   */
  public static final Preferences.Key getLastInteractionTimeKey() {
    return lastInteractionTimeKey;
  }

  public static final Preferences.Key getPlayingKey() {
    return playingKey;
  }
}
