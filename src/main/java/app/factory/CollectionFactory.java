package app.factory;

public final class CollectionFactory implements Z8.g_2 {
  @Override
  public final Object a(Z8.d_2 componentContainer) {
    // Produces the x9.c_2.a_2 type that SetProviderFactory requests by class.
    return new x9.c_2.a_2(x9.a_2.class, componentContainer.g(w9.a_2.class));
  }
}
