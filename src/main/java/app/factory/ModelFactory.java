package app.factory;

import y9.i_2;

public final class ModelFactory implements Z8.g_2 {
  @Override
  public final Object a(Z8.d_2 componentContainer) {
    // Needs nothing from the container; each call returns a new instance.
    return new i_2();
  }
}
