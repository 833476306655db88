package com.syvonia.jfkit.persistence;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumSet;
import java.util.Locale;

/**
 * Writes log lines to logcat and, once it has a context, to a log file in the app's files
 * directory, a new file for each period of the rotation. Lines below the minimum severity are
 * dropped.
 */
public final class Logger {
    public enum Severity {
        DEBUG(Log.DEBUG), INFO(Log.INFO), WARNING(Log.WARN), ERROR(Log.ERROR), CRITICAL(Log.ASSERT);

        final int priority;

        Severity(int priority) {
            this.priority = priority;
        }
    }

    public enum Output {
        CONSOLE, FILE;

        /**
         * The outputs every line goes to besides the logger's own: logcat.
         */
        public static final EnumSet<Output> e = EnumSet.of(CONSOLE);
    }

    public enum Tags {
        ;

        /**
         * No tags.
         */
        public static final EnumSet<Tags> o = EnumSet.noneOf(Tags.class);
    }

    public enum Rotation {
        DAY("yyyy-MM-dd");

        final String pattern;

        Rotation(String pattern) {
            this.pattern = pattern;
        }
    }

    private static final String TAG = "Logger";
    private static final String LOG_DIRECTORY = "logs";

    private EnumSet<Output> outputs = EnumSet.of(Output.CONSOLE);
    private Rotation rotation = Rotation.DAY;
    private Severity severity = Severity.DEBUG;
    private Context context;

    public synchronized void h(EnumSet<Output> outputs) {
        this.outputs = outputs == null ? EnumSet.noneOf(Output.class) : EnumSet.copyOf(outputs);
    }

    public synchronized void i(Rotation rotation) {
        this.rotation = rotation == null ? Rotation.DAY : rotation;
    }

    public synchronized void j(Severity severity) {
        this.severity = severity == null ? Severity.DEBUG : severity;
    }

    /**
     * Gives the logger the context whose files directory holds the log files.
     */
    public synchronized void g(Context context) {
        this.context = context == null ? null : context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public synchronized Context c() {
        return this.context;
    }

    /**
     * The log file for the date under the rotation.
     */
    public synchronized File b(Date date, Context context) {
        final File directory = new File(context.getFilesDir(), LOG_DIRECTORY);
        return new File(directory, "log-" + new SimpleDateFormat(this.rotation.pattern, Locale.US).format(date) + ".txt");
    }

    /**
     * Writes the line to the logger's outputs and the given ones, unless its severity is below
     * the minimum.
     */
    public void f(String line, EnumSet<Output> outputs, Severity severity, EnumSet<Tags> tags) {
        final EnumSet<Output> targets;
        final Context context;
        synchronized (this) {
            if (severity.ordinal() < this.severity.ordinal()) {
                return;
            }
            targets = EnumSet.copyOf(this.outputs);
            context = this.context;
        }
        if (outputs != null) {
            targets.addAll(outputs);
        }
        if (targets.contains(Output.CONSOLE)) {
            Log.println(severity.priority, TAG, line);
        }
        if (targets.contains(Output.FILE) && context != null) {
            writeToFile(context, line);
        }
    }

    private synchronized void writeToFile(Context context, String text) {
        final Date now = new Date();
        final File file = b(now, context);
        final File directory = file.getParentFile();
        if (directory != null && !directory.isDirectory() && !directory.mkdirs()) {
            return;
        }
        final String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now);
        try (Writer writer = new FileWriter(file, true)) {
            writer.write(stamp);
            writer.write(' ');
            writer.write(text);
            writer.write('\n');
        } catch (IOException e) {
            Log.w(TAG, "Failed to write the log file. [file = '" + file + "']", e);
        }
    }
}
