package app.callbacks;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dorvano.core.managers.ActionBlock;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.syvonia.jfkit.persistence.Logger;
import com.syvonia.jfkit.utilities.ObjectIdentifier;

import java.io.File;
import java.util.Date;
import java.util.EnumSet;
import java.util.Locale;

/**
 * Class which provides simplified and centralized application logging.
 */
public abstract class AppLog {

    /**
     * While a sink is set, every log line is also reported to Crashlytics.
     */
    @Nullable
    private static LogSink sink;

    //<editor-fold desc="Logger management">

    private static final String TAG_NAME = "SAMPLEAPP";

    /**
     * Configured once in the static block below and shared by all log calls.
     */
    private static final Logger logger;

    // Initialize the logger: file output, daily rotation, debug severity and up
    static {
        // Configured on a local variable and assigned only when complete, so the field never holds
        // a partly set up logger.
        final Logger tempLogger = new Logger();
        tempLogger.h(EnumSet.of(Logger.Output.FILE));
        tempLogger.i(Logger.Rotation.DAY);
        tempLogger.j(Logger.Severity.DEBUG);
        logger = tempLogger;
    }

    /**
     * The sink is read under the class lock that setSink holds. The report itself runs outside the
     * lock.
     */
    public static void reportToCrashlytics(@NonNull String message) {
        LogSink currentSink;
        synchronized (AppLog.class) {
            currentSink = sink;
        }
        if (null != currentSink) {
            FirebaseCrashlytics.getInstance().log(message);
        }
    }

    /**
     * Callers pass severity labels padded to eight characters so messages line up, for example
     * 'Info    - TAG: text'.
     */
    public static String formatLine(
            @NonNull String severity,
            @NonNull String tag,
            @Nullable String message
    ) {
        // A null message is rendered as "null".
        return format("%s - %s: %s", severity, tag, message);
    }

    public static void initialize(@NonNull Context context) {
        logger.g(context);
    }

    //</editor-fold>

    //<editor-fold desc="Error handling utilities">

    public static final int NONE = 0;

    //</editor-fold>

    //<editor-fold desc="File management">

    /**
     * @return The current log file, or null if the logger has no context.
     */
    @Nullable
    public static File getLogFile() {
        Context context = logger.c();
        if (null == context) {
            return null;
        }
        return logger.b(new Date(), context);
    }

    //</editor-fold>

    //<editor-fold desc="Logger output">

    public static void critical(@NonNull Object object, @Nullable String message) {
        critical(tagOf(object), message);
    }

    /**
     * Outputs a message with the CRITICAL severity-level.
     */
    public static void critical(@NonNull String tag, @Nullable String message) {
        String formattedLine = formatLine("Critical", tag, message);
        logger.f(formattedLine, Logger.Output.e, Logger.Severity.CRITICAL, Logger.Tags.o);
        reportToCrashlytics(formattedLine);
    }

    public static void debug(@NonNull Object object, @Nullable String message) {
        debug(tagOf(object), message);
    }

    /**
     * Outputs a message with the DEBUG severity-level.
     */
    public static void debug(@NonNull String tag, @Nullable String message) {
        String formattedLine = formatLine("Debug   ", tag, message);
        logger.f(formattedLine, Logger.Output.e, Logger.Severity.DEBUG, Logger.Tags.o);
        reportToCrashlytics(formattedLine);
    }

    public static void error(@NonNull Object object, @Nullable String message) {
        String tag = tagOf(object);
        error(tag, message);
    }

    /**
     * Outputs a message with the ERROR severity-level.
     */
    public static void error(
            @NonNull String tag,
            @Nullable String message
    ) {
        String formattedLine = formatLine("Error   ", tag, message);
        logger.f(formattedLine, Logger.Output.e, Logger.Severity.ERROR, Logger.Tags.o);
        reportToCrashlytics(formattedLine);
    }

    public static void error(
            @NonNull Object delegator,
            @NonNull String format,
            @NonNull Object[] args
    ) {
        error(delegator, format(format, args));
    }

    public static void info(@NonNull Object object, @Nullable String message) {
        info(tagOf(object), message);
    }

    /**
     * Outputs a message with the INFO severity-level.
     */
    public static void info(@NonNull String tag, @Nullable String message) {
        String formattedLine = formatLine("Info    ", tag, message);
        logger.f(formattedLine, Logger.Output.e, Logger.Severity.INFO, Logger.Tags.o);
        reportToCrashlytics(formattedLine);
    }

