/*
 * Stand-in for the Evvivo SDK plugin loader: without a valid licence no native plugin loads, and
 * the caller's error callback is told so.
 */
package com.evvivo.plugins;

import com.evvivo.common.ErrorCallback;
import com.evvivo.common.EvvivoError;

public class PluginManager {
    public boolean licensed;

    public void registerNativePlugins(String libraryName, String identifier, ErrorCallback errorCallback) {
        if (!licensed) {
            errorCallback.onError(new EvvivoError(EvvivoError.LICENSE_INVALID, "Invalid license key, plugin '" + libraryName + "' not loaded"));
        }
    }
}
