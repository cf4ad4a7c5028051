package app.cache;

import android.content.Context;

import androidx.datastore.core.DataStore;
import androidx.datastore.preferences.PreferenceDataStoreDelegateKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.properties.ReadOnlyProperty;
import kotlin.reflect.KProperty;

public abstract class AppDataStoreKt {
  private static final ReadOnlyProperty appPrefsDelegate;
  static final KProperty[] appDataStoreProperties;

  public static final DataStore getAppDataStore(Context context) {
    Intrinsics.checkNotNullParameter(context, "<this>");
    // Index 0 is the only entry, built in the static block below.
    return (DataStore) appPrefsDelegate.getValue(context, appDataStoreProperties[0]);
  }

  static {
    appDataStoreProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(AppDataStoreKt.class, "appDataStore", "getAppDataStore(Landroid/content/Context;)Landroidx/datastore/core/DataStore;", 1))};
    // All callers share the "app_prefs" store. Mask 14 (2+4+8) leaves the last three parameters at
    // their defaults.
    ReadOnlyProperty delegate = PreferenceDataStoreDelegateKt.preferencesDataStore$default("app_prefs", null, null, null, 14, null);
    appPrefsDelegate = delegate;
  }
}
