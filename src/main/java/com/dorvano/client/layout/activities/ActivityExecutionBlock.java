/*
 * Carries a chat room message and a type code to an observed activity, and a_4 routes it to the
 * matching handler. Types 0 and 1 expect a CustomerActivity, while 2, 3 and any other value expect
 * an ExpertActivity. Any other type posts an ActivityDispatchRunnable with code 10 to the UI
 * thread instead of running it at once. The object passed to a_4 must be the activity the type
 * names, since it is cast without a check.
 */
package com.dorvano.client.layout.activities;

import com.dorvano.data.ChatRoomMessage;
import com.syvonia.jfkit.utilities.BaseObserver;

public final class ActivityExecutionBlock implements BaseObserver.ExecutionBlock {

    public final ChatRoomMessage data;
    public final int type;

    public ActivityExecutionBlock(final ChatRoomMessage data, final int type) {
        this.type = type;
        this.data = data;
    }

    @Override
    public final void a_4(final Object activity) {
        switch (type) {
            case 0:
                ((CustomerActivity) activity).handleMessage(data);

                break;
            case 1:
                final int UNSET_CODE = CustomerActivity.UNSET_CODE;

                ImageEditorActivity.processImageFromFragment((CustomerActivity) activity, data);

                break;
            case 2:
                final int UNSET_STATE = ExpertActivity.UNSET_STATE;

                ImageEditorActivity.processImageFromFragment((ExpertActivity) activity, data);

                break;
            case 3:
                ((ExpertActivity) activity).onMessageReady(data);

                break;
            default:
                final ExpertActivity expertActivity = (ExpertActivity) activity;

                expertActivity.runOnUiThread(new ActivityDispatchRunnable(expertActivity, data, 10));

                break;
        }
    }
}
