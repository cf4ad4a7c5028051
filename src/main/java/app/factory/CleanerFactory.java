package app.factory;

public final class CleanerFactory implements com.google.firebase.components.ComponentFactory {
  @Override
  public final Object create(com.google.firebase.components.ComponentContainer componentContainer) {
    // Ignores the container; the instance comes from Cleaner's static create().
    return com.google.mlkit.common.sdkinternal.Cleaner.create();
  }
}
