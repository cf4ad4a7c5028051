package webview.compat;

/** What a WebMessageListener may answer a page through. */
public interface JsReplyProxy {
}
