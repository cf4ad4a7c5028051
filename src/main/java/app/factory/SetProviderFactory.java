package app.factory;

import java.util.Set;

public final class SetProviderFactory implements Z8.g_2 {
  /**
   * The raw Set goes to x9.c_2 without element-type checks, hence the suppression.
   */
  @SuppressWarnings("unchecked")
  @Override
  public final Object a(Z8.d_2 componentContainer) {
    Set items = componentContainer.e(x9.c_2.a_2.class);
    return new x9.c_2(items);
  }
}
