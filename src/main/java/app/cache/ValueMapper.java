package app.cache;


import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/** @noinspection unused*/
public final class ValueMapper<T, R> {
  private final Function1<T, R> transform;
  private final MutableStateFlow<R> state;
  private final Flow<R> flow;
  private T lastValue;

  public ValueMapper(Function1<T, R> transform) {
    Intrinsics.checkNotNullParameter(transform, "transform");
    this.transform = transform;
    this.state = StateFlowKt.MutableStateFlow(null);
    // A collector gets the mapped value held when it starts, so one that starts after the value
    // was mapped (a wallpaper engine attached after its preview loaded the schedule) sees it too.
    this.flow = this.state;
  }

  public final Flow<R> getFlow() {
    return this.flow;
  }

  /**
   * Runs transform only when value differs from the previous one by equals. Otherwise it returns
   * the stored mapped value.
   */
  public final synchronized R update(T value) {
    // lastValue starts null, so a first update(null) skips transform and returns null.
    boolean changed = !Intrinsics.areEqual(value, lastValue);
    if (changed) {
      R mapped = transform.invoke(value);
      state.setValue(mapped);
      // If transform throws, neither state nor lastValue changes, so the next call retries.
      lastValue = value;
      return mapped;
    }

    return state.getValue();
  }
}
