/*
 * Creates the registration entry that pairs CustomRemoteModel with a provider of zzg. Passing
 * getProvider instead of get means zzg, built by CustomRemoteModelManagerFactory, is looked up
 * through the provider rather than at this call.
 */
package app.factory;

public final class RemoteModelManagerRegistrationFactory implements com.google.firebase.components.ComponentFactory {
  @Override
  public final Object create(com.google.firebase.components.ComponentContainer componentContainer) {
    // Produces the RemoteModelManager.RemoteModelManagerRegistration type that RemoteModelManagerFactory requests by class.
    return new com.google.mlkit.common.model.RemoteModelManager.RemoteModelManagerRegistration(com.google.mlkit.common.model.CustomRemoteModel.class, (com.google.firebase.inject.Provider) componentContainer.getProvider(com.google.mlkit.common.internal.model.zzg.class));
  }
}
