/*
 * Layout-change listener whose mode picks the action. Modes 0 and 1 act only when the view's
 * height changed and the CustomerHomeFragment still exists: mode 0 calls updateEllipsisState, and
 * mode 1 calls the static fitTextToLines on the view. Any other mode dispatches ActionDispatcher
 * 17 to a CustomerIdentitySharingFragment on every layout pass.
 */
package com.dorvano.client.layout.fragments.customer;

import android.view.View;
import android.widget.TextView;

import com.dorvano.client.layout.adapters.ActionDispatcher;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public final class TextViewLayoutListener implements View.OnLayoutChangeListener {

    public final int mode;
    public final WeakReference ref;

    public TextViewLayoutListener(WeakReference reference, int mode) {
        this.mode = mode;
        this.ref = reference;
    }

    @Override
    public final void onLayoutChange(View view, int x1, int y1, int x2, int y2, int x3, int y3, int x4, int y4) {
        switch (this.mode) {
            case 0: {
                // Compares new height (bottom minus top) with old height. Example: top 0 and
                // bottom 120 now, against 0 and 96 before, gives 120 versus 96, so the update
                // runs; a width-only change is skipped.
                if (y2 - y1 != y4 - y3) {
                    Object fragment = Utilities.unwrap(this.ref);
                    if (fragment != null) {
                        ((CustomerHomeFragment) fragment).updateEllipsisState((TextView) view);
                    }
                }
                return;
            }
            case 1: {
                if (y2 - y1 != y4 - y3) {
                    CustomerHomeFragment fragment = (CustomerHomeFragment) this.ref.get();
                    if (fragment != null) {
                        // The fragment is checked only to be sure it still exists; the static call
                        // works on the view alone.
                        CustomerHomeFragment.fitTextToLines((TextView) view);
                    }
                }
                return;
            }
            default: {
                CustomerIdentitySharingFragment fragment = (CustomerIdentitySharingFragment) this.ref.get();
                Utilities.ifNotNull(fragment, new ActionDispatcher(17), null);
                return;
            }
        }
    }
}
