/*
 * Timer task with two behaviors chosen by kind. Kind 0 passes itself to km.a_2.a wrapped in a3.g_2
 * of kind 9. Any other kind computes an average frame rate from the timestamp list of an a1.e_2
 * tracker and sends it as an "averageFps" event for the tracker's camera view.
 */
package io.socket.engine;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;

import h0.f0_2;

import java.util.ArrayList;
import java.util.TimerTask;

import yf.c1_2;
import yf.da;

public final class g_2 extends TimerTask {
    public final int a;
    public final Object b;

    public g_2(int kind, Object payload) {
        super();
        a = kind;
        b = payload;
    }

    @Override
    public final void run() {
        switch (a) {
            case 0:
                km.a_2.a(new a3.g_2(9, this));
                return;

            default: {
                a1.e_2 tracker = (a1.e_2) this.b;
                cl.m_2 camera = (cl.m_2) tracker.b_3;
                ArrayList timestamps = (ArrayList) tracker.c;
                Long first = (Long) (timestamps.isEmpty() ? null : timestamps.get(0));
                ArrayList latestTimestamps = (ArrayList) tracker.c;
                Long last = (Long) (!latestTimestamps.isEmpty() ? f0_2.f(1, latestTimestamps) : null);
                double fps;
                if (first != null && last != null) {
                    // average interval between the recorded timestamps, in milliseconds
                    fps = 1000.0 / ((double) (last - first) / (((ArrayList) tracker.c).size() - 1));
                } else {
                    fps = 0.0;
                }
                Log.i("CameraView", "invokeOnAverageFpsChanged(" + fps + ")");
                int surfaceId = da.d(camera);
                WritableMap map = Arguments.createMap();
                map.putDouble("averageFps", fps);
                // The event carries the surface id from da.d, the view's id, the map and a final
                // 0.
                c1_2.b(camera, new cl.a_2(surfaceId, camera.getId(), map, 0));
                return;
            }
        }
    }
}
