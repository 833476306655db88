/*
 * Immutable value pairing a non-null quality with an integer aspect ratio. Equality, hashing and
 * the text form all use both fields.
 */
package app.dispatch;

public final class QualityRatio {
    public final int aspectRatio;
    public final AppConfig quality;

    public QualityRatio(AppConfig quality, int aspectRatio) {
        // Rejecting null here lets equals, hashCode and toString use quality without null checks.
        if (quality == null) {
            throw new NullPointerException("Null quality");
        }
        this.quality = quality;
        this.aspectRatio = aspectRatio;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof QualityRatio) {
            QualityRatio other = (QualityRatio) o;
            return this.quality.equals(other.quality) && this.aspectRatio == other.aspectRatio;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Mixes the quality hash and the aspect ratio with XOR and a multiply that wraps on int
        // overflow. Equal pairs therefore always get equal hashes, as equals requires.
        return ((this.quality.hashCode() ^ 1000003) * 1000003) ^ this.aspectRatio;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder("QualityRatio{quality=").append(this.quality).append(", aspectRatio=");
        return util.StringFormatter.appendSuffix(builder, this.aspectRatio, "}");
    }
}
