/*
 * Focus listener for a SelectableViewHolder row: on every focus change, gained or lost, it passes
 * the weakly held holder and a new UiActionDispatcher(25) to Utilities.i.
 */
package com.dorvano.client.layout.adapters;

import android.view.View;

import com.dorvano.client.application.UiActionDispatcher;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    public final WeakReference ref;

    public FocusChangeListener(WeakReference weakReference) {
        this.ref = weakReference;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        Utilities.i((SelectableViewHolder) this.ref.get(), new UiActionDispatcher(25), null);
    }
}
