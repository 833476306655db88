/*
 * Shows a status message with loading turned on and the status area hidden, then queues a runnable
 * to run after a delay given in seconds. Kind 0 reaches an AssistanceActivity through a weak
 * reference and queues CallActionRunnable kind 1, which reverses these settings. Any other kind
 * uses an ExpertAssistanceActivity held directly and queues ActivityActionRunnable2 kind 1.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import app.device.MainThreadHandlers;

import com.syvonia.jfkit.data.Blocks;

import java.lang.ref.WeakReference;

public final class StatusTextBlock implements Blocks.Block {
    public final int kind;
    public final Object target;
    public final String text;
    public final double delaySeconds;

    public StatusTextBlock(Object target, String text, double delaySeconds, int kind) {
        this.kind = kind;
        this.target = target;
        this.text = text;
        this.delaySeconds = delaySeconds;
    }

    @Override
    public final void b() {
        String message;
        switch (this.kind) {
            default: {
                ExpertAssistanceActivity activity = (ExpertAssistanceActivity)this.target;
                message = this.text;
                double delay = this.delaySeconds;
                int requestCode = ExpertAssistanceActivity.requestCode;
                activity.setLoading(true);
                // statusText can be null, in which case only the loading and visibility state
                // change.
                if (activity.statusText != null) {
                    activity.statusText.setText(message);
                }
                activity.setStatusVisible(false);
                // Seconds are converted to milliseconds and truncated: a delay of 2.5 posts after
                // 2500 ms, and 0.0004 posts after 0 ms.
                MainThreadHandlers.postDelayed(new ActivityActionRunnable2(activity, 1), (long)((double)delay * 1000.0));
                break;
            }
            case 0: {
                WeakReference reference = (WeakReference)this.target;
                message = this.text;
                double delay = this.delaySeconds;
                AssistanceActivity activity2 = (AssistanceActivity)reference.get();
                // If the activity has been collected, nothing is shown and no restore is queued.
                if (activity2 == null) break;
                activity2.setLoading(true);
                if (activity2.statusText != null) {
                    activity2.statusText.setText(message);
                }
                activity2.setStatusVisible(false);
                MainThreadHandlers.postDelayed(new CallActionRunnable(activity2, 1), (long)((double)delay * 1000.0));
            }
        }
    }
}
