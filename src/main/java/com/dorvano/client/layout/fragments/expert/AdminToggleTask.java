/*
 * Applies one admin toggle to a channel member once an update result arrives. If the result's
 * error map has an entry under the member's id, it shows a short toast and leaves the member
 * unchanged. Otherwise it writes the new admin flag to the member and then calls b() on the
 * refresh block. All five values are fixed at construction, so each instance handles one member
 * and one result.
 */
package com.dorvano.client.layout.fragments.expert;

import android.widget.Toast;

import com.dorvano.client.layout.fragments.expert.adapters.RefreshBlock;
import com.dorvano.data.ChatChannelInvitedOrKickedOrUpdatedData;
import com.dorvano.data.ContactEntry;

import java.util.Map;

public final class AdminToggleTask implements Runnable
{

    public AdminToggleTask(ChannelInfoFragment makeAdminBlock, ChatChannelInvitedOrKickedOrUpdatedData event, ContactEntry member, boolean makeAdmin, RefreshBlock refresh)
    {
        this.host = makeAdminBlock;
        this.roomData = event;
        this.user = member;
        this.isAdmin = makeAdmin;
        this.adapter = refresh;
    }

    public final ChannelInfoFragment host;
    public final ChatChannelInvitedOrKickedOrUpdatedData roomData;
    public final ContactEntry user;
    public final boolean isAdmin;
    public final RefreshBlock adapter;

    @Override
    public final void run()
    {
        Map map = roomData.getErrors();
        // A member with a reported error is not changed.
        if ((map != null) && map.containsKey(user.getId()))
        {
            Toast.makeText(host.getContext(), "Toggle admin exception.", Toast.LENGTH_SHORT).show();
            return;
        }
        // The flag is written before b() is called, so anything that block reads afterwards sees
        // the new value.
        user.setAdmin(isAdmin);
        adapter.b();
    }

}
