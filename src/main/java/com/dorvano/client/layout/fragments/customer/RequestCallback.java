/*
 * Receives the outcome of a queue-lists request for a CustomerQueueSelectionFragment and hands
 * both outcomes to the main thread. Success calls onQueueListsFetched with the data and label, and
 * failure posts DispatchTask selector 16 with the error and label. The owner is held strongly, so
 * it stays reachable until the posted work runs.
 */
package com.dorvano.client.layout.fragments.customer;

import com.dorvano.data.AssistanceQueueListsData;
import com.syvonia.jfkit.data.Blocks;

import app.dispatch.DispatchTask;
import app.device.MainThreadHandlers;

public final class RequestCallback implements Blocks.SuccessBlock, Blocks.FailureBlock {

    public final CustomerQueueSelectionFragment owner;

    public final String label;

    public RequestCallback(CustomerQueueSelectionFragment owner, String label) {
        this.owner = owner;
        this.label = label;
    }

    @Override
    public void a_4(Object value) {

        // The cast happens before posting, so a value of the wrong type throws on the calling
        // thread.
        AssistanceQueueListsData data = (AssistanceQueueListsData) value;
        CustomerQueueSelectionFragment owner = this.owner;

        String label = this.label;
        MainThreadHandlers.runOnMainThread(() -> CustomerQueueSelectionFragment.onQueueListsFetched(owner, data, label));
    }

    @Override
    public void i(Throwable error) {

        CustomerQueueSelectionFragment owner = this.owner;

        String label = this.label;
        MainThreadHandlers.runOnMainThread(new DispatchTask(owner, error, label, 16));
    }
}
