/*
 * Block that marks the start or end of taking a picture on a WebRtcActivity held through a weak
 * reference. Kind 0 sets the activity's taking-picture state to true and then logs a "Began" line
 * with the description. Any other kind logs an "Ended" line and then sets the state to false. Both
 * kinds do nothing at all, not even logging, when the activity has been collected.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import com.syvonia.jfkit.data.Blocks;

import java.lang.ref.WeakReference;

public final class PictureStateBlock implements Blocks.Block {

    public final int kind;

    public final String description;

    /**
     * A weak reference, so a pending block does not keep the activity alive; it is checked on
     * every call to b.
     */
    public final WeakReference activityRef;

    public final LogTagSupplier logTag;

    public PictureStateBlock(
            final int kind
            , final LogTagSupplier classLogger
            , final String description
            , final WeakReference activityRef
    ) {
        this.kind = kind;
        this.activityRef = activityRef;
        this.logTag = classLogger;
        this.description = description;
    }

    @Override
    public final void b() {
        switch (this.kind) {
            case 0: {
                final WebRtcActivity activity = (WebRtcActivity) this.activityRef.get();
                if (activity != null) {
                    activity.setTakingPicture(true);
                    final String description = PictureStateBlock.this.description;
                    // A description of "front" gives "Began taking picture. [front]"; a null
                    // description prints as "null".
                    final String format = "Began taking picture. ["
                            + description
                            + "]";
                    AppLog.debugTagged(this.logTag, format);
                }
                break;
            }
            default: {
                final WebRtcActivity activity = (WebRtcActivity) this.activityRef.get();
                if (activity != null) {
                    final String description = PictureStateBlock.this.description;
                    // The description must not be null here, because String.concat throws on a
                    // null argument, unlike the + in the begin branch.
                    final String format = "Ended taking picture. [".concat(description).concat("]");
                    AppLog.debugTagged(this.logTag, format);
                    activity.setTakingPicture(false);
                }
            }
        }
    }
}
