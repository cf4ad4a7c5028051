package app.factory;

import com.google.mlkit.common.sdkinternal.MlKitThreadPool;

/** @noinspection rawtypes*/
public final class ExecutorSelectorFactory implements com.google.firebase.components.ComponentFactory {
  @Override
  public final Object create(com.google.firebase.components.ComponentContainer componentContainer) {
    // Unlike the get lookups elsewhere, this one hands on a provider.
    return new com.google.mlkit.common.sdkinternal.ExecutorSelector(componentContainer.getProvider(MlKitThreadPool.class));
  }
}
