/*
 * Converts between color ints and "#rrggbb" text, and judges a color dark when its Android
 * luminance is below 0.5.
 */
package app.device;

import android.graphics.Color;

import androidx.annotation.Nullable;

@SuppressWarnings({"SameParameterValue", "WeakerAccess"})
public abstract class ColorUtils {

    @Nullable
    public static Integer parseHex(String hexString) {
        if (hexString == null) {
            return null;
        }

        if (!hexString.startsWith("#")) {
            hexString = "#" + hexString;
        }

        // Color.parseColor throws IllegalArgumentException for text it cannot read, and that
        // exception reaches the caller.
        return Color.parseColor(hexString);
    }

     private static final HexValidator validator = new HexValidator();

    @Nullable
    public static String toHex(Integer value) {
        if (value == null) {
            return null;
        }
        String hexRepr = Integer.toHexString(value);

        // Example: 0xFF336699 gives "ff336699", whose last six characters "336699" become
        // "#336699".
        if (hexRepr.length() > 6) {
            // Always ignore alpha if present
            hexRepr = hexRepr.substring(hexRepr.length() - 6);
        }
        if (!hexRepr.startsWith("#")) {
            hexRepr = "#" + hexRepr;
        }

        return validator.isValid(hexRepr) ? hexRepr : null;
    }

    public static boolean isDark(int color) {
        return Color.luminance(color) < 0.5;
    }
}
