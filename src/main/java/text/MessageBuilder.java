package text;

import android.util.Log;

/**
 * Log texts of the Moverio device classes: a quoted command with its failed reply, and argument
 * errors of the form {@code <prefix><value>)}.
 */
public final class MessageBuilder {

    private MessageBuilder() {
    }

    /** For example {@code "getbright"is failed. [NG 1]}. */
    public static String build(String command, String middle, String reply) {
        return "\"" + command + middle + reply + "]";
    }

    public static String join(String command, String middle, String reply) {
        return build(command, middle, reply);
    }

    public static StringBuilder builder(String text) {
        return new StringBuilder(text);
    }

    public static void logNullArgument(Object argument, String tag) {
        Log.e(tag, "Argument error.(" + argument + ")");
    }

    public static void logWithValue(Object value, String prefix, String tag) {
        Log.e(tag, prefix + value + ")");
    }

    public static void errorWithValue(Object value, String prefix, String tag) {
        Log.e(tag, prefix + value + ")");
    }

    public static void warn(Object value, String prefix, String tag) {
        Log.w(tag, prefix + value + ")");
    }
}
