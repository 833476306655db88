package decode;

import android.graphics.Rect;

import java.util.Arrays;

import bitstream.BitReader;

/** Decodes rows of 2-bit run-length encoded palette indices into ARGB colors. */
public final class RunLengthDecoder {

    public final int[] palette = new int[4];

    public boolean invertedAlpha;

    public int[] colors;
    public int width;
    public int height;

    public int lastX = -1;
    public int lastY = -1;

    public Rect bounds;
    public boolean endOfStream;

    /**
     * Out-of-range indices, negative ones included, read element 0; an empty array throws.
     */
    public static int getClamped(int[] array, int index) {
        return index >= 0 && index < array.length ? array[index] : array[0];
    }

    // compose 4-bit alpha over 0xRRGGBB
    public static int withAlpha(int rgb, int alpha4bit) {
        // Multiplying by 17 stretches 4-bit alpha to 8 bits: 0 gives 0x00, 8 gives 0x88, 15 gives
        // 0xFF.
        return alpha4bit * 17 << 24 | (rgb & 0xffffff);
    }

    /**
     * Fills every second row of {@code colorsChunk}, starting at row 0 when {@code upward} is set
     * and at row 1 otherwise.
     */
    public final void decode(final BitReader reader,
                             final boolean upward,
                             final Rect encodedBounds,
                             final int[] colorsChunk) {
        final int encodedWidth = encodedBounds.width();
        final int encodedHeight = encodedBounds.height();
        // Rows are interlaced: one call writes rows 0, 2, 4... or 1, 3, 5..., each encodedWidth
        // entries long in colorsChunk.
        int yMin = upward ? 0 : 1;
        int offset = yMin * encodedWidth;
        while (true) {
            int remaining = encodedWidth;
            while (true) {
                // A code is 1 to 4 nibbles; reading stops once the value reaches 4, 16 or 64 after
                // 1, 2 or 3 nibbles. Nibble 0xD gives 3 pixels of color 1; nibbles 1,2 give 0x12,
                // 4 pixels of color 2.
                int run = 0;
                int bits = 1;
                boolean exhausted = false;

                // Read nibbles until the code is long enough; the low 2 bits pick the color,
                // the rest is the run length (a length of 0 fills the rest of the row).
                for (; run < bits && bits <= 0x40; bits <<= 2) {
                    if (reader.bitsLeft() < 4) {
                        exhausted = true;
                        break;
                    }
                    run = (run << 4) | reader.readBits(4);
                }

                // Running out of bits or chunk space ends decoding mid-row and leaves the rest of
                // the chunk unchanged.
                if (exhausted || offset >= colorsChunk.length) {
                    return;
                }

                final int color = run & 3;
                run = run < 4 ? encodedWidth : run >> 2;
                // A run never spills into the next row or past the end of the chunk.
                final int available = Math.min(Math.min(run, remaining), colorsChunk.length - offset);

                if (available > 0) {
                    Arrays.fill(colorsChunk, offset, offset + available, palette[color]);
                    remaining -= available;
                    offset += available;
                }
                if (remaining <= 0) {
                    break;
                }
            }
            yMin += 2;
            if (yMin >= encodedHeight) {
                return;
            }
            offset = yMin * encodedWidth;
            // Every row's codes start on a byte boundary.
            reader.byteAlign();
        }
    }

}
