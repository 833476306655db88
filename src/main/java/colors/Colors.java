package colors;

/**
 * Colour helpers of the drawings.
 */
public final class Colors {

    private Colors() {
    }

    /** The colour with its alpha replaced by the given 0-255 value. */
    public static Integer withAlpha(Integer color, int alpha) {
        if (color == null) {
            return null;
        }
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }
}
