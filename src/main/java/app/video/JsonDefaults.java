package app.video;

import Hf.L_2;

import Rh.x_2;

public abstract class JsonDefaults {
    /**
     * Built once in the static initializer and shared by every caller of getJson.
     */
    private static final Rh.c_2 json;

    static {
        json = x_2.b(null, (builder) -> JsonDefaults.configureJson((Rh.f_2) builder), 1, null);
    }

    public static Rh.c_2 getJson() {
        return JsonDefaults.json;
    }

    // Builder settings applied to the shared Json instance.
    private static L_2 configureJson(Rh.f_2 $this$Json) {
        $this$Json.e(true);
        $this$Json.g(true);
        $this$Json.f(false);

        return L_2.a;
    }
}
