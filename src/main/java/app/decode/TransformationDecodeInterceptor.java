/*
 * Decode interceptor with a fixed sort weight of 90. Equality is by class alone, so any two
 * instances are equal, and hashCode takes the hash of the Kotlin class object, giving every
 * instance the same hash, which keeps it consistent with equals.
 */
package app.decode;

import kotlin.jvm.internal.Reflection;

import decode.DecodeInterceptor;

public final class TransformationDecodeInterceptor implements DecodeInterceptor {
    private String key;
    private final int sortWeight = 90;

    @Override
    public int getSortWeight() {
        return sortWeight;
    }

    @Override
    public boolean equals(Object obj) {
        // Any other object of exactly this class counts as equal, since the class has no state
        // that takes part in comparison.
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return true;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public int hashCode() {
        return Reflection.getOrCreateKotlinClass(TransformationDecodeInterceptor.class).hashCode();
    }

    @Override
    public String toString() {
        return "TransformationDecodeInterceptor(sortWeight=" + getSortWeight() + ")";
    }
}
