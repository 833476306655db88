package text;

/**
 * Builds short log and URL texts from parts.
 */
public final class StringFormatter {

    private StringFormatter() {
    }

    /**
     * The parts joined in order, e.g. ("about/", "en", "/", "US") gives "about/en/US".
     */
    public static String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    /**
     * The value between a prefix and a suffix, e.g. (3, "Unknown (", ")") gives "Unknown (3)".
     */
    public static String concat(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    /**
     * The value between a prefix and a suffix, e.g. (640, "maxSize = '", "'") gives "maxSize = '640'".
     */
    public static String wrap(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }
}
