/*
 * UI-thread runnable that passes a channel notice to ExpertSelectionFragment.showChannelError.
 * Type 0 uses the kick notification string and any other type the delete notification string, each
 * with the stored text as the second argument.
 */
package com.dorvano.client.layout.fragments.expert;

import com.dorvano.client.glasses.R;

public final class ChannelNoticeTask2 implements Runnable
{
    public final int type;
    public final ExpertSelectionFragment owner;
    public final String text;

    public ChannelNoticeTask2(ExpertSelectionFragment owner, String text, int type)
    {
        this.type = type;
        this.owner = owner;
        this.text = text;
    }

    @Override
    public final void run()
    {
        switch (type)
        {
            case 0:
            {
                String text = this.text;
                // The text is passed through unchanged. showChannelError decides whether it leads
                // to an alert.
                owner.showChannelError(R.string.channel_kick_notification, text);
                break;
            }
            default:
            {
                String text = this.text;
                owner.showChannelError(R.string.channel_delete_notification, text);
                break;
            }
        }
    }
}
