package app.factory;

public final class StaticFactory implements Z8.g_2 {
  @Override
  public final Object a(Z8.d_2 componentContainer) {
    // Ignores the container; the instance comes from y9.a_2's static a().
    return y9.a_2.a();
  }
}
