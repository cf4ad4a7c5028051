/*
 * Holds either a string (type 0) or a byte array (type 1) together with resource handlers. The
 * constructor that is used fixes the type, and checkType makes an accessor throw when it does not
 * match that type.
 */
package webview.compat;

import java.util.Objects;

public class TypedData {

    private final String text;
    private final byte[] bytes;
    private final ResourceHandler[] handlers;
    private final int type;

    public TypedData(String text, ResourceHandler[] handlers) {
        super();
        this.text = text;
        this.bytes = null;
        this.handlers = handlers;
        this.type = 0;
    }

    public TypedData(byte[] bytes, ResourceHandler[] handlers) {
        super();
        // Only the byte form requires a non-null value; the text constructor accepts null text.
        this.bytes = Objects.requireNonNull(bytes);
        this.text = null;
        this.handlers = handlers;
        this.type = 1;
    }

    /**
     * The message names the stored type first: calling getText on a byte-backed instance throws
     * "... ArrayBuffer expected, but got String".
     */
    private void checkType(int type) {
        if (type != this.type) {
            throw new IllegalStateException(
                    "Wrong data accessor type detected. "
                            + typeName(this.type)
                            + " expected, but got "
                            + typeName(type));
        }
    }

    private String typeName(int type) {
        switch (type) {
            case 0:
                return "String";
            case 1:
                return "ArrayBuffer";
            default:
                return "Unknown";
        }
    }

    public String getText() {
        checkType(0);
        return this.text;
    }

}
