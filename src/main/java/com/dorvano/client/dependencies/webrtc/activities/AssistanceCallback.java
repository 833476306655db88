/*
 * Carries four untyped values that are cast differently depending on which interface method runs,
 * so one instance serves only one role. As a camera callback, owner is an AssistanceActivity,
 * state a WeakReference to an activity and helper a CallbackHandler; as an executor block, owner
 * is a KeyValuePair, state a PersistTask and helper a HookCompletionBlock. A mismatch fails with
 * ClassCastException.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import app.auth.PersistTask;

import java.lang.ref.WeakReference;

/**
 * Shared callback whose behaviour depends on the interface through which it is invoked.
 */
public final class AssistanceCallback implements com.dorvano.video.CameraSelectionCallback, com.syvonia.jfkit.utilities.Executor.ExecutorBlock {
    public final Object owner;
    public final Object helper;
    public final int code;
    public final Object state;

    /**
     * The generic constructor takes the code first; the typed one below takes it third.
     */
    public AssistanceCallback(final int n, final Object owner, final Object state, final Object helper) {
        this.owner = owner;
        this.code = n;
        this.state = state;
        this.helper = helper;
    }

    public AssistanceCallback(final AssistanceActivity owner, final WeakReference state, final int code, final CallbackHandler helper) {
        this.owner = owner;
        this.state = state;
        this.code = code;
        this.helper = helper;
    }

    @Override
    public void onCameraEvent(final int n, final String s) {
        final AssistanceActivity assistanceActivity = (AssistanceActivity)this.owner;
        final WeakReference weakReference = (WeakReference)this.state;
        final CallbackHandler callbackHandler = (CallbackHandler)this.helper;
        // The weakly held activity is passed and may be null once collected, while the strongly
        // held owner goes into the block.
        com.syvonia.jfkit.utilities.Utilities.i((AssistanceActivity)weakReference.get(), new BarcodeScannerStartBlock(assistanceActivity, this.code, n, s, callbackHandler), null);
    }

    @Override
    public void a_4(final Object o) {
        // The status sent is code + 1, so an instance built with code 3 updates the message to
        // status 4.
        final com.dorvano.data.KeyValuePair keyValuePair = (com.dorvano.data.KeyValuePair)this.owner;
        final PersistTask persistTask = (PersistTask)this.state;
        final com.dorvano.core.managers.HookCompletionBlock hookCompletionBlock = (com.dorvano.core.managers.HookCompletionBlock)this.helper;
        ((com.dorvano.core.managers.CustomerCoreManager)o).updateChatMessageStatus(keyValuePair, this.code + 1, persistTask, hookCompletionBlock);
    }

    // The session-event and message-batch consumers were Media3 code that the shrinker had merged into
    // this class; that library runs it itself.
}
