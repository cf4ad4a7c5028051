package webview.compat;

/** A resource that travels with a TypedData message. */
public interface ResourceHandler {
}
