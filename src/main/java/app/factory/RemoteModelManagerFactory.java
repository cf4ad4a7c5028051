package app.factory;

import java.util.Set;

public final class RemoteModelManagerFactory implements com.google.firebase.components.ComponentFactory {
  /**
   * The raw Set goes to RemoteModelManager without element-type checks, hence the suppression.
   */
  @SuppressWarnings("unchecked")
  @Override
  public final Object create(com.google.firebase.components.ComponentContainer componentContainer) {
    Set items = componentContainer.setOf(com.google.mlkit.common.model.RemoteModelManager.RemoteModelManagerRegistration.class);
    return new com.google.mlkit.common.model.RemoteModelManager(items);
  }
}
