package com.epson.moverio.library;

import com.epson.moverio.library.usb.UsbException;
import com.epson.moverio.library.usb.UsbRecorder;

/**
 * Wraps a USB recorder for a camera control.
 */
public class CameraConnection {
    /**
     * Assigned only after the bitrate has been applied.
     */
    public UsbRecorder connection;

    /**
     * Creates a recorder for the given camera control.
     * @param control  The camera control, must not be null.
     * @param listener An optional listener.
     * @throws IllegalArgumentException If control is null.
     */
    public CameraConnection(CameraControl control, CameraController listener) throws LibraryException {
        // Checked first, because the device is read from control on the next step.
        if (control == null) throw new IllegalArgumentException();

        try {
            // A null listener passes no USB callback to the recorder.
            UsbRecorder connection = new UsbRecorder(control.device, listener == null ? null : listener.usb);
            // Every recorder gets the fixed bitrate 5000000 before it is stored.
            try {
                connection.setBitrate(5000000);
            } catch (UsbException e) {
                try {
                    connection.close();
                } catch (UsbException closeError) {
                    e.addSuppressed(closeError);
                }
                throw e;
            }
            this.connection = connection;
        } catch (UsbException e) {
            throw new LibraryException(e);
        }
    }

    /**
     * Closes the recorder.
     */
    public void close() throws LibraryException {
        try {
            connection.close();
        } catch (UsbException e) {
            throw new LibraryException(e);
        }
    }

    /**
     * Sets the recorder's frame rate.
     * @param mode A value of the frame rate.
     */
    public void setMode(int mode) throws LibraryException {
        try {
            // mode is passed through unchanged as the frame rate.
            connection.setFrameRate(mode);
        } catch (UsbException e) {
            throw new LibraryException(e);
        }
    }

    /**
     * Sets the recorder's output path.
     * @param command The output path.
     */
    public void sendCommand(String command) throws LibraryException {
        try {
            // The string is used as the recorder's output path.
            this.connection.setOutputPath(command);
        } catch (UsbException e) {
            throw new LibraryException(e);
        }
    }
}
