/*
 * Turns content events into execution blocks and passes each one to the inherited v method with a
 * null second argument. Workflow events go through only when the device is not a known device or
 * its workflows are ready; otherwise they are dropped. Record updates become
 * ActivityExecutionBlock type 0, removals become type 1, and loaded bitmaps become
 * ImageRenderBlock type 0. These are the cases of those blocks that cast to CustomerActivity.
 */
package com.dorvano.client.layout.activities;

import android.graphics.Bitmap;

import app.device.DeviceModel;

import com.dorvano.client.layout.fragments.common.ContentListener;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Workflow;
import com.dorvano.data.WorkflowExecution;
import com.syvonia.jfkit.utilities.BaseObserver;

public final class CustomerActivityObserver extends BaseObserver implements ContentListener {

    //--Constructor--

    public CustomerActivityObserver(final Object object) {
        super(object);
    }

    //--Override: ContentListener--

    @Override
    public final void onAttachmentAdded(final Workflow workflow) {
        if (!DeviceModel.isKnownDevice || DeviceModel.hasWorkflowsReady) {
            v(new TaggedBlock(10, workflow), null);
        }
    }

    @Override
    public final void onContentSelected(final WorkflowExecution execution) {
        if (!DeviceModel.isKnownDevice || DeviceModel.hasWorkflowsReady) {
            v(new TaggedBlock(9, execution), null);
        }
    }

    @Override
    public final void onRecordUpdated(final ChatRoomMessage message) {
        v(new ActivityExecutionBlock(message, 0), null);
    }

    @Override
    public final void onRecordRemoved(final ChatRoomMessage message) {
        v(new ActivityExecutionBlock(message, 1), null);
    }

    @Override
    public final void onBitmapLoaded(final Bitmap bitmap) {
        v(new ImageRenderBlock(0, bitmap), null);
    }
}
