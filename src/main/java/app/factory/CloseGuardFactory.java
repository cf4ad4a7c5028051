package app.factory;

public final class CloseGuardFactory implements com.google.firebase.components.ComponentFactory {
  @Override
  public final Object create(com.google.firebase.components.ComponentContainer componentContainer) {
    // The container must hold a Cleaner; another type throws ClassCastException.
    return new com.google.mlkit.common.sdkinternal.CloseGuard.Factory(componentContainer.get(com.google.mlkit.common.sdkinternal.Cleaner.class));
  }
}
