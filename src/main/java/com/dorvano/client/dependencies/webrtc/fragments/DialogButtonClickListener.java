/*
 * Dialog button listener that forwards every click, whichever button was pressed, to the
 * fragment's b().
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import android.content.DialogInterface;

public final class DialogButtonClickListener implements DialogInterface.OnClickListener {

    public final EditTextSubmitBlock fragment;

    public DialogButtonClickListener(EditTextSubmitBlock fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        this.fragment.b();
    }
}
