/*
 * Delivers one notification, carrying a Lazy value, to an observer target chosen by kind. Kinds 6
 * and 7 call onMessageAdded on a ChatChannelsListener, and kinds 4 and 5 and any unlisted kind
 * call onMessageRemoved on one. Kind 3 sets a CustomerIdentitySelectionFragment's accounts, and
 * kinds 1 and 2 run a LazyUpdateRunnable on a CustomerHomeFragment's UI thread. Kind 0 refreshes a
 * CustomerCompanySelectionFragment's company list. The target must match the type its kind
 * expects, or the cast throws ClassCastException.
 */
package com.dorvano.client.layout.fragments.customer;

import com.dorvano.persistence.ChatChannelsListener;
import com.syvonia.jfkit.utilities.BaseObserver;
import com.syvonia.jfkit.utilities.Lazy;
import com.syvonia.jfkit.utilities.Observers;

import java.util.List;

public final class ObserverBlock implements BaseObserver.ExecutionBlock, Observers.NotificationBlock
{
    public final int kind;
    /**
     * Read only when the block runs; kinds 0 and 3 call its a() and cast the result to a List.
     */
    public final Lazy lazyValue;
    
    public ObserverBlock(final Lazy lazyValue, final int kind)
    {
        this.kind = kind;
        this.lazyValue = lazyValue;
    }
    
    @Override
    public final void a_4(final Object target)
    {
        // Example: an ObserverBlock of kind 6 run on a chat listener calls onMessageAdded with its
        // lazy value, while kind 9 falls to the default and calls onMessageRemoved.
        switch (this.kind)
        {
            default:
            {
                ((ChatChannelsListener) target).onMessageRemoved(
                    this.lazyValue
                );
                break;
            }
            case 7:
            {
                ((ChatChannelsListener) target).onMessageAdded(
                    this.lazyValue
                );
                break;
            }
            case 6:
            {
                ((ChatChannelsListener) target).onMessageAdded(
                    this.lazyValue
                );
                break;
            }
            case 5:
            {
                ((ChatChannelsListener) target).onMessageRemoved(
                    this.lazyValue
                );
                break;
            }
            case 4:
            {
                ((ChatChannelsListener) target).onMessageRemoved(
                    this.lazyValue
                );
                break;
            }
            // a() is called when the block runs, not when it is built, and its result must be a
            // List.
            case 3:
            {
                ((CustomerIdentitySelectionFragment) target).setAccounts(
                    (List) this.lazyValue.a()
                );
                break;
            }
            case 2:
            {
                final CustomerHomeFragment fragment = (CustomerHomeFragment) target;
                // Kinds 1 and 2 differ only in the LazyUpdateRunnable mode, 1 versus 0.
                fragment.runOnUiThread(new LazyUpdateRunnable(fragment, this.lazyValue, 1));
                break;
            }
            case 1:
            {
                final CustomerHomeFragment fragment = (CustomerHomeFragment) target;
                fragment.runOnUiThread(new LazyUpdateRunnable(fragment, this.lazyValue, 0));
                break;
            }
            case 0:
            {
                final CustomerCompanySelectionFragment fragment = (CustomerCompanySelectionFragment) target;
                // The changed favorites are shown only while the fragment is started and lists its
                // favorites. Otherwise the update is dropped.
                if (fragment.isStarted() && fragment.isShowingFavorites())
                {
                    fragment.showCompanies((List) this.lazyValue.a());
                }
                break;
            }
        }
    }
    
    // The second lazy value is not used.
    public ObserverBlock(final Lazy lazyValue, final Lazy ignoredLazyValue, final int kind)
    {
        this.kind = kind;
        this.lazyValue = lazyValue;
    }
}
