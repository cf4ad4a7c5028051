package app.factory;

/** @noinspection rawtypes*/
public final class ModelFileHelperFactory implements com.google.firebase.components.ComponentFactory {
  @Override
  public final Object create(com.google.firebase.components.ComponentContainer componentContainer) {
    // Each call builds a new ModelFileHelper around the container's MlKitContext.
    return new com.google.mlkit.common.sdkinternal.model.ModelFileHelper(componentContainer.get(com.google.mlkit.common.sdkinternal.MlKitContext.class));
  }
}
