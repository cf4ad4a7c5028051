package app.cache;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import xh.A_2;
import xh.Y0_2;
import xh.g0_2;

public final class AppContextHolder {
  public static final AppContextHolder INSTANCE = new AppContextHolder();
  private static Context context;
  private static final A_2 job = Y0_2.b(null, 1, null);
  /**
   * All three scopes are combined with this single job instance.
   */
  private static final CoroutineScope ioScope = CoroutineScopeKt.CoroutineScope(g0_2.b().r0(job));
  private static final CoroutineScope mainScope = CoroutineScopeKt.CoroutineScope(g0_2.c().r0(job));
  private static final CoroutineScope defaultScope = CoroutineScopeKt.CoroutineScope(g0_2.a().r0(job));

  private AppContextHolder() {
  }

  public final Context getContext() {
    Context current = context;
    if (current == null) {
      // Calling before init throws, so the return null below is never reached.
      Intrinsics.throwUninitializedPropertyAccessException("context");
      return null;
    } else {
      return current;
    }
  }

  public final CoroutineScope getIoScope() {
    return ioScope;
  }

  public final CoroutineScope getMainScope() {
    return mainScope;
  }

  public final void init(Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    // Keeps the application context rather than the passed one, so an Activity is not held after
    // it ends.
    this.context = context.getApplicationContext();
  }
}
