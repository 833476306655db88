/*
 * Shows a translucent panel in its own window over the activity, spanning the full width and
 * anchored to the bottom edge. The constructor inflates overlayLayout and adds it through the
 * activity's WindowManager at vertical offset y. findTextView reaches the message TextView inside
 * the panel, and dismiss removes the window. findTextView needs the panel attached: after dismiss,
 * overlayView is null and the lookup throws NullPointerException.
 */
package com.dorvano.video;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;

public final class OverlayPanel {
    /**
     * Kept in a field so that dismiss removes the view from the same manager that added it.
     */
    private final WindowManager windowManager;
    /**
     * Null means no panel is attached; the constructor sets it and dismiss clears it.
     */
    private View overlayView = null;

    /**
     * Because gravity includes BOTTOM, y counts pixels upward from the bottom edge. The parent
     * found by ViewIds.overlayParentId only supplies layout params during inflation; with
     * attachToRoot false, the view is never added to it.
     */
    public OverlayPanel(WebRtcActivity application, int y) {
        windowManager = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        if (overlayView == null) {
            // setup the overlay view layout
            overlayView = LayoutInflater.from(application).inflate(LayoutIds.overlayLayout, (ViewGroup) application.findViewById(ViewIds.overlayParentId), false);
            // setup the view params
            final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            // overlay view is at the bottom so set the app height to wrap content
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // translucent panel
            layoutParams.format = PixelFormat.TRANSLUCENT;
            // NOT_FOCUSABLE leaves key input with the activity, and NOT_TOUCHABLE passes every
            // touch to the windows beneath the panel.
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
            // bottom, full width
            layoutParams.gravity = Gravity.BOTTOM | Gravity.FILL_HORIZONTAL;
            // The panel already fills the width, so no horizontal offset applies.
            layoutParams.x = 0;
            layoutParams.y = y;
            // set the package name
            layoutParams.packageName = application.getPackageName();
            // add the view
            windowManager.addView(overlayView, layoutParams);
        } else {
            // update the y value
            ((WindowManager.LayoutParams) overlayView.getLayoutParams()).y = y;
        }
    }

    /**
     * The null check makes repeat calls harmless; without it, a second call would pass a detached
     * view to removeView, which throws IllegalArgumentException.
     */
    public final void dismiss() {
        if (overlayView == null)
            return;
        windowManager.removeView(overlayView);
        // Clearing the field makes later dismiss calls return early.
        overlayView = null;
    }

    /**
     * Looks the view up by ViewIds.messageTextId on every call, without caching it; the result is
     * null if the inflated layout has no view with that id.
     */
    public final TextView findTextView() {
        return (TextView) overlayView.findViewById(ViewIds.messageTextId);
    }
}
