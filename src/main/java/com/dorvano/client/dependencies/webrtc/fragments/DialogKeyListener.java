/*
 * Dialog key listener that calls the fragment's b() and then dismisses the dialog.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import android.content.DialogInterface;
import android.view.KeyEvent;

public final class DialogKeyListener implements DialogInterface.OnKeyListener {

    public final EditTextSubmitBlock fragment;

    public DialogKeyListener(EditTextSubmitBlock fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Submits on the release of the enter key.
        if (keyCode != 66 || keyEvent.getAction() != 1) {
            // Any other key or action returns false, which leaves it to the dialog's default
            // handling.
            return false;
        }
        this.fragment.b();
        dialogInterface.dismiss();
        return true;
    }
}
