package com.dorvano.data;

/**
 * The expert's chat channel rename reply {channelid, newname, oldname}.
 */
public final class ChannelRename {

    public final String channelId;
    public final String newName;
    public final String oldName;

    public ChannelRename(final String channelId, final String newName, final String oldName) {
        this.channelId = channelId;
        this.newName = newName;
        this.oldName = oldName;
    }
}
