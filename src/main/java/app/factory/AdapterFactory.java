package app.factory;

public final class AdapterFactory implements Z8.g_2 {
  @Override
  public final Object a(Z8.d_2 componentContainer) {
    // Builds w9.a_2 from the same y9.h_2 lookup that SessionProviderFactory uses.
    return new w9.a_2((y9.h_2) componentContainer.a(y9.h_2.class));
  }
}
