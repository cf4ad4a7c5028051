/*
 * Builds one kotlinx.serialization Json instance when the class loads, based on the default
 * configuration. Every call to getJson returns that same instance.
 */
package app.video;

import kotlin.Unit;

import kotlinx.serialization.json.JsonKt;

public abstract class JsonDefaults {
    private static final kotlinx.serialization.json.Json json;

    static {
        json = JsonKt.Json(kotlinx.serialization.json.Json.Default, JsonDefaults::configureJson);
    }

    public static kotlinx.serialization.json.Json getJson() {
        return JsonDefaults.json;
    }

    // Builder settings applied to the shared Json instance.
    private static Unit configureJson(kotlinx.serialization.json.JsonBuilder builder) {
        // Input keys with no matching property are skipped, and non-strict JSON is accepted.
        builder.setIgnoreUnknownKeys(true);
        builder.setLenient(true);
        // Properties still at their default value are left out of the encoded output.
        builder.setEncodeDefaults(false);

        return Unit.INSTANCE;
    }
}
