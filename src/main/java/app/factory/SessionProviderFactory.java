package app.factory;

/** @noinspection rawtypes*/
public final class SessionProviderFactory implements Z8.g_2 {
  @Override
  public final Object a(Z8.d_2 componentContainer) {
    // Each call builds a new z9.a_2 around the container's y9.h_2.
    return new z9.a_2((y9.h_2) componentContainer.a(y9.h_2.class));
  }
}
