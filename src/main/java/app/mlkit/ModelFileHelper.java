/*
 * Keeps an ML Kit context and defines model folder names. Each name comes from one shared format
 * with the model kind filled in.
 */
package app.mlkit;

import com.google.android.gms.common.internal.GmsLogger;

import com.google.mlkit.common.sdkinternal.MlKitContext;

public class ModelFileHelper {

    private static final GmsLogger logger = new GmsLogger("ModelFileHelper", "");
    /**
     * Formatting "translate" yields "com.google.mlkit.translate.models".
     */
    public static final String translateModelsPath =
            String.format("com.google.mlkit.%s.models", "translate");
    public static final String customModelsPath =
            String.format("com.google.mlkit.%s.models", "custom");
    /**
     * This name is package-private, so only code in app.mlkit can read it.
     */
    final static String baseModelsPath =
            String.format("com.google.mlkit.%s.models", "base");

    private final MlKitContext mlKitContext;

    public ModelFileHelper(MlKitContext mlKitContext) {
        this.mlKitContext = mlKitContext;
    }
}
