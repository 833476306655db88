/*
 * Stand-in for the Evvivo AR SDK (a native tracking engine that can't be had here): only the
 * members the app calls. Its licence check always refuses the key, so the plugins never load and
 * no render extension or tracking session is ever created.
 */
package com.evvivo;

import android.app.Activity;
import android.content.Context;

import com.evvivo.camera.CameraManager;
import com.evvivo.common.startup.StartupConfiguration;
import com.evvivo.plugins.PluginManager;
import com.evvivo.rendering.ExternalRendering;
import com.evvivo.tracker.TrackerManager;

public class EvvivoSDK {
    private final ExternalRendering externalRendering;
    private final CameraManager cameraManager = new CameraManager();
    private final TrackerManager trackerManager = new TrackerManager();
    private final PluginManager pluginManager = new PluginManager();

    public EvvivoSDK(ExternalRendering externalRendering) {
        this.externalRendering = externalRendering;
    }

    /** The licence key is refused whatever it is; the SDK then stays unlicensed. */
    public void onCreate(Context context, Activity activity, StartupConfiguration configuration) {
        pluginManager.licensed = false;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public TrackerManager getTrackerManager() {
        return trackerManager;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        cameraManager.setListener(null);
    }
}
