/*
 * Process-wide singleton that holds the application Context and three coroutine scopes bound to
 * the IO, Main and Default dispatchers. init must run before getContext, which otherwise throws
 * UninitializedPropertyAccessException. All three scopes share one SupervisorJob, so a failing
 * child does not cancel its siblings, but cancelling that job stops work in every scope.
 */
package app.cache;

import android.content.Context;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

public final class AppContextHolder {
  public static final AppContextHolder INSTANCE = new AppContextHolder();
  private static Context context;
  private static final CompletableJob job = SupervisorKt.SupervisorJob(null);
  private static final CoroutineScope ioScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(job));
  private static final CoroutineScope mainScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getMain().plus(job));
  private static final CoroutineScope defaultScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault().plus(job));

  private AppContextHolder() {
  }

  public final Context getContext() {
    Context current = context;
    if (current == null) {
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
    // Stores the application Context rather than the one passed in, so the static field does not
    // keep an activity alive.
    this.context = context.getApplicationContext();
  }
}
