/*
 * Builds a RemoteModelManager from the container's whole set of RemoteModelManagerRegistration
 * entries, such as the one RemoteModelManagerRegistrationFactory adds.
 */
package app.factory;

public final class RemoteModelManagerFactory implements com.google.firebase.components.ComponentFactory {
  @Override
  public final Object create(com.google.firebase.components.ComponentContainer componentContainer) {
    return new com.google.mlkit.common.model.RemoteModelManager(componentContainer.setOf(com.google.mlkit.common.model.RemoteModelManager.RemoteModelManagerRegistration.class));
  }
}
