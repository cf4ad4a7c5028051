/*
 * Holds a uri string and a set of image picker options as one immutable, serializable value.
 * Equality, hash and text form are all built from the two fields, uri first.
 */
package app.imagepicker;

import kotlin.jvm.internal.Intrinsics;

import expo.modules.imagepicker.ImagePickerOptions;

import java.io.Serializable;

public final class CameraContractOptions implements Serializable {
    private final String uri;
    private final ImagePickerOptions options;

    /**
     * Each argument is checked before anything is assigned, so a null argument throws and no
     * object is created.
     */
    public CameraContractOptions(String uri, ImagePickerOptions options) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(options, "options");
        this.uri = uri;
        this.options = options;
    }

    public final ImagePickerOptions getOptions() {
        return this.options;
    }

    public final String getUri() {
        return this.uri;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CameraContractOptions)) {
            return false;
        }
        CameraContractOptions cameraContractOptions = (CameraContractOptions) other;
        if (!Intrinsics.areEqual(this.uri, cameraContractOptions.uri)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.options, cameraContractOptions.options)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // The uri hash is weighted by 31 before the options hash is added. For example, hashes 5
        // and 2 give 5*31+2 = 157. Overflow wraps as int arithmetic.
        return (this.uri.hashCode() * 31) + this.options.hashCode();
    }

    public String toString() {
        return "CameraContractOptions(uri=" + this.uri + ", options=" + this.options + ")";
    }
}
