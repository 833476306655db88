/*
 * Immutable pairing of a sent image message's id with its Bitmap; the constructor takes the id
 * first, and both values are only read afterwards through getters.
 */
package com.dorvano.data;

import android.graphics.Bitmap;

import com.dorvano.roots.BaseLoggable;

public final class ChatSendImageResult extends BaseLoggable
{

    private final Bitmap image;
    private final String messageId;

    public ChatSendImageResult(String messageId, Bitmap image)
    {
        this.messageId = messageId;
        this.image = image;
    }

    @Override
    public String getLogTagPrefix()
    {
        return "ChatSendImageMessageResult";

    }

    public String getMessageId()
    {
        return messageId;
    }

    public Bitmap getImage()
    {
        return image;
    }
}
