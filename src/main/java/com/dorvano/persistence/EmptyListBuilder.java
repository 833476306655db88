/*
 * Serves two roles: as a Lazy builder it yields the shared Collections.EMPTY_LIST, and as an
 * Observers notification block it receives each registered object and casts it to
 * ChatChannelsListener. Every kind, including the default branch, performs the same cast followed
 * by getClass, so a null object throws NullPointerException and a non-listener throws
 * ClassCastException.
 */
package com.dorvano.persistence;

import com.syvonia.jfkit.utilities.Lazy;
import com.syvonia.jfkit.utilities.Observers;

import java.util.Collections;

public final class EmptyListBuilder implements Lazy.Builder, Observers.NotificationBlock {
    /**
     * Selects a branch in a_4; all branches currently do the same thing.
     */
    public final int kind;

    public EmptyListBuilder(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object build() {
        // A single shared immutable list; adding to it throws UnsupportedOperationException.
        return Collections.EMPTY_LIST;
    }

    @Override
    public final void a_4(Object obj) {
        switch (this.kind) {
            case 0:
                ((ChatChannelsListener) obj).getClass();
                return;
            case 1:
                ((ChatChannelsListener) obj).getClass();
                return;
            case 2:
                ((ChatChannelsListener) obj).getClass();
                return;
            case 3:
                ((ChatChannelsListener) obj).getClass();
                return;
            case 4:
                ((ChatChannelsListener) obj).getClass();
                return;
            case 5:
                ((ChatChannelsListener) obj).getClass();
                return;
            case 6:
                ((ChatChannelsListener) obj).getClass();
                return;
            case 7:
                ((ChatChannelsListener) obj).getClass();
                return;
            case 8:
                ((ChatChannelsListener) obj).getClass();
                return;
            case 9:
                ((ChatChannelsListener) obj).getClass();
                return;
            case 10:
                ((ChatChannelsListener) obj).getClass();
                return;
            default:
                ((ChatChannelsListener) obj).getClass();
                return;
        }
    }
}
