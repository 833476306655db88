/*
 * When the button animation finishes, refreshes the incoming-chat handler for the active mode.
 * Then, if the HUD fragment still exists, it queues an asynchronous operation on the fragment's
 * speech playback queue. The operation runs a SwitchedBlock for the button item and is given a
 * kind 0 MultiTaskBlock built from the same hook, fragment and text view. A Hook links the pieces:
 * both blocks are built before the operation exists and receive the hook, which is then given the
 * operation.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import android.view.animation.Animation;
import android.widget.TextView;

import com.dorvano.client.core.CustomerIncomingChatMessageHandler;
import com.dorvano.client.core.ExpertIncomingChatMessageHandler;
import com.dorvano.client.application.SwitchedBlock;
import com.dorvano.persistence.PersistenceHelper;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Hook;

import java.lang.ref.WeakReference;

public final class StartOperationAnimationListener
    implements Animation.AnimationListener
{
    // Members
    final AssistanceHudFragment owner;
    final WeakReference<AssistanceHudFragment> fragmentRef;
    final ButtonAction item;
    final TextView textView;
    // End members

    // Initialization
    public StartOperationAnimationListener(AssistanceHudFragment owner,
                                    WeakReference<AssistanceHudFragment> fragmentRef,
                                    ButtonAction item,
                                    TextView textView)
    {
        super();
        this.owner = owner;
        this.fragmentRef = fragmentRef;
        this.item = item;
        this.textView = textView;
    }
    // End initialization

    @Override
    public void onAnimationStart(Animation animation)
    {
        // Do nothing.
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // Expert mode uses the expert handler, and every other state uses the customer handler.
        if (PersistenceHelper.isExpertModeActive())
            ExpertIncomingChatMessageHandler.getInstance().update();
        else
            CustomerIncomingChatMessageHandler.getInstance().update();

        final AssistanceHudFragment fragment = fragmentRef.get();
        final ButtonAction item2 = item;
        TextView textView = this.textView;

        // If the fragment was collected, nothing is queued, though the chat handler refresh above
        // has still happened.
        if (fragment != null) {
            final OperationQueue queue = AssistanceHudFragment.getSpeechPlaybackQueue(fragment);
            final Hook<Operation> templateHook = new Hook<>();

            final WeakReference<AssistanceHudFragment> fragRef = new WeakReference<>(fragment);

            final SwitchedBlock saveImage = new SwitchedBlock(fragRef, templateHook, item2);

            final Operation operation = new AsynchronousBlockOperation(saveImage);
            // The hook is given the operation right after it is created and ahead of queuing, so
            // the blocks holding the hook can reach the operation.
            templateHook.b(operation);

            final MultiTaskBlock completionBlock = new MultiTaskBlock(
                    templateHook, fragRef, item2, textView, 0);
            operation.r(completionBlock);

            queue.d(operation, false);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
        // Do nothing.
    }
}
