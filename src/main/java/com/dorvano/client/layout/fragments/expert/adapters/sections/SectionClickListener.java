package com.dorvano.client.layout.fragments.expert.adapters.sections;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dorvano.data.ChatChannel;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.utilities.Utilities;

import app.dialogs.DialogOption;
import app.hud.AssistanceViewFactory;

public final class SectionClickListener implements View.OnClickListener {

    // Selects the action: 0 and 1 are item clicks of the two channel sections, anything else runs the dialog callback.
    public final int type;
    public final Object first;
    public final Object second;
    public final Object third;

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0: {
                ChannelSectionAdapter.onItemClicked((ChannelSectionAdapter) first, (ChannelItemHolder) second, (ChatChannel) third);
                break;
            }
            case 1: {
                PublicChannelSectionAdapter.onItemClicked((PublicChannelSectionAdapter) first, (PublicChannelItemHolder) second, (ChatChannel) third);
                break;
            }
            default: {
                Runnable dialogCallback = (Runnable) first;
                DialogOption dialogOption = (DialogOption) second;
                Hook activityHook = (Hook) third;
                dialogCallback.run();
                if (dialogOption.isEnabled()) {
                    Utilities.i(
                            (AlertDialog) activityHook.a(),
                            new AssistanceViewFactory(23),
                            null
                    );
                }
            }
        }
    }

    public SectionClickListener(int type, Object first, Object second, Object third) {
        this.type = type;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
