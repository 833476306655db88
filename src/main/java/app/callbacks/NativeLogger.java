/*
 * Forwards log records written by native code through a pipe into AppLog. attachPipe stores the
 * descriptor in the shared static pipeFd, interrupts any live reader thread and, for a non-null
 * descriptor, starts a thread whose SwitchTask calls readPipe. readPipe decodes records until the
 * thread is interrupted, the descriptor becomes invalid, a length is out of range or a read fails,
 * mapping each record's Android priority to an AppLog level.
 */
package app.callbacks;

import android.util.Log;

import androidx.annotation.Nullable;

import java.io.DataInputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public abstract class NativeLogger {
    private static final String TAG_NAME = "NativeLogger";
    private static final Runnable readerTask;
    @Nullable
    private static FileDescriptor pipeFd;
    @Nullable
    private static Thread readerThread;
    private static final int MAX_TAG_LENGTH = 100;
    private static final int MAX_LOG_LENGTH = 10000;

    static {
        // Id 0 makes SwitchTask call readPipe, so each thread started by attachPipe reads whatever
        // pipeFd holds at that time.
        readerTask = new SwitchTask(0);
    }

    /**
     * Reads records from the native pipe: priority, tag length, tag bytes, message length and
     * message bytes, with lengths and priority as ints in native byte order.
     */
    public static void readPipe() {
        DataInputStream pipeStream = new DataInputStream(new FileInputStream(pipeFd));
        try {
            int priority;
            int tagLength;
            int length;
            byte[] intarr = new byte[4];
            // The buffer is backed by intarr, so each readFully into intarr is seen by getInt; the
            // rewind after each getInt sets the position back to 0 so the next getInt decodes the
            // newly read four bytes.
            ByteBuffer readBuffer = ByteBuffer.wrap(intarr);
            readBuffer.order(ByteOrder.nativeOrder());
            while (!Thread.currentThread().isInterrupted() && pipeFd.valid()) {
                pipeStream.readFully(intarr);
                priority = readBuffer.getInt();
                readBuffer.rewind();
                pipeStream.readFully(intarr);
                tagLength = readBuffer.getInt();
                // A tag length outside 0 to 100, such as -1 or 101, ends the loop before any bytes
                // are allocated for it.
                if (tagLength < 0 || tagLength > MAX_TAG_LENGTH) {
                    AppLog.warning(TAG_NAME, "Interrupting thread due to funky tagLen... probably pipe broke. fd: " + pipeFd.valid());
                    break;
                }
                readBuffer.rewind();
                byte[] analyticsStrData = new byte[tagLength];
                pipeStream.readFully(analyticsStrData);
                pipeStream.readFully(intarr);
                length = readBuffer.getInt();
                if (length < 0 || length > MAX_LOG_LENGTH) {
                    AppLog.warning(TAG_NAME, "Interrupting thread due to funky logLen... probably pipe broke. fd: " + pipeFd.valid());
                    break;
                }
                readBuffer.rewind();
                byte[] analyticsNumData = new byte[length];
                pipeStream.readFully(analyticsNumData);
                String tag = new String(analyticsStrData, StandardCharsets.UTF_8);
                String log = new String(analyticsNumData, StandardCharsets.UTF_8);
                // DEBUG and INFO both go to info and WARN to warning; every other priority,
                // including VERBOSE, ERROR and ASSERT, is logged as an error.
                switch (priority) {
                    case Log.DEBUG:
                    case Log.INFO:
                        AppLog.info(tag, log);
                        continue;
                    case Log.WARN:
                        AppLog.warning(tag, log);
                        continue;
                    default:
                        AppLog.error(tag, log);
                }
            }
        } catch (IOException ioException) {
            // readFully throws EOFException, an IOException, when the stream ends mid-record, so
            // that also ends the loop.
            AppLog.warning(TAG_NAME, "Interrupting thread due to exception");
        }
        AppLog.debug(TAG_NAME, "Pipe thread finished");
    }

    public static void attachPipe(@Nullable FileDescriptor fd) {
        Thread cachedThread = readerThread;
        if (cachedThread != null && cachedThread.isAlive()) {
            readerThread.interrupt();
        }
        readerThread = null;
        pipeFd = fd;
        // A null descriptor leaves no reader thread running.
        if (fd != null) {
            readerThread = new Thread(readerTask);
            readerThread.start();
        }
    }
}
