package app.device;

import java.util.regex.Pattern;

/**
 * Accepts a colour written as "#" and six hex digits, the form ColorUtils.toHex builds.
 */
final class HexValidator {
    private static final Pattern PATTERN = Pattern.compile("^#[0-9a-fA-F]{6}$");

    boolean isValid(String hex) {
        return hex != null && PATTERN.matcher(hex).matches();
    }
}
