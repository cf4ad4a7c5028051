/*
 * Component factory that ignores the container and builds a new MlKitThreadPool on each create
 * call.
 */
package app.factory;

import com.google.mlkit.common.sdkinternal.MlKitThreadPool;

public final class MlKitThreadPoolFactory implements com.google.firebase.components.ComponentFactory {
  @Override
  public final Object create(com.google.firebase.components.ComponentContainer componentContainer) {
    return new MlKitThreadPool();
  }
}
