/*
 * OutputResults is an immutable wrapper around a non-null output Uri, and its equality, hash and
 * string form depend on that Uri alone.
 */
package app.dispatch;

import android.net.Uri;

public final class OutputResults {
    public final Uri outputUri;

    /**
     * Null is rejected here, which lets equals, hashCode and toString dereference outputUri
     * without checks.
     */
    public OutputResults(Uri uri) {
        if (uri == null) {
            throw new NullPointerException("Null outputUri");
        }
        this.outputUri = uri;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof OutputResults) {
            return this.outputUri.equals(((OutputResults) obj).outputUri);
        }
        return false;
    }

    public final int hashCode() {
        // XOR with 1000003 keeps the hash a pure function of the Uri's own hash.
        return this.outputUri.hashCode() ^ 1000003;
    }

    public final String toString() {
        Uri uri = this.outputUri;
        return "OutputResults{outputUri=" + uri + "}";
    }
}
