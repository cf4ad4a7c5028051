// Stand-in for the ad SDK's PackageCleaner (the ad SDK is not rebuilt): it keeps each cleanup it
// is asked for, as "packageName/key", so a run can see it.
package app.core;

import android.content.Context;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PackageCleaner {
  public static final List<String> cleaned = new CopyOnWriteArrayList<>();

  public static void clean(Context context, String packageName, String key) {
    cleaned.add(packageName + "/" + key);
  }
}
