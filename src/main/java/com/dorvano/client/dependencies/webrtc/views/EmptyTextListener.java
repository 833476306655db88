package com.dorvano.client.dependencies.webrtc.views;

import android.widget.EditText;

import app.dialogs.TextConfigurer;

/**
 * A TextConfigurer that makes no change, for dialogs whose text field needs no setup.
 */
public final class EmptyTextListener implements TextConfigurer {
    @Override
    public final void configure(EditText editText) {
        // The text field is left as it is.
    }
}
