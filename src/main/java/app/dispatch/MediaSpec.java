/*
 * MediaSpec is an immutable value holder that pairs a video spec, an audio spec and an integer
 * output format, with equality and hashing over all three.
 */
package app.dispatch;

public final class MediaSpec {
    public final BaseLocationComponent videoSpec;
    public final ARTrackingCallback audioSpec;
    public final int outputFormat;

    /**
     * Neither spec is checked for null, and a null spec makes equals and hashCode throw
     * NullPointerException.
     */
    public MediaSpec(BaseLocationComponent videoSpec, ARTrackingCallback audioSpec, int outputFormat) {
        this.videoSpec = videoSpec;
        this.audioSpec = audioSpec;
        this.outputFormat = outputFormat;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof MediaSpec) {
            MediaSpec mediaSpec = (MediaSpec) obj;
            if (this.videoSpec.equals(mediaSpec.videoSpec) && this.audioSpec.equals(mediaSpec.audioSpec) && this.outputFormat == mediaSpec.outputFormat) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        // Each field is folded in by XOR and then multiplied by 1000003, with the int arithmetic
        // allowed to overflow. It uses the same three fields as equals, so equal specs always hash
        // equally.
        return ((((this.videoSpec.hashCode() ^ 1000003) * 1000003) ^ this.audioSpec.hashCode()) * 1000003) ^ this.outputFormat;
    }

    public final String toString() {
        BaseLocationComponent baseLocationComponent = this.videoSpec;
        ARTrackingCallback aRTrackingCallback = this.audioSpec;
        return "MediaSpec{videoSpec=" + baseLocationComponent + ", audioSpec=" + aRTrackingCallback + ", outputFormat=" + this.outputFormat + "}";
    }
}
