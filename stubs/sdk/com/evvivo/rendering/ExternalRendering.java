/*
 * Stand-in for the Evvivo SDK hook that hands the render extension to the app.
 */
package com.evvivo.rendering;

import com.evvivo.common.rendering.RenderExtension;

public interface ExternalRendering {
    void onRenderExtensionCreated(RenderExtension renderExtension);
}
