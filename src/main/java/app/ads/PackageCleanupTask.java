/*
 * Runnable that passes the app's own package name and the request's key to PackageCleaner.clean.
 */
package app.ads;

import android.content.Context;

import app.core.PackageCleaner;
import app.request.AdRequest;

/** @noinspection FieldCanBeLocal*/
final class PackageCleanupTask implements Runnable {
  final AdManager owner;
  final Context context;
  final AdRequest config;

  PackageCleanupTask(AdManager owner, Context context, AdRequest config) {
    this.owner = owner;
    this.context = context;
    this.config = config;
  }

  @Override
  public final void run() {
    // The Context given at construction supplies both the Context argument and the package name.
    Context context = this.context;
    // config must be non-null by the time run executes, or getKey throws NullPointerException.
    PackageCleaner.clean(context, context.getPackageName(), this.config.getKey());
  }
}
