/*
 * Logs one kind of chat room failure with the code string given at construction. The mode picks
 * the message: 0 for leaving a room, 1 for fetching quote context, 2 for the writing notification,
 * and any other value for fetching a quote. Mode 2 logs as a warning and the rest as errors. Only
 * the code is logged, never the throwable.
 */
package com.dorvano.client.layout.fragments.expert;

import com.syvonia.jfkit.data.Blocks;

import java.util.Locale;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;

public final class ChatRoomFailureHandler implements Blocks.FailureBlock
{
    public final LogTagSupplier room;
    /**
     * Inserted through %s, so in the branches that call String.format a null code prints as the
     * text null.
     */
    public final String code;

    public ChatRoomFailureHandler(LogTagSupplier chatRoomFragment, String code, int position)
    {
        this.mode=position;
        this.room = chatRoomFragment;
        this.code=code;
    }

    @Override
    public final void i(Throwable e)
    {
        int mode=this.mode;
        String code=this.code;
        LogTagSupplier room=this.room;

        switch (mode)
        {
            case 0:
                int noId = ExpertChatRoomFragment.NO_ID;
                Object[] args = new Object[]{code};
                // The other branches format the text themselves with Locale.US, so their output
                // does not follow the device locale.
                AppLog.errorFormatted(room, "Failed to exit from chat room. [%s]", args);
                break;
            case 1:
                int noId1=ExpertChatRoomFragment.NO_ID;
                Object[] args1 = {code};
                int level1 = AppLog.NONE;
                AppLog.errorTagged(room, String.format(Locale.US, "Failed to fetch quote context. [quoteID = '%s']", args1));
                break;
            case 2:
                int noId2=ExpertChatRoomFragment.NO_ID;
                Object[] args2 = {code};
                int level2 = AppLog.NONE;
                AppLog.warnTagged(room, String.format(Locale.US, "Failed to send chat room writing message notification. [customerCode = '%s']", args2));
                break;
            default:
                int noId3=ExpertChatRoomFragment.NO_ID;
                Object[] args3 = {code};
                int level3 = AppLog.NONE;
                AppLog.errorTagged( room,String.format(Locale.US, "Failed to fetch quote. [quoteID = '%s']", args3));
        }
    }

    /**
     * Values other than 0, 1 and 2 all fall to the quote fetch message.
     */
    public final int mode;
}
