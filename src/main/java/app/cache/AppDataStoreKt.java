/*
 * Exposes one Preferences DataStore per process, named "app_prefs", as an extension getter on
 * Context. The preferencesDataStore delegate creates the store on first access and returns the
 * same instance after that, looked up through the property reference built in the static block.
 */
package app.cache;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.PreferenceDataStoreDelegateKt;
import androidx.datastore.preferences.core.Preferences;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public abstract class AppDataStoreKt {
  private static final ReadOnlyProperty appPrefsDelegate;
  static final KProperty[] appDataStoreProperties;

  /**
   * Any Context works, because the delegate resolves the store from the application context; a
   * null context makes the parameter check throw NullPointerException.
   */
  public static final DataStore<Preferences> getAppDataStore(Context context) {
    Intrinsics.checkNotNullParameter(context, "<this>");
    return (DataStore<Preferences>) appPrefsDelegate.getValue(context, appDataStoreProperties[0]);
  }

  static {
    // The property array must be filled before the delegate is used, because getAppDataStore
    // passes its first element as the KProperty.
    appDataStoreProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(AppDataStoreKt.class, "appDataStore", "getAppDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 1))};
    // All callers share the "app_prefs" store. The last three parameters get preferencesDataStore's
    // defaults: no corruption handler, no migrations, and an IO scope with a SupervisorJob.
    appPrefsDelegate = PreferenceDataStoreDelegateKt.preferencesDataStore("app_prefs", null, context -> CollectionsKt.emptyList(),
        CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(SupervisorKt.SupervisorJob(null))));
  }
}
