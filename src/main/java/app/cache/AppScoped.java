/*
 * Mixin that gives implementers default access to the shared application Context and IO coroutine
 * scope held by AppContextHolder.
 */
package app.cache;

import android.content.Context;

import kotlinx.coroutines.CoroutineScope;

public interface AppScoped {
  default Context getContext() {
    return AppScopedDelegates.getContext(this);
  }

  default CoroutineScope getScope() {
    return AppScopedDelegates.getScope(this);
  }

  /**
   * Static bodies for the default methods; each ignores its receiver.
   */
  public abstract class AppScopedDelegates {
    public static Context getContext(AppScoped $this) {
      return AppContextHolder.INSTANCE.getContext();
    }

    public static CoroutineScope getScope(AppScoped $this) {
      return AppContextHolder.INSTANCE.getIoScope();
    }
  }
}
