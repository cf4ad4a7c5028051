package app.json;

/**
 * Marker type whose nested factory makes instances bound to a JsonArrayReader.
 */
public interface ReaderBinding {
    public interface ReaderBindingFactory {
        public ReaderBinding bind(JsonArrayReader reader);
    }
}