    public static void warning(@NonNull Object object, @Nullable String message) {
        warning(tagOf(object), message);
    }

    /**
     * Outputs a message with the WARNING severity-level.
     */
    public static void warning(@NonNull String tag, @Nullable String message) {
        String formattedLine = formatLine("Warning ", tag, message);
        logger.f(formattedLine, Logger.Output.e, Logger.Severity.WARNING, Logger.Tags.o);
        reportToCrashlytics(formattedLine);
    }

    public static void warning(
            @NonNull Object delegator,
            @NonNull String format,
            @NonNull Object[] args
    ) {
        warning(delegator, format(format, args));
    }

    //</editor-fold>

    //<editor-fold desc="Logger utilities">

    /**
     * Formats the message with the given arguments in the US locale; without arguments the
     * message is returned unchanged.
     */
    public static String format(@NonNull String format, @NonNull Object... args) {
        // Without arguments the text is not parsed as a format, so a literal '%' cannot make it
        // throw.
        if (args.length == 0) {
            return format;
        }
        return String.format(Locale.US, format, args);
    }

    /**
     * Gets a description of the supplied object that can more easily match identities in logs.
     */
    @NonNull
    public static String tagOf(@NonNull Object object) {
        // If an object implements both interfaces, LogTagSupplier takes precedence over LogTagged.
        if (object instanceof LogTagSupplier) {
            return ((LogTagSupplier) object).get();
        } else if (object instanceof LogTagged) {
            return ((LogTagged) object).getLogTag().get();
        } else {
            final String genericTag = object.getClass().getName();
            final long objectId = ObjectIdentifier.a(object);
            // For a plain object this gives the class name plus an identifier, for example
            // 'app.Foo<42>'.
            return format("%s<%d>", genericTag, objectId);
        }
    }

    /**
     * Sets the sink; while one is set, log lines are also reported to Crashlytics.
     */
    public static synchronized void setSink(@Nullable ActionBlock newSink) {
        // Only whether a sink is set matters for reporting. Passing null turns Crashlytics
        // reporting off.
        sink = newSink;
    }

    //</editor-fold>

    //<editor-fold desc="Tagged logger output">

    /**
     * A String is used as the tag itself; any other object goes through tagOf.
     */
    @NonNull
    private static String tagFor(@NonNull Object object) {
        return object instanceof String ? (String) object : tagOf(object);
    }

    public static void criticalTagged(@NonNull Object object, @Nullable String message) {
        critical(tagFor(object), message);
    }

    public static void debugTagged(@NonNull Object object, @Nullable String message) {
        debug(tagFor(object), message);
    }

    public static void logDebugTagged(@NonNull Object object, @Nullable String message) {
        debug(tagFor(object), message);
    }

    public static void infoTagged(@NonNull Object object, @Nullable String message) {
        info(tagFor(object), message);
    }

    public static void infoFor(@NonNull Object object, @Nullable String message) {
        info(tagFor(object), message);
    }

    public static void infoWithTag(@NonNull Object object, @Nullable String message) {
        info(tagFor(object), message);
    }

    public static void log(@NonNull Object object, @Nullable String message) {
        info(tagFor(object), message);
    }

    public static void warnTagged(@NonNull Object object, @Nullable String message) {
        warning(tagFor(object), message);
    }

    public static void warn(@NonNull Object object, @Nullable String message) {
        warning(tagFor(object), message);
    }

    public static void warnFormatted(@NonNull Object object, @NonNull String format, @NonNull Object[] args) {
        warning(tagFor(object), format(format, args));
    }

    public static void errorTagged(@NonNull Object object, @Nullable String message) {
        error(tagFor(object), message);
    }

    public static void e(@NonNull Object object, @Nullable String message) {
        error(tagFor(object), message);
    }

    public static void errorWithTag(@NonNull Object object, @Nullable String message) {
        error(tagFor(object), message);
    }

    public static void logError(@NonNull Object object, @Nullable String message) {
        error(tagFor(object), message);
    }

    public static void fail(@NonNull Object object, @Nullable String message) {
        error(tagFor(object), message);
    }

    public static void errorFormatted(@NonNull Object object, @NonNull String format, @NonNull Object[] args) {
        error(tagFor(object), format(format, args));
    }

    //</editor-fold>
}
