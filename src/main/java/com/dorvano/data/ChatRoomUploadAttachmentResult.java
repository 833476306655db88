/*
 * Immutable pair of a URL and a file name for an uploaded chat-room attachment, set once in the
 * constructor and only read back through getters.
 */
package com.dorvano.data;

import com.dorvano.roots.BaseLoggable;

public final class ChatRoomUploadAttachmentResult extends BaseLoggable
{
    
    private final String url;
    private final String fileName;

    public ChatRoomUploadAttachmentResult(String url, String fileName)
    {
        this.url = url;
        this.fileName = fileName;
    }

    @Override
    public String getLogTagPrefix()
    {
        return "ChatRoomUploadMessageAttachmentResult";
    }

    public String getUrl()
    {
        return url;
    }

    public String getFileName()
    {
        return fileName;
    }
}
