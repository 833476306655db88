/*
 * Holds native startup options: the rendering APIs to request, a texture id and whether the camera
 * must be running at startup. It also handles the origin: the default is NATIVE_API, and
 * isValidOrigin accepts only UNITY or NATIVE_API.
 */
package com.evvivo;

import androidx.annotation.Keep;
import com.evvivo.common.rendering.RenderSettings;
import com.evvivo.common.startup.StartupConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@Keep
public class NativeStartupConfiguration extends StartupConfiguration {
    @Keep
    public static final String ORIGIN_DEFAULT = "NATIVE_API";

    @Keep
    public static final String ORIGIN_UNITY = "UNITY";

    /**
     * Starts as an empty list, so a caller that never sets APIs reads an empty list rather than
     * null.
     */
    private List<RenderSettings.RenderingAPI> renderingAPIs = new ArrayList<>();

    /**
     * Reads as true unless setEnsureRunningCameraOnStartup(false) is called.
     */
    private boolean ensureRunningCameraOnStartup = true;

    private int textureId = 0;


    @Keep
    public List<RenderSettings.RenderingAPI> getRenderingAPI() {
        // Returns the held list itself, so changes a caller makes to it reach this configuration.
        return this.renderingAPIs;
    }

    @Keep
    public boolean isCameraRunningOnStartupEnsured() {
        return this.ensureRunningCameraOnStartup;
    }

    @Keep
    public int getTextureId() {
        return this.textureId;
    }


    @Keep
    public void setRenderingAPI(RenderSettings.RenderingAPI... renderingAPIs) {
        if(renderingAPIs == null) {
            throw new IllegalArgumentException("RenderingAPI can not be null");
        }

        // A call with no arguments stores an empty list, and the fixed-size list from
        // Arrays.asList rejects add or remove.
        this.renderingAPIs = Arrays.asList(renderingAPIs);
    }

    @Keep
    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    @Override
    public String getDefaultOrigin() {
        return NativeStartupConfiguration.ORIGIN_DEFAULT;
    }

    @Override
    public boolean isValidOrigin() {
        List<String> validOrigins = new ArrayList<>();
        validOrigins.add(NativeStartupConfiguration.ORIGIN_UNITY);
        validOrigins.add(NativeStartupConfiguration.ORIGIN_DEFAULT);
        return a != null && (validOrigins.contains(a));
    }


    @Keep
    public void setEnsureRunningCameraOnStartup(boolean ensureRunningCameraOnStartup) {
        this.ensureRunningCameraOnStartup = ensureRunningCameraOnStartup;
    }

}
