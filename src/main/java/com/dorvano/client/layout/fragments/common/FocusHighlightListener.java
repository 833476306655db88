/*
 * Paints a focused view opaque dark grey and clears it to transparent when focus leaves.
 */
package com.dorvano.client.layout.fragments.common;

import android.view.View;

/**
 * Callback for focus highlight.
 */
public final class FocusHighlightListener implements View.OnFocusChangeListener {
    public FocusHighlightListener() { }

    @Override
    public final void onFocusChange(View view, boolean focused) {
        view.setBackgroundColor(focused ? 0xFF444444 : 0);
    }
}
