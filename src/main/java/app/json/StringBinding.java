package app.json;

/**
 * Marker type whose nested factory makes instances bound to a JSON string.
 */
public interface StringBinding {
    public interface StringBindingFactory {
        public StringBinding bind(String json);
    }
}
