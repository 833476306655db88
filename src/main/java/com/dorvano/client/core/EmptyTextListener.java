/*
 * Text configurer that leaves the given EditText unchanged.
 */
package com.dorvano.client.core;

import android.widget.EditText;

import app.dialogs.TextConfigurer;

public final class EmptyTextListener implements TextConfigurer {

    @Override
    public final void configure(EditText text) {
    }
}
