package app.factory;

public final class CustomRemoteModelManagerFactory implements com.google.firebase.components.ComponentFactory {
  @Override
  public final Object create(com.google.firebase.components.ComponentContainer componentContainer) {
    // Builds zzg from the same MlKitContext lookup that ModelFileHelperFactory uses.
    return new com.google.mlkit.common.internal.model.zzg(componentContainer.get(com.google.mlkit.common.sdkinternal.MlKitContext.class));
  }
}
