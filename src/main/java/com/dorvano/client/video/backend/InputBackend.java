package com.dorvano.client.video.backend;

import android.app.Activity;
import android.util.Log;
import android.util.Size;

import com.dorvano.client.video.InputManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * Base class for input source implementations.
 * Via setActivity() the activity using this object can be attached and detached. The following
 * activity methods are optional and looked up by reflection:
 *
 *  void onResolutionListChanged(Size[] sizes); //called when a new set of resolutions is available
 *  int streamFrameWidth();             //retrieve UI resolution (pixels)
 *  int streamFrameHeight();            //retrieve UI resolution (pixels)
 *
 */
public abstract class InputBackend {
    /**
     * Receives events from this backend and its requests to start or stop the video source.
     */
    protected InputBackendListener listener;

    InputBackend(InputBackendListener listener){
        this.listener = listener;
    }

    //activity (UI interaction)
    protected WeakReference<Activity> activity = null;

    /** set the UI activity and return the previously set one */
    public Activity setActivity(Activity activity){
        Log.i(getClass().getName(), "setActivity()");
        Activity prev = (this.activity == null) ? null : this.activity.get();
        // The activity is held weakly so this backend does not keep it alive; the returned
        // previous activity is null if none was set or it was already collected.
        this.activity = new WeakReference<>(activity);
        return prev;
    }

    /** get the size needed to send frames to the attached imager */
    public Size getImageSize(){
        // Here both sizes come from the InputManager frame size; subclasses may give them
        // different meanings.
        return new Size(InputManager.getFrameWidth(), InputManager.getFrameHeight());
    }

    /** get actual frame size that is sent to InputManager. This can be used for displaying purposes */
    public Size getFrameSize(){
        return new Size(InputManager.getFrameWidth(), InputManager.getFrameHeight());
    }

    //fallback messages that can be sent to the Activity using this source
    protected void onResolutionListChanged(Size[] sizes){
        try {
            // getDeclaredMethod only finds a method declared on the activity's own class, not an
            // inherited one; any failure, including no activity being set, is logged and
            // swallowed.
            Activity activity = this.activity.get();
            Method meth;
            meth = activity.getClass().getDeclaredMethod("onResolutionListChanged", (Class<?>) Size[].class);
            meth.invoke(activity, (Object) sizes);
        }catch (Throwable t){
            Log.e(getClass().getName(), "onResolutionListChanged() failed", t);
        }
    }

    //fallback messages that can be received from the Activity using this source
    protected int streamFrameWidth(){
        try {
            Activity activity = this.activity.get();
            Method meth = activity.getClass().getDeclaredMethod("streamFrameWidth");
            // The boxed result is unboxed to int; on any failure, including a missing activity, 0
            // is returned.
            return (int) meth.invoke(activity);
        }catch (Throwable t){
            Log.e(getClass().getName(), "streamFrameWidth() failed", t);
            return 0;
        }
    }
    protected int streamFrameHeight(){
        try {
            Activity activity = this.activity.get();
            Method meth = activity.getClass().getDeclaredMethod("streamFrameHeight");
            return (int) meth.invoke(activity);
        }catch (Throwable t){
            Log.e(getClass().getName(), "streamFrameHeight() failed", t);
            return 0;
        }
    }

    public abstract void init();

    public abstract  void resume();
    public abstract  void pause();

    /** Cleanup state */
    public abstract void destroy();

    /** status: index of the currently active camera, or -1 if no camera is in use. Useful for UI */
    public abstract int getActiveCamera();
    /** status: number of available cameras */
    public abstract int getCameraCount();
    /** status: return if torch is currently active */
    public abstract boolean isTorchActive();

    /** activate the camera specified by an index */
    public abstract void setActiveCamera(int camera, InputManager.CameraChangeListener listener);
    /** turn the torch on/off */
    public abstract boolean toggleTorch(boolean on);
    /** set camera zoom level */
    public abstract void setCameraZoomLevel(float level);
    /** reconfigure the stream of the current activity */
    public abstract void reconfigureStream();

    /**
     * By default barcode scanning is unsupported, and starting or stopping it does nothing.
     */
    public boolean barcodeScannerSupported(){
        return false;
    }

    public void barcodeScannerStart(InputManager.BarCodeScanListener listener){

    }

    public void barcodeScannerStop(){

    }
}
