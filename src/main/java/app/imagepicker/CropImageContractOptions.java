/*
 * Holds a source uri string and a set of image picker options as one immutable, serializable
 * value. Equality, hash and text form come from both fields, with the source uri compared and
 * weighted first.
 */
package app.imagepicker;

import kotlin.jvm.internal.Intrinsics;

import expo.modules.imagepicker.ImagePickerOptions;

import java.io.Serializable;

public final class CropImageContractOptions implements Serializable {
    private final String sourceUri;
    private final ImagePickerOptions options;

    /**
     * A null sourceUri or options throws before any field is set.
     */
    public CropImageContractOptions(String sourceUri, ImagePickerOptions options) {
        Intrinsics.checkNotNullParameter(sourceUri, "sourceUri");
        Intrinsics.checkNotNullParameter(options, "options");
        this.sourceUri = sourceUri;
        this.options = options;
    }

    public final ImagePickerOptions getOptions() {
        return this.options;
    }

    public final String getSourceUri() {
        return this.sourceUri;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CropImageContractOptions)) {
            return false;
        }
        CropImageContractOptions cropImageContractOptions = (CropImageContractOptions) other;
        // Only an exact match on both fields counts as equal. A different source uri returns false
        // before the options are compared.
        if (!Intrinsics.areEqual(this.sourceUri, cropImageContractOptions.sourceUri)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.options, cropImageContractOptions.options)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // If sourceUri hashes to 3 and options to 4, the result is 3*31+4 = 97.
        return (this.sourceUri.hashCode() * 31) + this.options.hashCode();
    }

    public String toString() {
        return "CropImageContractOptions(sourceUri=" + this.sourceUri + ", options=" + this.options + ")";
    }
}
