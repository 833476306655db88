/*
 * Forwards app state notifications to BaseObserver.v: a state change passes ActivityActionBlock
 * kind 12, a move to background passes kind 13, each with null as the second argument.
 */
package com.dorvano.client.layout.activities;

import com.dorvano.core.utilities.AppStateListener;
import com.syvonia.jfkit.utilities.BaseObserver;

public final class ActivityObserver2 extends BaseObserver implements AppStateListener {
    public ActivityObserver2(Object obj) {
        super(obj);
    }

    @Override
    public final void onStateChanged() {
        this.v(new ActivityActionBlock(12), null);
    }

    @Override
    public final void onBackground() {
        this.v(new ActivityActionBlock(13), null);
    }
}
