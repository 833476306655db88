/*
 * Connects the Epson Moverio camera and sensors to the native Evvivo pipeline. An inner subclass
 * of MoverioBackend draws to no surface. When rendering is set up, it reports the horizontal FOV
 * and frame size to native code, then installs a capture callback that copies each frame into a
 * direct buffer and passes it on. The outer class hands lifecycle and camera-control calls to that
 * inner backend. While resumed, it also listens to the magnetometer and accelerometer, keeping the
 * latest reading of each so that every update sends both triples. resume needs an earlier
 * setActivity, because it opens sensors through the manager that setActivity creates.
 */
package com.dorvano.video.backend;

import android.app.Activity;
import android.hardware.Sensor;
import android.util.Log;

import com.dorvano.video.CameraSelectionCallback;
import com.epson.moverio.hardware.camera.CameraProperty;
import com.epson.moverio.hardware.sensor.SensorData;
import com.epson.moverio.hardware.sensor.SensorDataListener;
import com.epson.moverio.hardware.sensor.SensorManager;

import java.io.IOException;
import java.nio.ByteBuffer;

/// Evvivo backend fed by the Epson Moverio camera and sensors
public class MoverioEvvivoBackend extends EvvivoBackend {

    /// Unique log identifier
	private static final String LOGTAG = "MoverioEvvivoBackend";

    /// Native bridging methods
    private native void nativeCameraChanged( float hfov, int width, int height );
    /**
     * Receives one frame in a direct buffer, along with the row width and the bytes per pixel;
     * every caller here passes 4 bytes per pixel.
     */
    private native void nativeCameraFrame( ByteBuffer buffer, int width, int bpp );
    private native void nativeCameraReleased();

    /// Moverio sensor manager
    private SensorManager sensorManager = null;

    /// Sensor data state
    private final float[] geomagXYZ = new float[3];
    /**
     * Both arrays start at zero, so the first update from either sensor sends zeros for the other
     * sensor's triple.
     */
    private final float[] accelXYZ = new float[3];

    /// Sensors listeners
    private final SensorDataListener geomagListener = sensorData -> applyGeomag(sensorData);

    /**
     * The listeners are kept as fields so that pause closes the same instances that resume opened.
     */
    private final SensorDataListener accelListener = sensorData -> applyAccel(sensorData);

    /// Moverio camera backend whose frames are passed to the native side
    private final MoverioBackendOverride movBackend = new MoverioBackendOverride();
    /**
     * A non-static inner class, so it can call the outer instance's native methods while using the
     * frame size, device manager and camera device it inherits.
     */
    public class MoverioBackendOverride extends MoverioBackend {

        /// Frames are delivered through the capture callback instead
        @Override public void getStreamFrame( float[] fov ) {}
        /**
         * Closing the camera tells the native side that no more frames will come.
         */
        @Override public void onCameraClosed() { nativeCameraReleased(); }

        /// We don't render to any surface
        @Override public void createSurface(CameraProperty properties) {}
        @Override public void destroySurface() {}

        /// Entry of the capture callback adapter: hands one frame to the native side
        static void dispatchFrame(MoverioBackendOverride target, long timestamp, byte[] data) {
            target.sendFrame(data);
        }

        private void sendFrame(byte[] data) {
            // A direct buffer gives native code memory it can read directly; a new one is
            // allocated and filled for each frame.
            ByteBuffer safe_data = ByteBuffer.allocateDirect(data.length);
            safe_data.put(data);
            nativeCameraFrame(safe_data, frameWidth, 4);
        }

        /// Reports the camera FOV and frame size, then starts frame capture
        @Override
        public void setupRendering(CameraProperty props) {
            // The product name chooses the FOV: one model string gets 67.7 and every other name
            // falls back to 60.
            String model = deviceManager.getHeadsetProductName();
            float fov = switch (model) {
                default -> 60.f;
                case "BT-35E" -> 67.7f; // BT-35E FOV
            };
            Log.i(LOGTAG, "setupRendering() headset:" + model + " hFOV:" + fov);
            // The geometry is reported before the capture callback is installed, so the native
            // side knows the frame size before the first frame arrives.
            nativeCameraChanged( fov, frameWidth, frameHeight );
            activeCameraDevice.setCaptureDataCallback( (timestamp, data) -> {
                ByteBuffer safe_data = ByteBuffer.allocateDirect( data.length );
                safe_data.put( data );
                nativeCameraFrame( safe_data, frameWidth, 4 );
            });
            // Any nonzero result from startCapture counts as failure, and the exception reaches
            // whoever called setupRendering.
            if( activeCameraDevice.startCapture() != 0 ) {
                throw new RuntimeException("Failed to start capture");
            }
        }
    }

