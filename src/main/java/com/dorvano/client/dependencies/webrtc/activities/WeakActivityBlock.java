/*
 * Block that acts on an activity held only through a weak reference, so storing the block does not
 * keep the activity reachable. Kind 0 runs ActivityActionTask 16 on the UI thread, and kind 1
 * reports a denied position request with code 3. Kind 2 and any other kind pass the
 * ExpertAssistanceActivity to Utilities.i with a UiActionDispatcher of 16 or 17.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import com.dorvano.client.application.UiActionDispatcher;
import com.dorvano.client.dependencies.webrtc.AssistanceProtocolHandler;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public final class WeakActivityBlock implements Blocks.Block {
    public final int kind;
    public final WeakReference ref;

    public WeakActivityBlock(WeakReference ref, int kind) {
        this.kind = kind;
        this.ref = ref;
    }

    @Override
    public final void b() {
        switch (this.kind) {
            case 0: {
                WebRtcActivity owner = (WebRtcActivity) this.ref.get();
                if (owner == null) break;
                owner.runOnUiThread(new ActivityActionTask(owner, 16));
                break;
            }
            case 1: {
                // Serves as the Deny action of the position dialog in CallActionRunnable kind 11.
                // A collected activity means no error is sent.
                AssistanceActivity owner = (AssistanceActivity) this.ref.get();
                if (owner == null)
                    break;
                AssistanceProtocolHandler protocolHandler = owner.getProtocolHandler();
                protocolHandler.sendPositionError(3, "Request denied.");
                break;
            }
            case 2: {
                int requestCode = ExpertAssistanceActivity.requestCode;
                // Unlike kinds 0 and 1, this kind does not check for a collected activity, so a
                // null is passed on to Utilities.i.
                Utilities.i((ExpertAssistanceActivity) this.ref.get(), new UiActionDispatcher(16), null);
                break;
            }
            default: {
                int requestCode = ExpertAssistanceActivity.requestCode;
                Utilities.i((ExpertAssistanceActivity) this.ref.get(), new UiActionDispatcher(17), null);
            }

        }
    }

}
