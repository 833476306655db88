/*
 * Routes the results of requests made by ExpertChatChannelFragment, with kind choosing the branch.
 * c handles a gallery picture import, sending its bitmap or logging a failure. i logs a failure
 * message chosen by kind. a_4 hands a loaded operator list to setChannelList with the
 * construction-time stamp for kind 2, and for other kinds opens the channel's info on the UI
 * thread through ChannelOpenRunnable kind 0.
 */
package com.dorvano.client.layout.fragments.expert;

import app.callbacks.AppLog;

import com.dorvano.client.layout.fragments.expert.adapters.ChatAdapter;
import com.dorvano.data.ChatChannel;
import com.dorvano.persistence.ImageThumbnail;
import com.syvonia.jfkit.data.Blocks;

import java.util.List;

public final class ChannelCallbacks implements Blocks.FailureBlock, Blocks.CompletionBlock, Blocks.BlockWithOptionalObject, Blocks.SuccessBlock {

    public final int kind;
    public final ExpertChatChannelFragment fragment;
    // Kind 2 loads the channel's messages: the stamp is taken when the load is asked.
    public final long loaded = ChatAdapter.nextLoad();

    public ChannelCallbacks(final ExpertChatChannelFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public void c(final boolean isSuccess, final Object todo, final Throwable error) {
        final ImageThumbnail picture = (ImageThumbnail) todo;

        // A null result is logged as a failure even when isSuccess is true.
        if (isSuccess && picture != null) {
            this.fragment.sendPicture(picture.getBitmap());
        }
        else {
            AppLog.errorTagged(this.fragment, "Failed to import picture from gallery.");
        }
    }

    @Override
    public void i(final Throwable error) {
        final ExpertChatChannelFragment fragment = this.fragment;

        // Kind 0 is the exit request; every other kind, including 2, logs the info-fetch message.
        switch (this.kind) {
            case 0: {
                AppLog.errorTagged(fragment, "Failed to exit from chat channel.");
            }
            break;

            default: {
                AppLog.errorTagged(fragment, "Failed to fetch chat channel info.");
            }
            break;
        }
    }

    @Override
    public void a_4(final Object todo) {
        switch (this.kind) {
            case 2: {
                final List operators = (List) todo;

                final ExpertChatChannelFragment fragment = this.fragment;
                // The stamp taken in the field initializer goes along with the list, so
                // setChannelList can tell which load this result belongs to.
                ExpertChatChannelFragment.setChannelList(fragment, operators, this.loaded);
            }
            break;

            // Every kind except 2 treats the result as a ChatChannel and shows it from the UI
            // thread.
            default: {
                final ChatChannel channel = (ChatChannel) todo;

                final ExpertChatChannelFragment fragment = this.fragment;
                final ChannelOpenRunnable r = new ChannelOpenRunnable(fragment, channel, 0);
                fragment.runOnUiThread(r);
            }
            break;
        }
    }
}
