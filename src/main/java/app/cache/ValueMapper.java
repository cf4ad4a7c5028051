package app.cache;

import Ah.e_2;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/** @noinspection unused*/
public final class ValueMapper {
  private final Function1 transform;
  private final MutableStateFlow state;
  private final Flow flow;
  private Object lastValue;

  public ValueMapper(Function1 transform) {
    Intrinsics.checkNotNullParameter(transform, "transform");
    this.transform = transform;
    this.state = StateFlowKt.MutableStateFlow(null);
    this.flow = e_2.k(e_2.l(this.state, 1));
  }

  public final Flow getFlow() {
    return this.flow;
  }

  /**
   * Runs transform only when value differs from the previous one by equals. Otherwise it returns
   * the stored mapped value.
   */
  public final synchronized Object update(Object value) {
    // lastValue starts null, so a first update(null) skips transform and returns null.
    boolean changed = !Intrinsics.areEqual(value, lastValue);
    if (changed) {
      Object mapped = transform.invoke(value);
      state.setValue(mapped);
      // If transform throws, neither state nor lastValue changes, so the next call retries.
      lastValue = value;
      return mapped;
    }

    return state.getValue();
  }
}
