package app.factory;

import com.google.mlkit.common.sdkinternal.MlKitThreadPool;

/** @noinspection rawtypes*/
public final class ExecutorSelectorFactory implements com.google.firebase.components.ComponentFactory {
  @Override
  public final Object create(com.google.firebase.components.ComponentContainer componentContainer) {
    // Unlike the get lookups elsewhere, this one uses getProvider and applies no cast.
    return new com.google.mlkit.common.sdkinternal.ExecutorSelector(componentContainer.getProvider(MlKitThreadPool.class));
  }
}
