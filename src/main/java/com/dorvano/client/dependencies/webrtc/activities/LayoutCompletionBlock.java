/*
 * Callback that does one of three things depending on its kind. Kind 0 fits the call content into
 * a percent-based frame, kind 1 moves the call view into that frame, and any other kind shows
 * status text. When the completion fails with a throwable, h resets the activity's layout whatever
 * the kind.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.view.View;

import com.dorvano.assistance.PercentFrameLayout;
import com.dorvano.assistance.ShareMode;
import com.dorvano.client.databinding.VideoBindingBase;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.layout.Views;
import com.syvonia.jfkit.utilities.Utilities;

public final class LayoutCompletionBlock implements Utilities.IfLetBlock,
        Blocks.SimpleCompletionBlock {
    public final int kind;
    public final WebRtcActivity owner;

    public LayoutCompletionBlock(WebRtcActivity owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void a_4(Object object) {
        switch (this.kind) {
            case 0: {
                VideoBindingBase binding = (VideoBindingBase)object;
                WebRtcActivity activity = this.owner;
                Float aspectRatio;
                // Freeze mode uses the frozen frame's ratio even while video is streaming. With
                // neither freeze mode nor streaming the ratio is null, and the content fills the
                // whole frame.
                if (activity.getShareMode() == ShareMode.FREEZE) {
                    aspectRatio = activity.getFreezeAspectRatio();
                } else if (activity.isStreamingVideo()) {
                    aspectRatio = activity.getVideoAspectRatio();
                } else {
                    aspectRatio = null;
                }
                PercentFrameLayout frame = binding.percentLayout;
                if (aspectRatio == null) {
                    frame.setPercentages(0, 0, 100, 100);
                } else {
                    // Fit the content's aspect ratio inside the frame and center it.
                    float relativeRatio = aspectRatio / ((float) frame.getWidth() / frame.getHeight());
                    float heightPercent = !(relativeRatio < 1.0F) ? 100.0F / relativeRatio : 100.0F;
                    int widthPercent = (int) (relativeRatio < 1.0F ? relativeRatio * 100.0F : 100.0F);
                    // Integer halving rounds down, so an odd percentage sits one percent off
                    // center. For example, a width of 75 gets left 13 and leaves 12 on the right.
                    int left = 50 - widthPercent / 2;
                    int height = (int) heightPercent;
                    frame.setPercentages(left, 50 - height / 2, widthPercent, height);
                }
                // The new percentages take effect only on the next layout pass, so a layout is
                // requested after both branches.
                frame.requestLayout();
                break;
            }
            case 1: {
                VideoBindingBase binding = (VideoBindingBase)object;
                WebRtcActivity activity = this.owner;
                View view = activity.getCallView();
                // A null call view leaves the frame unchanged. Otherwise Views.a, then adding the
                // view to the percent layout, are bracketed by beginViewUpdate and endViewUpdate.
                if (view != null) {
                    activity.beginViewUpdate();
                    Views.a(view);
                    binding.percentLayout.addView(view);
                    activity.endViewUpdate();
                }
                break;
            }
            default: {
                WebRtcActivity activity = this.owner;
                String text = (String)object;
                WebRtcActivity.showStatus(activity, text);
                break;
            }
        }
    }

    @Override
    public void h(Throwable throwable, boolean flag) {
        WebRtcActivity.resetLayout(this.owner);
    }
}
