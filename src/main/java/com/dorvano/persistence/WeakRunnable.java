/*
 * A Runnable that holds its target only through a WeakReference and chooses its action by kind.
 * Kind 0 triggers scheduleSync(0L) on a ChatChannelsSyncer, kind 1 hands a BaseActivity to
 * Utilities.i with ActionBlock(25), and any other kind calls layoutIfReady on a BaseFragment2.
 * Kinds 0 and default do nothing once the referent has been cleared.
 */
package com.dorvano.persistence;

import com.dorvano.core.managers.ActionBlock;
import com.dorvano.roots.BaseActivity;
import com.dorvano.roots.BaseFragment2;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public final class WeakRunnable implements Runnable {
    public final int kind;
    /**
     * The referent's type must match the kind, since each branch casts get() to a different class.
     */
    public final WeakReference target;

    public WeakRunnable(WeakReference weakReference, int kind) {
        this.kind = kind;
        this.target = weakReference;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ChatChannelsSyncer chatChannelsSyncer = (ChatChannelsSyncer) this.target.get();
                if (chatChannelsSyncer != null) {
                    chatChannelsSyncer.scheduleSync(0L);
                    return;
                }
                return;
            case 1:
                // Unlike the other branches, this one has no null check; the activity from get(),
                // possibly null, is passed straight on.
                Utilities.i((BaseActivity) this.target.get(), new ActionBlock(25), null);
                return;
            default:
                BaseFragment2 baseFragment2 = (BaseFragment2) this.target.get();
                if (baseFragment2 != null) {
                    baseFragment2.layoutIfReady();
                    return;
                }
                return;
        }
    }
}
