/*
 * Stand-in for the Epson Moverio SDK's USB camera and sensor host (the headset hardware and its
 * native UVC driver can't be had here): only the members the vendored Moverio classes call. No
 * Moverio headset is ever connected, so no device is found, nothing opens and every camera
 * request fails with -1; owners, listeners and permission callbacks are still kept and released.
 */
package com.epson.moverio.hardware.usb;

import android.content.Context;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.view.Surface;
import android.view.SurfaceHolder;

import androidx.core.content.ContextCompat;

import com.epson.moverio.hardware.camera.CameraController;
import com.epson.moverio.hardware.camera.CaptureDataCallback;
import com.epson.moverio.hardware.camera.CaptureDataCallback2;
import com.epson.moverio.hardware.camera.CaptureStateCallback;
import com.epson.moverio.hardware.camera.CaptureStateCallback2;
import com.epson.moverio.library.CameraControl;
import com.epson.moverio.library.LibraryException;
import com.epson.moverio.util.PermissionGrantResultCallback;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CameraHost {
    /** Receives the frames of the audio/video requests of a controller. */
    public interface PermissionCallback {
        void onError(Throwable error);
        void onRequest(Object request) throws LibraryException;
    }

    /** Receives the frames of a camera stream. */
    public interface HostListener {
        void onFrame(CameraControl.ResultHolder result) throws LibraryException;
    }

    /** Hears the headset's USB attach and detach, as UsbPermissionReceiver2 reports them. */
    public interface UsbListener {
        void onAttached();
        void onDetached();
    }

    /** Receives the USB events of one host. */
    public abstract static class UsbDeviceEvents {
        public CameraHost host;

        public abstract void onError(Throwable error);
    }

    /** Permission state per owner: {requested, denied}. */
    public static final Map<Object, Boolean[]> permissionStates = new ConcurrentHashMap<>();
    public static final Map<Object, Boolean[]> devices = new ConcurrentHashMap<>();
    public static final Map<Object, PermissionGrantResultCallback> permissionCallbacks = new ConcurrentHashMap<>();
    public static final List<UsbListener> listeners = new ArrayList<>();

    public final String logTag = "CameraHost";
    public final Context context;
    public final UsbManager usbManager;
    public UsbDevice usbDevice = null;
    public UsbDeviceConnection controlConnection = null;
    public Object openedCamera = null;
    public CameraControl control = null;
    public CameraControl cameraControl = null;

    public CaptureStateCallback stateCallback = null;
    public CaptureStateCallback2 stateCallback2 = null;
    public CaptureDataCallback dataCallback = null;
    public SurfaceHolder surfaceHolder = null;
    public CaptureStateCallback captureStateCallback = null;
    public CaptureStateCallback2 captureStateCallback2 = null;
    public CaptureDataCallback captureDataCallback = null;
    public CaptureDataCallback2 captureDataCallback2 = null;
    public Surface previewSurface = null;
    public SurfaceHolder previewHolder = null;
    public boolean previewStarted = false;
    public String captureDataFormat = "rgb565";
    /** Width, height and frame rate. */
    public final int[] captureInfo = {640, 480, 30};

    private CameraController controller = null;
    private UsbDeviceStateCallback listener = null;
    private final List<Object> users = new ArrayList<>();
    private final List<UsbDeviceStateCallback> stateCallbacks = new ArrayList<>();
    private boolean recording = false;
    private boolean pending = false;
    private UsbPermissionReceiver2 usbReceiver = null;
    private long lastAccessTime = System.currentTimeMillis();

    public CameraHost(Context context) {
        this.context = context;
        this.usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public static String getLogTag(CameraHost host) {
        return host.logTag;
    }

    public static Context getContext(CameraHost host) {
        return host.context;
    }

    public static UsbManager getUsbManager(CameraHost host) {
        return host.usbManager;
    }

    /** No headset: nothing is ever waiting for a permission. */
    public static UsbDevice getPendingDevice(CameraHost host) {
        return null;
    }

    /** No device streams, so a packet has nowhere to go. */
    public static void deliverPacket(CameraHost host, byte[] data, long timestamp, int length) {
        host.lastAccessTime = System.currentTimeMillis();
    }

    public static void setPending(CameraHost host, boolean pending) {
        host.pending = pending;
    }

    public static void clearPending(CameraHost host) {
        host.pending = false;
    }

    /** Looks for the headset again before a USB broadcast is handled. */
    public static void checkState(CameraHost host) {
        host.findMoverioDevice();
    }

    /** A broadcast concerns this host only for the headset it found (never, with no headset). */
    public static boolean isTracked(CameraHost host, UsbDevice device) {
        return device != null && device.equals(host.usbDevice);
    }

    public static CaptureStateCallback getCallback(CameraHost host) {
        return host.stateCallback != null ? host.stateCallback : host.stateCallback2;
    }

    /** Nothing is ever recorded, so no file is open. */
    public static boolean isFileOpen(CameraHost host, File file) {
        return false;
    }

    public static long getLastAccessTime(CameraHost host) {
        return host.lastAccessTime;
    }

    public void setController(CameraController controller) {
        this.controller = controller;
    }

    public void setListener(UsbDeviceStateCallback listener) {
        this.listener = listener;
    }

    /** Looks for the headset among the attached USB devices; with none attached, usbDevice stays null. */
    public void findMoverioDevice() {
        usbDevice = null;
    }

    public boolean isDeviceConnected() {
        return usbDevice != null;
    }

    public boolean initializeDevice() {
        return usbDevice != null;
    }

    public boolean initUvcDevice() {
        return initializeDevice();
    }

    /** A detached owner's device is neither open nor waiting any more. */
    public void updateDevice(Object owner, boolean detached) {
        Boolean[] state = devices.get(owner);
        if (detached && state != null) {
            state[0] = false;
            state[1] = false;
        }
    }

    public boolean isRuntimePermissionGranted() {
        return true;
    }

    public void requestRuntimePermission() {
    }

    /** There is no device to ask for, so the owner is told at once that permission is denied. */
    public void requestPermission(Object owner, PermissionGrantResultCallback callback) {
        permissionStates.put(owner, new Boolean[]{Boolean.FALSE, Boolean.TRUE});
        if (callback != null) {
            callback.onPermissionGrantResult("com.android.example.USB_PERMISSION", -1);
        }
    }

    public boolean addDeviceStateCallback(UsbDeviceStateCallback callback) {
        if (callback == null || stateCallbacks.contains(callback)) {
            return false;
        }
        return stateCallbacks.add(callback);
    }

    /** The first user registers the host's receiver of USB permission, attach and detach broadcasts. */
    public void registerUser(Object owner) {
        if (!users.contains(owner)) {
            users.add(owner);
        }
        if (usbReceiver == null) {
            IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
            filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            usbReceiver = new UsbPermissionReceiver2(this);
            ContextCompat.registerReceiver(context, usbReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        }
    }

    public void unregisterUser(Object owner) {
        users.remove(owner);
        if (users.isEmpty() && usbReceiver != null) {
            context.unregisterReceiver(usbReceiver);
            usbReceiver = null;
        }
    }

    public void addPermissionCallback(Object owner, PermissionGrantResultCallback callback) {
        permissionCallbacks.put(owner, callback);
    }

    public void removePermissionCallback(Object owner) {
        permissionCallbacks.remove(owner);
    }

    /** Hands each runtime-permission result to every registered callback. */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (PermissionGrantResultCallback callback : permissionCallbacks.values()) {
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                callback.onPermissionGrantResult(permissions[i], grantResults[i]);
            }
        }
    }

    public void releaseClient(Object owner) {
        permissionCallbacks.remove(owner);
        users.remove(owner);
    }

    public void closeOwner(Object owner) {
        permissionStates.remove(owner);
    }

    public void releaseOwner(Object owner) {
        releaseClient(owner);
    }

    public void closeDevice(Object owner, boolean force) {
        permissionStates.remove(owner);
        openedCamera = null;
    }

    public void setActive(boolean active) {
    }

    public void closeCamera() {
        openedCamera = null;
    }

    public void releaseCamera() {
        control = null;
        cameraControl = null;
    }

    public void closeDevice(boolean force) {
        openedCamera = null;
    }

    public boolean isCapturing() {
        return false;
    }

    public void applyDefaults() throws IOException {
    }

    public int startCapture() {
        return -1;
    }

    public int startRecord(File path) {
        return -1;
    }

    public int takePicture(File path) {
        return -1;
    }

    public int stopPreview() {
        previewStarted = false;
        return -1;
    }

    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public String getCaptureDataFormat() {
        return captureDataFormat;
    }

    public int[] getCaptureSize() {
        return new int[]{captureInfo[0], captureInfo[1]};
    }

    public int getCaptureFps() {
        return captureInfo[2];
    }

    public void setCaptureSize(int width, int height) {
        captureInfo[0] = width;
        captureInfo[1] = height;
    }

    public void setCaptureFps(int fps) throws IOException {
        captureInfo[2] = fps;
    }

    public List<String> getSupportedFormats() {
        return Collections.emptyList();
    }

    public List<int[]> getFrameSizes(String format) {
        return Collections.emptyList();
    }

    public List<String> getIndicatorModes() {
        return Collections.emptyList();
    }

    public List<String> getPowerLineFrequencyModes() {
        return Collections.emptyList();
    }

    public List<String> getFocusModes() {
        return Collections.emptyList();
    }

    public String getExposureMode() {
        return "auto";
    }

    public String getWhiteBalanceMode() {
        return "auto";
    }

    public String getPowerLineFrequencyControlMode() {
        return "auto";
    }

    public String getFocusMode() {
        return "auto";
    }

    public int getFocusDistanceMin() {
        return 0;
    }

    public int getFocusDistanceMax() {
        return 0;
    }

    public int setExposureMode(String mode) throws IOException {
        return -1;
    }

    public int setExposureTime(int time) throws IOException {
        return -1;
    }

    public int setBrightness(int brightness) throws IOException {
        return -1;
    }

    public int setSharpness(int sharpness) throws IOException {
        return -1;
    }

    public int setWhiteBalanceMode(String mode) throws IOException {
        return -1;
    }

    public int setWhiteBalanceTemperature(int temperature) throws IOException {
        return -1;
    }

    public int setPowerLineFrequency(String mode) throws IOException {
        return -1;
    }

    public int setFocusMode(String mode) throws IOException {
        return -1;
    }

    public int setFocusDistance(int distance) throws IOException {
        return -1;
    }

    public int setIndicatorMode(String mode) throws IOException {
        return -1;
    }

    public int setGain(int gain) throws IOException {
        return -1;
    }
}
