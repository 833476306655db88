/*
 * Routes clicks from the speech dialog's buttons to a SpeechDialogFragment, choosing what to do by
 * the action code fixed at construction. Codes 0 to 2 expect target to be a WeakReference to the
 * fragment, while any other code expects the fragment itself.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import android.view.View;

import com.dorvano.client.application.UiActionDispatcher;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public final class DialogClickListener implements View.OnClickListener {
    public final Object target;
    public final int action;

    public DialogClickListener(int i, Object obj) {
        this.action = i;
        this.target = obj;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                // If the fragment has already been collected, the send click does nothing.
                SpeechDialogFragment speechDialogFragment = (SpeechDialogFragment) ((WeakReference) this.target).get();
                if (speechDialogFragment != null) {
                    speechDialogFragment.submitText();
                    return;
                }
                return;
            case 1:
                Utilities.i((SpeechDialogFragment) ((WeakReference) this.target).get(), new UiActionDispatcher(21), null);
                return;
            case 2:
                Utilities.i((SpeechDialogFragment) ((WeakReference) this.target).get(), new UiActionDispatcher(20), null);
                return;
            default:
                // The default branch casts target directly, so it must be built with the fragment
                // itself, as onCreateView does for the edit view with code 3.
                SpeechDialogFragment.focusEditor((SpeechDialogFragment) this.target);
                return;
        }
    }
}
