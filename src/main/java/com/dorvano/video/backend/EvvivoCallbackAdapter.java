/*
 * Lets one object stand in for three unrelated SDK callbacks, passing each callback's arguments
 * unchanged to a static handler on the matching backend class. The one untyped target is cast in
 * each method, so an instance only works for the callback whose owner it wraps.
 */
package com.dorvano.video.backend;

import com.epson.moverio.hardware.camera.CaptureDataCallback;
import com.evvivo.common.rendering.RenderExtension;
import com.evvivo.common.util.Vector3;
import com.evvivo.rendering.ExternalRendering;
import com.evvivo.tracker.InstantTracker;

/**
 * Multi-interface trampoline: implements CaptureDataCallback, ScenePickingCallback, and
 * ExternalRendering, dispatching to a MoverioBackendOverride, PointImmersionListener or
 * EvvivoBackend target supplied at construction.
 */
public final class EvvivoCallbackAdapter implements CaptureDataCallback, InstantTracker.ScenePickingCallback, ExternalRendering {

    /**
     * This must be a MoverioBackendOverride for frames, a PointImmersionListener for picking
     * results, or an EvvivoBackend for render extensions. Any other type throws ClassCastException
     * on the first call.
     */
    public final Object target;

    public EvvivoCallbackAdapter(Object target) {
        this.target = target;
    }

    @Override
    public void onCaptureData(long timestamp, byte[] frame) {
        MoverioEvvivoBackend.MoverioBackendOverride.dispatchFrame(
                (MoverioEvvivoBackend.MoverioBackendOverride) target, timestamp, frame);
    }

    @Override
    public void onCompletion(boolean success, Vector3 point) {
        EvvivoBackend$2.notifyImmersedPoint((InputBackendTracker.PointImmersionListener) target, success, point);
    }

    @Override
    public void onRenderExtensionCreated(RenderExtension renderExtension) {
        EvvivoBackend.setRenderExtension((EvvivoBackend) target, renderExtension);
    }
}
