/*
 * Click handler that uses its fixed action code to choose which dispatcher to pair with the holder
 * it references weakly. Codes 0 and 1 cast the holder to SelectableViewHolder, and every other
 * code casts it to CompanySelectionViewHolder. Each case passes the holder and a new dispatcher to
 * Utilities.i.
 */
package com.dorvano.client.layout.adapters;

import android.view.View;

import com.dorvano.client.application.UiActionDispatcher;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public final class ActionClickListener implements View.OnClickListener {
    public final int action;
    /**
     * Weak, so a listener set on the holder's own views does not keep the holder reachable; get()
     * can return null once it is collected.
     */
    public final WeakReference ref;

    public ActionClickListener(WeakReference weakReference, int i) {
        this.action = i;
        this.ref = weakReference;
    }

    @Override
    public final void onClick(View view) {
        // SelectableViewHolder sets code 0 on its row view and code 1 on its button.
        switch (this.action) {
            case 0:
                Utilities.i((SelectableViewHolder) this.ref.get(), new UiActionDispatcher(26), null);
                return;
            case 1:
                Utilities.i((SelectableViewHolder) this.ref.get(), new UiActionDispatcher(27), null);
                return;
            case 2:
                Utilities.i((CompanySelectionViewHolder) this.ref.get(), new UiActionDispatcher(29), null);
                return;
            case 3:
                Utilities.i((CompanySelectionViewHolder) this.ref.get(), new UiActionDispatcher(28), null);
                return;
            default:
                Utilities.i((CompanySelectionViewHolder) this.ref.get(), new ActionDispatcher(0), null);
                return;
        }
    }
}
