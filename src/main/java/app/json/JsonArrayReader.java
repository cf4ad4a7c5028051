/*
 * Wraps one org.json array with a cursor that the read methods move forward. The append methods
 * add to the same array.
 */
package app.json;

import org.json.JSONArray;
import org.json.JSONException;

// Sequential reader/writer over a JSON array; reads past the end return defaults.
public final class JsonArrayReader {
    private JSONArray array;
    /**
     * Set only by the parsing constructor. The empty constructor leaves it at 0, and later appends
     * do not change it.
     */
    private int length;
    private int position = 0;

    public JsonArrayReader() {
        this.array = new JSONArray();
    }

    public JsonArrayReader(String json) throws JSONException {
        this.array = new JSONArray(json);
        this.position = 0;
        this.length = this.array.length();
    }

    public int readInt() throws JSONException {
        if (this.position < this.length) {
            // The cursor moves before the fetch. If the element at that index is not an int, the
            // exception is thrown after the cursor has already passed it. With [7,"x"], calls give
            // 7, then throw, then 0.
            this.position = this.position + 1;
            return this.array.getInt(this.position - 1);
        } else {
            return 0;
        }
    }

    public void appendInt(int val) {
        this.array.put(val);
    }

    public void appendString(String val) {
        this.array.put(val);
    }

    public long readLong() throws JSONException {
        if (this.position < this.length) {
            this.position = this.position + 1;
            return this.array.getLong(this.position - 1);
        } else {
            return 0;
        }
    }

    /**
     * Past the end this returns null rather than throwing.
     */
    public String readString() throws JSONException {
        if (this.position < this.length) {
            this.position = this.position + 1;
            return this.array.getString(this.position - 1);
        } else {
            return null;
        }
    }

    public String toJsonString() {
        return this.array != null ? this.array.toString() : "";
    }
}
