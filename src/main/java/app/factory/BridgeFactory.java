package app.factory;

public final class BridgeFactory implements Z8.g_2 {
  @Override
  public final Object a(Z8.d_2 componentContainer) {
    // The container must hold a y9.a_2; another type throws ClassCastException.
    return new y9.b_2((y9.a_2) componentContainer.a(y9.a_2.class));
  }
}
