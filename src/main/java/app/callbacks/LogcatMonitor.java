package app.callbacks;

import app.dispatch.HashUtils;

import app.packages.PlatformCompat;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Lazy;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Monitors logcat for this process and copies its output into log files in the app's Logs
 * directory.
 */
public final class LogcatMonitor {

    //<editor-fold desc="Constants">

    private static final String TAG = "LogcatMonitor";

    /**
     * Maximum log file size in bytes (50 MB). Beyond it the current log file is shrunk.
     */
    private static final int MAX_FILE_SIZE = 50 * 1024 * 1024;

    /**
     * Delay in milliseconds between two iterations of the copier loop.
     */
    private static final int COPY_RETRY_DELAY_MS = 1000;

    /**
     * Name format of the 'latest' log file.
     */
    private static final String LATEST_LOG_FORMAT = "%s.latest.log";

    /**
     * Name format of the gzip-compressed copy of the 'latest' log file. The copier creates it when
     * a pause rotates the current file.
     */
    private static final String LATEST_GZ_FORMAT = "%s.latest.gz";

    /**
     * Name format of the current log file, to which log lines are written.
     */
    private static final String CURRENT_LOG_FORMAT = "%s.current.log";

    /**
     * Name format of the gzip-compressed copy of the current log file. getLogFiles() regenerates
     * it on every call.
     */
    private static final String CURRENT_GZ_FORMAT = "%s.current.gz";

    /**
     * Name of the old Logcat log file, contained in the logs directory.
     */
    private static final String LOGCAT_NAME = "Logcat";

    /**
     * Configuration point which dictates whether log compressing will be turned on. If enabled,
     * logs files will be compressed using {@link #gzipFile(File, File)}. Otherwise, they will be
     * kept as plain text.
     */
    private static final Lazy<Boolean> GZIP_ROTATION_ENABLED = Lazy.c(() -> true);

    /**
     * When true, logcat is run with '-v color', so the copied lines contain color escape
     * sequences. The value follows the build's DEBUG flag.
     */
    private static final Lazy<Boolean> COLOR_ENABLED =
            Lazy.c(() -> com.dorvano.client.BuildConfig.DEBUG);

    /**
     * On API 24 and later, logcat filters by process with '--pid'. On older releases,
     * buildLogcatProcess filters by piping through grep on the pid instead.
     */
    private static final Lazy<Boolean> PID_FILTER_ENABLED =
            Lazy.c(() -> Build.VERSION.SDK_INT >= Build.VERSION_CODES.N);

    //</editor-fold>

