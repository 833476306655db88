/*
 * An immutable playback snapshot: a source, four long time fields and five state flags. The
 * constructor rejects invalid flag combinations. The with methods return this when the value is
 * unchanged and a full copy otherwise. equals and hashCode compare every field.
 */
package app.callback2;

import java.util.Objects;

import media.MediaSourceId;
import playback.Preconditions;

public final class PlaybackState {

    public final boolean isBuffering;
    public final boolean isLive;
    public final boolean isPlaying;
    public final boolean isReady;
    public final boolean isSeeking;
    public final long startUs;
    public final long positionUs;
    public final long durationUs;
    public final long bufferedUs;

    public final MediaSourceId source;


    public PlaybackState(MediaSourceId source, long startUs, long positionUs, long durationUs, long bufferedUs,
                         boolean isLive, boolean isPlaying, boolean isReady, boolean isSeeking, boolean isBuffering)
    {
        // Buffering requires ready: isBuffering true with isReady false fails the check.
        Preconditions.checkArgument(!isBuffering || isReady);
        // Seeking likewise requires ready.
        Preconditions.checkArgument(!isSeeking || isReady);
        // Playing excludes ready, seeking and buffering, so a playing state must have those three
        // false; isPlaying and isReady both true fails.
        Preconditions.checkArgument(!isPlaying || !(isReady || isSeeking || isBuffering));

        this.source = source;
        this.startUs = startUs;
        this.positionUs = positionUs;
        this.durationUs = durationUs;
        this.bufferedUs = bufferedUs;
        this.isLive = isLive;
        this.isPlaying = isPlaying;
        this.isReady = isReady;
        this.isSeeking = isSeeking;
        this.isBuffering = isBuffering;
    }

    /**
     * An unchanged position returns the same instance; a changed one builds a copy, which passes
     * the constructor checks again because the flags are unchanged.
     */
    public final PlaybackState withPosition(long positionUs) {
        if (positionUs == this.positionUs) {
            return this;
        }
        return new PlaybackState(source,
                startUs,
                positionUs,
                durationUs,
                bufferedUs,
                isLive,
                isPlaying,
                isReady,
                isSeeking,
                isBuffering);
    }

    public final PlaybackState withStartTime(long startUs) {
        if (startUs == this.startUs) {
            return this;
        }
        return new PlaybackState(source,
                startUs,
                positionUs,
                durationUs,
                bufferedUs,
                isLive,
                isPlaying,
                isReady,
                isSeeking,
                isBuffering);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        } else {
            if (obj != null) {
                Class<?> aClass = obj.getClass();
                // Exact class comparison; because the class is final, this matches an instanceof
                // check.
                if (getClass() == aClass) {
                    PlaybackState other = (PlaybackState) obj;
                    return startUs == other.startUs
                            && positionUs == other.positionUs
                            && durationUs == other.durationUs
                            && bufferedUs == other.bufferedUs
                            && isLive == other.isLive
                            && isPlaying == other.isPlaying
                            && isReady == other.isReady
                            && isSeeking == other.isSeeking
                            && isBuffering == other.isBuffering
                            && Objects.equals(source, other.source);
                }
            }
            // Reached for null or for an object of another class.
            return false;
        }
    }

    @Override
    public final int hashCode() {
        // A null source hashes as 0, matching equals, which accepts a null source. 527 is 17
        // * 31, the usual seed folded into the first step.
        int result = Objects.hashCode(source) + 527;
        // The cast keeps only the low 32 bits, so 0x100000005 and 5 contribute alike; equal states
        // still hash equally.
        result = 31 * result + (int) startUs;
        result = 31 * result + (int) positionUs;
        result = 31 * result + (int) durationUs;
        result = 31 * result + (int) bufferedUs;
        result = 31 * result + (isLive ? 1 : 0);
        result = 31 * result + (isPlaying ? 1 : 0);
        result = 31 * result + (isReady ? 1 : 0);
        result = 31 * result + (isSeeking ? 1 : 0);
        return 31 * result + (isBuffering ? 1 : 0);
    }
}
