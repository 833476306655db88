/*
 * Notifies a ManagerListener3 about a loaded list: kind 0 calls onOperatorsUpdated with items, and
 * any other kind calls onListsLoaded with items. The manager constructor argument only sits in the
 * signature and is not stored.
 */
package com.dorvano.core.managers;

import com.syvonia.jfkit.utilities.Observers;

import java.util.List;

@SuppressWarnings("ClassCanBeRecord")
public final class ListUpdateBlock implements Observers.NotificationBlock {

    public final int kind;

    public final List items, otherItems;

    public ListUpdateBlock(ExpertCoreManager manager, List items, List otherItems, int kind) {
        this.kind = kind;
        this.items = items;
        this.otherItems = otherItems;
    }

    @Override
    public final void a_4(Object object) {
        switch (kind) {
            default:
                ((ManagerListener3) object).onListsLoaded(items);
                return;
            case 0:
                ((ManagerListener3) object).onOperatorsUpdated(items);
                return;
        }
    }

}
