/*
 * Writes a peer connection's RTC event log to a file, capped at 10,000,000 bytes. Start does
 * nothing while a log runs, and stop acts only after a start that the connection accepted.
 */
package com.dorvano.client.dependencies.webrtc;

import android.os.ParcelFileDescriptor;

import org.webrtc.PeerConnection;

import java.io.File;
import java.io.IOException;

import app.callbacks.AppLog;

/**
 * The RTC event log of a peer connection, written to a file from start to stop.
 */
public final class MessageContentType {

    private static final int MAX_SIZE_BYTES = 10_000_000;

    private final PeerConnection connection;
    private boolean started;

    public MessageContentType(PeerConnection connection) {
        this.connection = connection;
    }

    public void start(File file) {
        if (started) {
            return;
        }
        int mode = ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE;
        try (ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, mode)) {
            // detachFd hands the raw descriptor to the connection, so closing the
            // ParcelFileDescriptor does not close it. If the connection refuses, started stays
            // false.
            started = connection.startRtcEventLog(descriptor.detachFd(), MAX_SIZE_BYTES);
        } catch (IOException e) {
            AppLog.error("MessageContentType", "Failed to create the RTC event log file: " + e.getMessage());
        }
    }

    public void stop() {
        if (started) {
            connection.stopRtcEventLog();
            started = false;
        }
    }
}
