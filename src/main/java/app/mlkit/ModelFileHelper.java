package app.mlkit;

import V7.j_2;

import y9.h_2;

public class ModelFileHelper {

    private static final j_2 logger = new j_2("ModelFileHelper", "");
    /**
     * Every path fills the same template, so "translate" yields
     * "com.google.mlkit.translate.models".
     */
    public static final String translateModelsPath =
            String.format("com.google.mlkit.%s.models", "translate");
    public static final String customModelsPath =
            String.format("com.google.mlkit.%s.models", "custom");
    /**
     * Package-private, unlike the two public paths.
     */
    final static String baseModelsPath =
            String.format("com.google.mlkit.%s.models", "base");

    private final h_2 store;

    public ModelFileHelper(h_2 store) {
        this.store = store;
    }
}
