/*
 * UI-thread runnable that asks ChannelInfoFragment to show a channel alert. Type 0 uses the kick
 * notification string, and any other type uses the delete notification string.
 */
package com.dorvano.client.layout.fragments.expert;

import com.dorvano.client.glasses.R;

public final class ChannelNoticeTask implements Runnable
{
    public final int type;
    public final ChannelInfoFragment owner;
    public final String text;

    public ChannelNoticeTask(ChannelInfoFragment owner, String text, int type)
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
                // The text is the affected channel id. showChannelError shows the alert only when
                // this id matches the fragment's own channel.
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
