package app.factory;

import y9.i_2;

/** @noinspection rawtypes*/
public final class WrapperFactory implements Z8.g_2 {
  @Override
  public final Object a(Z8.d_2 componentContainer) {
    // Unlike the a lookups elsewhere, this one uses g and applies no cast.
    return new y9.d_2(componentContainer.g(i_2.class));
  }
}
