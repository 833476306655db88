/*
 * Listens for chat channel events for the observed object. A changed message notifies through v()
 * with ActivityActionBlock mode 15, while loaded channels and removed messages only call
 * BaseApplication.getInstance().
 */
package com.dorvano.client.layout.activities;

import com.dorvano.roots.BaseApplication;
import com.dorvano.persistence.ChatChannelsListener;
import com.syvonia.jfkit.utilities.BaseObserver;
import com.syvonia.jfkit.utilities.Lazy;

public final class SessionObserver extends BaseObserver implements ChatChannelsListener {

    public SessionObserver(final Object object) {

        super(object);
    }

    @Override
    public final void onChannelsLoaded() {

        BaseApplication.getInstance();
    }

    @Override
    public final void onMessageChanged(final Lazy object, final Lazy o2) {

        // Both Lazy arguments are ignored; only the fact of a change is passed on, with null as
        // the second argument.
        this.v(new ActivityActionBlock(15), null);
    }

    @Override
    public final void onMessageRemoved(final Lazy o) {

        BaseApplication.getInstance();
    }
}
