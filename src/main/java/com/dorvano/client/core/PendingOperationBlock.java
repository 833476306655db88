/*
 * Takes the operation held by the hook and, in most cases, stores it as the pending operation of
 * the controller's notifier. It then acts on the current activity according to mode: mode 0
 * broadcasts the translation, and any other mode may refresh the customer home.
 */
package com.dorvano.client.core;

import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.roots.BaseActivity;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;

import app.dialogs.DialogManager;

public final class PendingOperationBlock implements Blocks.Block {
    public final ChatAlertController owner;
    public final Hook<AsynchronousBlockOperation> hook;
    public final int mode;

    public PendingOperationBlock(
            final ChatAlertController owner,
            final Hook<AsynchronousBlockOperation> hook,
            final int mode) {
        this.mode = mode;
        this.owner = owner;
        this.hook = hook;
    }

    @Override
    public final void b() {
        switch (mode) {
            case 0: {
                ChatAlertController owner2 = this.owner;
                MessageNotifier stateHolder = owner2.stateHolder;
                stateHolder.pendingOperation = hook.a();

                BaseActivity activity = DialogManager.getCurrentActivity();
                // Without a current activity the operation is still stored, but nothing is
                // broadcast.
                if (activity != null) {
                    ChatAlertController.broadcastTranslation(owner2, activity);
                }
                break;
            }
            default: {
                ChatAlertController owner2 = this.owner;
                // Other modes expect the current activity to be a CustomerActivity or null; any
                // other activity type fails this cast.
                CustomerActivity activity = (CustomerActivity) DialogManager.getCurrentActivity();

                CustomerActivity arg = (CustomerActivity) activity;

                // With no activity the operation is not stored as pending; f is called on it
                // unless it is null.
                if (arg == null) {
                    AsynchronousBlockOperation operation = hook.a();
                    if (operation != null) {
                        operation.f();
                    }
                    return;
                }

                AsynchronousBlockOperation operation = hook.a();
                MessageNotifier stateHolder = owner2.stateHolder;
                stateHolder.pendingOperation = operation;

                // The customer home is shown only when the back stack count differs from the
                // fragment stack depth (the fragment manager's back stack).
                if (arg.backStack.getFragmentArray().length != arg.getSupportFragmentManager().getBackStackEntryCount()) {
                    arg.showCustomerHome();
                }
                break;
            }
        }
    }
}