    /// Initialization
    public MoverioEvvivoBackend() {
        super();
        // Camera ID reported to the Evvivo SDK
        this.externalCameraIdentifier = "acty_moverio";
    }

    @Override
    public Activity setActivity(Activity activity) {
        super.setActivity(activity);
        Activity set = movBackend.setActivity(activity);
        // The sensor manager is rebuilt only when the inner backend's returned activity differs
        // from the new one; the old manager is released first so that two managers never coexist.
        if (set != activity) {
            if (this.sensorManager != null) {
                this.sensorManager.release();
            }
            // Initialize the sensor manager with the new Activity, logging permission results
            this.sensorManager = new SensorManager(activity, (permission, grantResult) ->
                    Log.w(LOGTAG, "onPermissionGrantResult() " + permission + " is " + (grantResult == 0 ? "GRANTED" : "DENIED")));
        }
        return set;
    }

    @Override
    public void resume(){
        // The inner backend resumes before the base class; pause reverses this, pausing the base
        // first and the inner backend last.
        this.movBackend.resume();
        super.resume();

        try
        {
            // If opening the magnetometer throws, the accelerometer open is skipped as well, since
            // both sit in one try block.
            this.sensorManager.open(Sensor.TYPE_MAGNETIC_FIELD, this.geomagListener);
            this.sensorManager.open(Sensor.TYPE_ACCELEROMETER, this.accelListener);
        }
        catch( IOException ioe )
        {
            Log.e( LOGTAG, "Error opening sensor", ioe );
        }
    }

    @Override
    public void destroy(){
        if (this.sensorManager != null) {
            sensorManager.release();
            sensorManager = null;
        }

        this.movBackend.destroy();
        // Marks no camera as selected before the base class tears down.
        this.activeCamera = -1;
        super.destroy();
    }

    @Override
    public void pause(){
        if (this.sensorManager != null) {
            this.sensorManager.close(this.geomagListener);
            this.sensorManager.close(this.accelListener);
        }
        super.pause();
        this.movBackend.pause();
    }

    @Override
    public void reconfigureStream() {
        super.reconfigureStream();
        this.movBackend.reconfigureStream();
    }

    @Override
    public boolean toggleTorch( boolean enable ) { return this.movBackend.toggleTorch( enable ); }
    @Override
    public boolean isTorchActive() { return this.movBackend.isTorchActive(); }
    @Override
    public int getActiveCamera() { return this.movBackend.getActiveCamera(); }
    @Override
    public int getCameraCount() { return this.movBackend.getCameraCount(); }
    @Override
    public void setActiveCamera( int index, CameraSelectionCallback callback ) {
        this.movBackend.setActiveCamera( index, callback );
    }

    @Override
    public void setCameraZoomLevel( float zoom ) {
        this.movBackend.setCameraZoomLevel( zoom );
    }

    private void applyGeomag( SensorData sensorData ) {
        geomagXYZ[0] = sensorData.values[0];
        geomagXYZ[1] = sensorData.values[1];
        geomagXYZ[2] = sensorData.values[2];
        // Each magnetometer update sends its new values together with the last stored
        // accelerometer values.
        nativeUpdateSensors(
                geomagXYZ[0], geomagXYZ[1], geomagXYZ[2], // Geomag
                accelXYZ[0], accelXYZ[1], accelXYZ[2]  // Accel
        );
    }

    private void applyAccel( SensorData sensorData ) {
        // The axes are negated before storing; for example, a reading of (0, 9.8, 0) is stored and
        // sent as (0, -9.8, 0).
        accelXYZ[0] = -sensorData.values[0];
        accelXYZ[1] = -sensorData.values[1];
        accelXYZ[2] = -sensorData.values[2];
        nativeUpdateSensors(
                geomagXYZ[0], geomagXYZ[1], geomagXYZ[2], // Geomag
                accelXYZ[0], accelXYZ[1], accelXYZ[2]  // Accel
        );
    }
}