    /**
     * Copier loop that copies the output stream of the logcat process into the current log file
     * until the stop flag is set.
     */
    public static void runCopier(
            @NonNull LogFiles logFiles,
            @NonNull Process process,
            @NonNull AtomicBoolean isPausedFlag,
            @NonNull AtomicBoolean shouldStopFlag
    ) {
        // Runs on its own thread until shouldStopFlag is set or no writer can be opened. Each pass
        // shrinks, rotates, copies, then sleeps.
        AppLog.info(TAG, "Copier started.");

        // Target of the append writer. It is re-obtained after each rotation.
        File currentFile = logFiles.currentLogFile();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        BufferedWriter writer = null;
        // Pause state seen on the previous pass. Comparing it with the flag makes rotation happen
        // once per false-to-true change, not on every paused pass.
        boolean isPaused = isPausedFlag.get();
        while (!shouldStopFlag.get()) {
            // Size is checked once per pass, before that pass's lines are copied. The file can
            // therefore exceed MAX_FILE_SIZE by up to one pass of output before it is shrunk.
            long currentFileSize = currentFile.length();

            // Limit file size, if exceeded
            if (currentFileSize > MAX_FILE_SIZE) {
                AppLog.warning(
                        TAG,
                        String.format(
                                Locale.US,
                                "File size limit exceeded: shrinking it. [size = '%d/%d bytes']",
                                currentFileSize,
                                MAX_FILE_SIZE
                        )
                );
                // The append writer is closed before the file is rewritten, so its buffered lines
                // are not mixed into the rewrite. It is reopened later in this same pass.
                if (null != writer) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        AppLog.warning(TAG, "Failed to close copier writer before shrink.");
                    }
                    writer = null;
                }

                FileInputStream stream = null;
                try {
                    stream = new FileInputStream(currentFile);
                } catch (FileNotFoundException e) {
                    AppLog.error(TAG, "Failed to shrink file: input stream not created.");
                }

                // Shrink the current log file: read all its lines, drop the oldest ones at the
                // top, then write the rest back.
                if (null != stream) {
                    // The whole file is held in memory here. A linked list makes removing the head
                    // range cheap.
                    List<String> lines = new LinkedList<>();

                    // Read all the lines
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
                    try {
                        // Reads until no more data is available. A null line at end of stream is
                        // skipped.
                        while (bufferedReader.ready()) {
                            String line = bufferedReader.readLine();
                            if (null != line) {
                                lines.add(line);
                            }
                        }
                    } catch (IOException e) {
                        AppLog.error(TAG, "Failed to read file while shrinking it.");
                        // A null list marks a failed read, so the file is left untouched rather
                        // than rewritten with part of its lines.
                        lines = null;
                    } finally {
                        try {
                            bufferedReader.close();
                        } catch (IOException e) {
                            logShrinkReaderCloseFailure();
                        }
                    }

                    if (null != lines) {
                        // Calculate how many lines to delete
                        final int totalLines = lines.size();
                        // An empty file has nothing to drop and stays as it is.
                        if (0 != totalLines) {
                            // Drops the oldest fifth, and always at least one line. For example,
                            // 1000 lines drop 200 and keep 800, while 3 lines drop 1 and keep 2.
                            int linesToDeleteCount = totalLines / 5;
                            if (linesToDeleteCount < 1) {
                                linesToDeleteCount = 1;
                            }
                            lines.subList(0, linesToDeleteCount).clear();
                            BufferedWriter bufferedWriter = null;
                            try {
                                // Opened without append, so the kept lines replace the whole
                                // content.
                                bufferedWriter = new BufferedWriter(new FileWriter(currentFile, false));
                            } catch (IOException e) {
                                HashUtils.logJoined(
                                        "Failed to create file writer while shrinking it. [file = '",
                                        currentFile.getAbsolutePath(),
                                        "']",
                                        TAG
                                );
                            }

                            if (null != bufferedWriter) {
                                try {
                                    for (String line : lines) {
                                        bufferedWriter.write(line);
                                        bufferedWriter.newLine();
                                    }
                                    bufferedWriter.flush();
                                } catch (IOException e) {
                                    AppLog.error(
                                            TAG,
                                            "Failed to write file while shrinking it: deleting it."
                                    );
                                    // After the partial file is deleted, the append writer opened
                                    // below creates a fresh, empty one.
                                    currentFile.delete();
                                } finally {
                                    try {
                                        bufferedWriter.close();
                                    } catch (IOException e) {
                                        logShrinkWriterCloseFailure();
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Detect paused state change
            boolean newPausedFlag = isPausedFlag.get();
            // Rotation happens only on entering pause. A new current file is opened in this same
            // pass, while incoming lines are discarded until resume.
            if (!isPaused && newPausedFlag) {
                // Closing first flushes buffered lines, so all of them end up in the renamed
                // 'latest' file.
                if (null != writer) {
                    try {
                        writer.close();
                    } catch (IOException e) {
                        AppLog.warning(
                                TAG,
                                "Failed to close copier writer before changing logcat file."
                        );
                    }
                    writer = null;
                }

                // Get 'latest' log file destination, rename current to latest, re-obtain new
                // 'current' log file; compress 'latest' if enabled
                File latestFile = logFiles.latestLogFile();
                currentFile.renameTo(latestFile);
                currentFile = logFiles.currentLogFile();

                if (GZIP_ROTATION_ENABLED.a()) {
                    File latestGzFile = logFiles.latestGzFile();
                    boolean gzipSuccess = gzipFile(latestFile, latestGzFile);
                    // The plain 'latest' file is deleted only when gzip exits with 0. A failed
                    // compression keeps the uncompressed copy.
                    if (gzipSuccess) {
                        latestFile.delete();
                    }
                }
            }
            isPaused = newPausedFlag;

            // Reached at startup and after a shrink or rotation. Append mode keeps any existing
            // content.
            if (null == writer) {
                try {
                    writer = new BufferedWriter(new FileWriter(currentFile, true));
                } catch (IOException e) {
                    HashUtils.logJoined(
                            "Failed to create copier writer. [file = '",
                            currentFile.getAbsolutePath(),
                            "']",
                            TAG
                    );
                }
                // With no writer the loop ends even if no stop was requested, and the reader is
                // closed below.
                if (null == writer) {
                    break;
                }
            }

            // While paused, lines are read but discarded
            BufferedWriter activeWriter = isPaused ? null : writer;
            try {
                // ready() keeps the copier from waiting on an idle logcat pipe, so the stop and
                // pause flags are rechecked every pass.
                while (reader.ready()) {
                    String line = reader.readLine();
                    // Lines are still read while paused, which keeps the pipe drained. Discarded
                    // lines are not recovered on resume.
                    if (null != line && null != activeWriter) {
                        activeWriter.append(line);
                        activeWriter.newLine();
                    }
                }
                if (null != activeWriter) {
                    activeWriter.flush();
                }
            } catch (IOException e) {
                // A failed read or write does not end the loop. The next pass retries with the
                // same writer.
                AppLog.error(
                        TAG,
                        "Error occurred while copying logs line; retrying in the next loop."
                );
            }

            try {
                // Bounds the polling rate. A stop takes effect within roughly this delay plus one
                // pass.
                Thread.sleep(COPY_RETRY_DELAY_MS);
            } catch (InterruptedException e) {
                // Catching the exception clears the thread's interrupt status. Only shouldStopFlag
                // ends the loop.
                AppLog.warning(
                        TAG,
                        "Interrupted thread while waiting before resuming the logcat copier."
                );
            }
        }

        // Closing flushes any lines still buffered before the copier exits.
        if (null != writer) {
            try {
                writer.close();
            } catch (IOException e) {
                AppLog.warning(TAG, "Failed to close copier writer.");
            }
        }

        try {
            reader.close();
        } catch (IOException e) {
            AppLog.warning(TAG, "Failed to close copier reader.");
        }

        AppLog.info(TAG, "Copier stopped.");
    }

    public static void logShrinkReaderCloseFailure() {
        AppLog.warning(TAG, "Failed to close file reader while shrinking it.");
    }

    public static void logShrinkWriterCloseFailure() {
        AppLog.warning(TAG, "Failed to close file writer while shrinking it.");
    }

    /**
     * Set when the class is loaded. logcat -T starts from this time, so earlier log lines are not
     * copied.
     */
    private static final Date START_TIME = new Date();

    /**
     * The single monitor, created on the first getInstance() call.
     */
    private static final Lazy<LogcatMonitor> INSTANCE = Lazy.c(LogcatMonitor::new);

    @NonNull
    public static LogcatMonitor getInstance() {
        return INSTANCE.a();
    }

    /**
     * Passed to the copier thread as its pause flag, so pause() and resume() take effect without
     * restarting the thread.
     */
    private final AtomicBoolean paused = new AtomicBoolean(false);

    /**
     * Stop flag of the copier started last. Each startWriter replaces it, and stop() clears it.
     */
    @Nullable
    private AtomicBoolean copierStop;

    /**
     * Work starts running once {@link #startWriter(LogcatMonitor, Context, Process)} is called.
     */
    @Nullable
    private Thread copierThread;

    /**
     * Read and written only through synchronized methods, under this monitor's lock.
     */
    private boolean running;

    @Nullable
    private Process logcatProcess;

    @Nullable
    private LogFiles logFiles;

    //<editor-fold desc="Public methods">

    /**
     * List of the log files of this monitor.
     */
    @NonNull
    public synchronized List<File> getLogFiles() {
        // Before a writer has started, or after stop(), no files are listed.
        if (null == logFiles) {
            return Collections.emptyList();
        } else {
            List<File> result = new ArrayList<>();

            // Add 'latest' log file, preferring the compressed one
            File latestFile = logFiles.latestGzFile();
            // The compressed 'latest' file is preferred. The plain one is listed only when no
            // compressed copy exists.
            if (latestFile.exists()) {
                result.add(latestFile);
            } else {
                latestFile = logFiles.latestLogFile();
                if (latestFile.exists()) {
                    result.add(latestFile);
                }
            }

            // Add 'current' log file, compressed if gzip succeeds
            File currentFile = logFiles.currentLogFile();
            File currentGzFile = logFiles.currentGzFile();
            // The live current file is recompressed on every call. The gz copy is listed only when
            // gzip exits with 0 and the copy exists; otherwise the plain file is listed.
            if (gzipFile(currentFile, currentGzFile)) {
                if (currentGzFile.exists()) {
                    result.add(currentGzFile);
                }
            } else if (currentFile.exists()) {
                result.add(currentFile);
            }

            return result;
        }
    }

    /**
     * Indicates whether a writer is currently running.
     */
    public synchronized boolean isRunning() {
        return running;
    }

    /**
     * Idempotent. The copier rotates the current file on its next pass after the flag turns true.
     */
    public synchronized void pause() {
        if (paused.get()) {
            return;
        }
        paused.set(true);
        AppLog.info(TAG, "Writer paused.");
    }

    /**
     * Idempotent. The copier starts writing again on its next pass.
     */
    public synchronized void resume() {
        if (!paused.get()) {
            return;
        }
        paused.set(false);
        AppLog.info(TAG, "Writer resumed.");
    }

    /**
     * Prepares the log files of the given monitor and starts its copier thread on the given
     * logcat process.
     *
     * @param monitor Monitor whose writer is started.
     * @param context Context that supplies the storage path used for this writer.
     * @param process Logcat process whose output is copied.
     */
    public static void startWriter(
            @NonNull LogcatMonitor monitor,
            @NonNull Context context,
            @NonNull Process process
    ) {
        monitor.paused.set(false);
        AppLog.info(TAG, String.format(Locale.US, "Writer starting %s.", "resumed"));

        // Create log files based on the app's logs directory and move the old log file, if any.
        File appStorage = context.getApplicationContext().getDir("Logs", Context.MODE_PRIVATE);
        LogFiles logFiles = new LogFiles(appStorage);
        // Log file used by the old single-file layout in the same directory.
        File oldLogFile = new File(appStorage, LOGCAT_NAME + ".log");
        File currentLogFile = logFiles.currentLogFile();
        // The old file becomes the current file only when no current file exists yet. If one
        // exists, or the rename fails, the old file is deleted, and only a failed delete is
        // logged.
        if (oldLogFile.exists() && (currentLogFile.exists() || !oldLogFile.renameTo(currentLogFile))
                && !oldLogFile.delete()) {
            AppLog.error(TAG, "Failed to delete old file.");
        }
        monitor.logFiles = logFiles;

        // Start worker thread
        AtomicBoolean shouldStopFlag = new AtomicBoolean(false);
        // The monitor's own paused flag is shared with the thread, while the stop flag is new for
        // each start.
        AtomicBoolean pausedFlag = monitor.paused;
        Thread copierThread = monitor.copierThread = new Thread(
                () -> runCopier(logFiles, process, pausedFlag, shouldStopFlag),
                "LogcatMonitor-Copier"
        );
        // Stored before the thread starts, so stop() can reach the flag of this exact thread.
        monitor.copierStop = shouldStopFlag;
        copierThread.start();
    }

    /**
     * Stops the writer.
     */
    public synchronized void stop() {
        // Does nothing unless setRunning(true) was called.
        if (!isRunning()) {
            return;
        }

        // Set before the join. The copier checks it once per pass.
        if (null != copierStop) {
            copierStop.set(true);
            copierStop = null;
        }

        if (null != copierThread) {
            if (copierThread.isAlive()) {
                try {
                    // Waits without a timeout, so stop() blocks while holding the monitor lock
                    // until the copier finishes its current pass.
                    copierThread.join();
                } catch (InterruptedException e) {
                    AppLog.warning(TAG, "Copier interrupted while joining.");
                }
            }
            copierThread = null;
        }

        // The logcat process is destroyed only after the join, so the copier is no longer reading
        // from it in the normal case.
        if (null != logcatProcess) {
            logcatProcess.destroy();
            logcatProcess = null;
        }

        logFiles = null;

        setRunning(false);
    }

    //</editor-fold>

    public synchronized void setRunning(boolean running) {
        this.running = running;
    }

    /**
     * Launches logcat with the command the logcat monitor understands and keeps the launched
     * process as this monitor's logcat process.
     */
    @Nullable
    public Process buildLogcatProcess() {
        // Matches the time format that logcat's -T option accepts.
        SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US);
        StringBuilder processBuilder = new StringBuilder("logcat -T '")
                .append(timeFormat.format(START_TIME))
                .append("'");

        boolean enableInProcessFilterMode = PID_FILTER_ENABLED.a();
        if (enableInProcessFilterMode) {
            // Restricts logcat output to this process.
            processBuilder.append(" --pid ").append(android.os.Process.myPid());
        }

        processBuilder.append(" -v threadtime");
        if (COLOR_ENABLED.a()) {
            processBuilder.append(" -v color");
        }
        // Passes every tag at Debug priority and above.
        processBuilder.append(" *:D");

        if (!enableInProcessFilterMode) {
            // In threadtime format the pid stands between spaces, so grep on ' pid ' keeps this
            // process's lines.
            processBuilder.append(" | grep ' ").append(android.os.Process.myPid()).append(" '");
        }

        // Error output is merged into the stream that the copier reads.
        processBuilder.append(" 2>&1");

        // Kept so stop() can destroy it. It is null when launching failed.
        return logcatProcess = launchProcess(
                processBuilder.toString(),
                exception -> AppLog.error(TAG, "Failed to build logcat process.")
        );
    }

    //<editor-fold desc="Static process-launching methods">

    /**
     * Launches the given command in a subprocess through "sh -c".
     *
     * @param command   Shell command to execute on the launched process.
     * @param onFailure Block called if the process cannot be launched.
     * @return Process object if successfully launched, or null in case of an exception.
     */
    @Nullable
    public static Process launchProcess(
            @NonNull String command,
            @NonNull Blocks.FailureBlock onFailure
    ) {
        try {
            // Running through "sh -c" lets the command use quoting, pipes and redirection.
            Process process = new ProcessBuilder("sh", "-c", command).start();
            AppLog.debug(
                    TAG,
                    String.format(
                            Locale.US,
                            "Process launched. [tag = '%s'; command = '%s']",
                            AppLog.tagOf(process),
                            command
                    )
            );
            return process;
        } catch (IOException exception) {
            onFailure.i(exception);
            return null;
        }
    }

    /**
     * Runs a shell command in a separate process and returns the exit value, which equals 0 on
     * success.
     *
     * @param command   Shell command that will be executed.
     * @param onFailure Block called if the process cannot be launched or waiting is interrupted.
     * @return Exit value from the subprocess, or -1 in case of failure to execute the process
     * altogether.
     */
    public static int runShellCommand(
            @NonNull String command,
            @NonNull Blocks.FailureBlock onFailure
    ) {
        Process process = launchProcess(command, onFailure);
        if (null == process) {
            return -1;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PlatformCompat.waitForProcess(process);
            } else {
                process.waitFor();
            }
            int exitValue = process.exitValue();
            AppLog.debug(
                    TAG,
                    String.format(
                            Locale.US,
                            "Process exited. [tag = '%s'; exitValue = '%d']",
                            AppLog.tagOf(process),
                            exitValue
                    )
            );
            return exitValue;
        } catch (InterruptedException e) {
            onFailure.i(e);
            return -1;
        }
    }

    /**
     * Executes gzip on the supplied file and stores the compressed file in a destination.
     *
     * @param inFile  File to gzip.
     * @param outFile Destination of the compressed file.
     * @return true on success, false if failure occurred during gzip.
     */
    public static boolean gzipFile(
            @NonNull File inFile,
            @NonNull File outFile
    ) {
        Lazy<String> failureMessageProvider = Lazy.c(
                () -> String.format(
                        Locale.US,
                        "Error occurred while executing shell gzip. [inFile = '%s'; outFile = " +
                                "'%s']",
                        inFile.getAbsolutePath(),
                        outFile.getAbsolutePath()
                )
        );
        // gzip -c writes to standard output and leaves inFile in place. The shell redirect creates
        // or overwrites outFile.
        boolean success = (0 == runShellCommand(
                String.format(Locale.US, "gzip -c '%s' > '%s'", inFile, outFile),
                exception -> AppLog.error(TAG, failureMessageProvider.a())
        ));
        // A nonzero exit code, or -1 from a failed launch or interrupted wait, counts as failure.
        if (!success) {
            AppLog.error(TAG, failureMessageProvider.a());
        }
        return success;
    }

    //</editor-fold>
}
