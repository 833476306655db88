/*
 * Observer callback that casts each notified object to ZoomRefreshable and tells it to refresh its
 * zoom.
 */
package com.dorvano.client.dependencies.webrtc.views;

import com.syvonia.jfkit.utilities.Observers;

public final class ZoomRefreshBlock implements Observers.NotificationBlock {

    @Override
    public final void a_4(Object object) {
        // A notified object that does not implement ZoomRefreshable throws ClassCastException
        // here.
        ZoomRefreshable observer = (ZoomRefreshable) object;
        float maxScaleFactor = ZoomableLayout.MAX_SCALE_FACTOR;
        observer.refreshZoom();
    }
}
