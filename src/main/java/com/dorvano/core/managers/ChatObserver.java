/*
 * Turns app state callbacks into observer notifications: a state change passes
 * MultiActionBlock(20) to the inherited v, and moving to the background passes
 * MultiActionBlock(21).
 */
package com.dorvano.core.managers;

import com.dorvano.client.layout.fragments.customer.MultiActionBlock;
import com.dorvano.core.utilities.AppStateListener;
import com.syvonia.jfkit.utilities.BaseObserver;

public final class ChatObserver extends BaseObserver implements AppStateListener {
    private boolean enabled;

    @Override
    public final void onStateChanged() {
        v(new MultiActionBlock(20), null);
    }

    @Override
    public final void onBackground() {
        v(new MultiActionBlock(21), null);
    }

    public ChatObserver(Object owner) {
        super(owner);
    }
}
