/*
 * Shows a high-priority error dialog with an OK button, telling the user that AR immersion failed,
 * queued through the dialog manager. The board view supplies only the Context used to resolve the
 * strings.
 */
package com.dorvano.client.dependencies.webrtc.views;

import android.content.Context;
import android.view.View;

import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;

import com.dorvano.client.glasses.R;

public final class ImmersionErrorRunnable
        implements Runnable
{

    /**
     * Both branches of run enqueue the identical dialog, so kind does not change what the user
     * sees.
     */
    public final int kind;
    public final BoardView boardView;

    public ImmersionErrorRunnable(BoardView boardView, int i2)
    {
        kind = i2;
        this.boardView = boardView;
    }

    @Override
    public final void run()
    {
        // BoardView is used here only as a View, to reach its Context.
        View view = ImmersionErrorRunnable.this.boardView;
        switch (kind)
        {
            case 0:

                Context context = view.getContext();
                DialogManager.enqueueDialog(context.getString(R.string.general_error), context.getString(R.string.ar_immersion_failed), null,
                        new LabeledBlock(context.getString(R.string.general_ok), null), null, 4000, DialogManager.HIGH_PRIORITY);
                return;
            default:
                Context context2 = view.getContext();
                DialogManager.enqueueDialog(context2.getString(R.string.general_error), context2.getString(R.string.ar_immersion_failed), null,
                        new LabeledBlock(context2.getString(R.string.general_ok), null), null, 4000, DialogManager.HIGH_PRIORITY);
                return;
        }
    }
}
