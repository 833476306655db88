/*
 * Receives the outcome of a chat message download and applies it to a chat room fragment held
 * through a weak reference, so the callback does not keep a closed fragment alive. Success logs,
 * wraps the downloaded array in a list and passes it to updateMessages inside a ValueFunction.
 * Failure logs an error, clears the messages with a ListClearer and posts a ChatTaskRunnable in
 * mode 2 on the UI thread. If the fragment has already been collected, either path only logs.
 */
package com.dorvano.client.layout.fragments.expert;

import com.dorvano.client.layout.fragments.common.ListClearer;
import com.dorvano.client.layout.fragments.common.ValueFunction;
import com.dorvano.data.ChatRoomMessage;
import com.syvonia.jfkit.data.Blocks;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;

public final class ChatDownloadCallback implements Blocks.SuccessBlock, Blocks.FailureBlock
{
    public final WeakReference<ExpertChatRoomFragment> fragmentRef;
    public final LogTagSupplier logTagSupplier;

    public ChatDownloadCallback(LogTagSupplier room, WeakReference<ExpertChatRoomFragment> weakReference)
    {
        this.logTagSupplier = room;
        this.fragmentRef = weakReference;
    }

    @Override
    public void i(Throwable t)
    {
        int noId = ExpertChatRoomFragment.NO_ID;
        AppLog.errorTagged(this.logTagSupplier, "Failed to download chat messages.");
        ExpertChatRoomFragment fragment = this.fragmentRef.get();
        if (fragment != null)
        {
            noId = ExpertChatRoomFragment.NO_ID;
            ListClearer clearer = new ListClearer();
            fragment.updateMessages(clearer);
            Runnable task = new ChatTaskRunnable(fragment, 2);
            fragment.runOnUiThread(task);
        }
    }

    @Override
    public void a_4(Object o)
    {
        // The success value must be a ChatRoomMessage array, or this cast throws
        // ClassCastException.
        ChatRoomMessage[] downloaded = (ChatRoomMessage[]) o;
        int noId = ExpertChatRoomFragment.NO_ID;
        AppLog.infoTagged(this.logTagSupplier, "Chat messages downloaded.");
        ExpertChatRoomFragment fragment = this.fragmentRef.get();
        if (fragment != null)
        {
            noId = ExpertChatRoomFragment.NO_ID;
            // Arrays.asList returns a fixed-size view backed by the array, so the list cannot grow
            // or shrink.
            List messages = Arrays.asList(downloaded);
            fragment.updateMessages(new ValueFunction(0, messages));
        }
    }
}
