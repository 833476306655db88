package com.dorvano.client.layout.fragments.expert;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import actions.FragmentActions;

// Chat action onClickListener wrapper
public final class ChatActionClickListener implements View.OnClickListener {
    /**
     * kind 0 sends the typed message, 1 opens the picture source dialog, any other value goes to
     * FragmentActions.handle.
     */
    public final int kind;
    public final ExpertChatChannelFragment owner;

    public ChatActionClickListener(ExpertChatChannelFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch(this.kind) {
            case 0:
                ExpertChatChannelFragment.sendTypedMessage(this.owner);
                return;
            case 1:
                Fragment owner = this.owner;
                Context context = owner.getContext();
                // The dialog is only built when a context is available.
                if (context != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(com.dorvano.client.glasses.R.string.chat_action_title);
                    // Item order matters: the click listener receives the index, 0 for camera, 1
                    // for photo library.
                    String[] items = {owner.getString(com.dorvano.client.glasses.R.string.chat_action_open_camera), owner.getString(com.dorvano.client.glasses.R.string.chat_action_photo_library)};
                    DialogClickRouter listener = new DialogClickRouter(0, owner);
                    builder.setItems(items, listener);
                    builder.create().show();
                }
                return;
            default:
                ExpertChatChannelFragment owner2 = this.owner;
                FragmentActions.handle(owner2);
                return;
        }
    }
}
