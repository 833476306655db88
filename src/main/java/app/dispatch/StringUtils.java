package app.dispatch;

/**
 * String helpers of the dispatch package.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Joins the parts in order with no separator; a null part is written as "null".
     */
    public static String concat(String... parts) {
        final StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
