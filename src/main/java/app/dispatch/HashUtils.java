package app.dispatch;

import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import app.callbacks.AppLog;

/**
 * Hash, text and log-line helpers shared by the data classes and the blocks: hash steps for
 * boolean fields, message concatenation, a text field's trimmed text and the tagged log lines
 * built from a prefix, a value and a suffix.
 */
public final class HashUtils {

    private HashUtils() {
    }

    //<editor-fold desc="Hash">

    /**
     * One hash step: adds the boolean's hash to the running hash, then multiplies by 31 for the
     * next field, which the caller adds.
     */
    public static int combine(int hash, boolean value) {
        return (hash * 31 + Boolean.hashCode(value)) * 31;
    }

    //</editor-fold>

    //<editor-fold desc="Text">

    /**
     * Joins the parts in order with no separator; a null part is written as "null".
     */
    @NonNull
    public static String concat(Object... parts) {
        final StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    @NonNull
    public static String concatenate(Object... parts) {
        return concat(parts);
    }

    @NonNull
    public static String buildMessage(Object... parts) {
        return concat(parts);
    }

    @NonNull
    public static StringBuilder newBuilder(@Nullable String start) {
        return new StringBuilder().append(start);
    }

    /**
     * The field's text, trimmed; null when there is no field.
     */
    @Nullable
    public static String getText(@Nullable TextView field) {
        return field == null ? null : field.getText().toString().trim();
    }

    @Nullable
    public static String readText(@Nullable TextView field) {
        return getText(field);
    }

    @Nullable
    public static String textOf(@Nullable EditText field) {
        return getText(field);
    }

    @Nullable
    public static String hashOf(@Nullable EditText field) {
        return getText(field);
    }

    //</editor-fold>

    //<editor-fold desc="Errors">

    /**
     * The error for an element of a list that is not of the expected type.
     */
    @NonNull
    public static RuntimeException errorAt(int index, @NonNull List<?> list) {
        return new ClassCastException(concat("Unexpected element. [index = '", index, "'; element = '", list.get(index), "']"));
    }

    /**
     * The error for a value that has no encoder.
     */
    @NonNull
    public static RuntimeException newError(@Nullable Object value) {
        return new IllegalArgumentException(concat("No encoder for value. [type = '",
                value == null ? null : value.getClass().getName(), "']"));
    }

    //</editor-fold>

    //<editor-fold desc="Log lines (prefix, value, suffix, tag)">

    public static void logInfo(String prefix, @Nullable Object value, String suffix, @NonNull Object tag) {
        AppLog.infoTagged(tag, concat(prefix, value, suffix));
    }

    public static void logSuccess(String prefix, @Nullable Object value, String suffix, @NonNull Object tag) {
        AppLog.infoTagged(tag, concat(prefix, value, suffix));
    }

    public static void logFormatted(String prefix, @Nullable Object value, String suffix, @NonNull Object tag) {
        AppLog.infoTagged(tag, concat(prefix, value, suffix));
    }

    public static void concatAndLog(String prefix, @Nullable Object value, String suffix, @NonNull Object tag) {
        AppLog.infoTagged(tag, concat(prefix, value, suffix));
    }

    public static void warnWithTag(String prefix, @Nullable Object value, String suffix, @NonNull Object tag) {
        AppLog.warnTagged(tag, concat(prefix, value, suffix));
    }

    public static void logError(String prefix, @Nullable Object value, String suffix, @NonNull Object tag) {
        AppLog.errorTagged(tag, concat(prefix, value, suffix));
    }

    public static void logFailure(String prefix, @Nullable Object value, String suffix, @NonNull Object tag) {
        AppLog.errorTagged(tag, concat(prefix, value, suffix));
    }

    public static void errorWithTag(String prefix, @Nullable Object value, String suffix, @NonNull Object tag) {
        AppLog.errorTagged(tag, concat(prefix, value, suffix));
    }

    public static void logJoined(String prefix, @Nullable Object value, String suffix, @NonNull Object tag) {
        AppLog.errorTagged(tag, concat(prefix, value, suffix));
    }

    public static void logConcat(String prefix, @Nullable Object value, String suffix, @NonNull Object tag) {
        AppLog.errorTagged(tag, concat(prefix, value, suffix));
    }

    public static void logConcatenated(String prefix, @Nullable Object value, String suffix, @NonNull Object tag) {
        AppLog.errorTagged(tag, concat(prefix, value, suffix));
    }

    //</editor-fold>
}
