/*
 * Expert counterpart of the customer observer: it forwards record and bitmap events through the
 * inherited v method and ignores workflow events. Record updates map to ActivityExecutionBlock
 * type 3 and removals to type 2, which are the cases that cast to ExpertActivity. Loaded bitmaps
 * map to ImageRenderBlock type 1.
 */
package com.dorvano.client.layout.activities;

import android.graphics.Bitmap;

import com.dorvano.client.layout.fragments.common.ContentListener;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Workflow;
import com.dorvano.data.WorkflowExecution;
import com.syvonia.jfkit.utilities.BaseObserver;

public final class ExpertActivityObserver extends BaseObserver implements ContentListener {

    //--Constructor--

    public ExpertActivityObserver(final Object object) {
        super(object);
    }

    //--Override: ContentListener--

    @Override
    public final void onAttachmentAdded(final Workflow workflow) {}

    @Override
    public final void onContentSelected(final WorkflowExecution execution) {}

    @Override
    public final void onRecordUpdated(final ChatRoomMessage message) {
        v(new ActivityExecutionBlock(message, 3), null);
    }

    @Override
    public final void onRecordRemoved(final ChatRoomMessage message) {
        v(new ActivityExecutionBlock(message, 2), null);
    }

    @Override
    public final void onBitmapLoaded(final Bitmap bitmap) {
        v(new ImageRenderBlock(1, bitmap), null);
    }
}
