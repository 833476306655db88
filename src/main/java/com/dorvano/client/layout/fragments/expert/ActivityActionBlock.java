/*
 * Picks its navigation action from the kind fixed at construction and reaches the hosting
 * ExpertActivity through the owner fragment on each run, rather than holding the activity itself.
 */
package com.dorvano.client.layout.fragments.expert;

import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Utilities;

/**
 * Navigation block for the home and keyboard fragments. Kind 0 opens the options fragment, and any other kind
 * pushes the history page onto the stack. Both do nothing without an ExpertActivity.
 */
public final class ActivityActionBlock implements Blocks.Block {

    /**
     * Read only for its current activity, which is fetched anew on every run instead of being
     * cached.
     */
    public final androidx.fragment.app.Fragment owner;

    /**
     * Any value other than 0, negatives included, takes the default branch; no value is rejected.
     */
    public final int kind;

    @Override
    public final void b() {
        Object activity;

        switch (this.kind) {

            case 0:
                activity = Utilities.b(ExpertActivity.class,
                                       owner.getActivity());
                if (activity != null) {
                    ExpertActivity expertActivity2 = (ExpertActivity) activity;

                    expertActivity2.showOptionsFragment();
                    return;
                }
                return;

            default:
                activity = Utilities.b(ExpertActivity.class,
                                       owner.getActivity());

                if (activity != null) {
                    ExpertActivity expertActivity = (ExpertActivity) activity;

                    // The tab holder's history fragment is cast to ExpertHomeHistoryFragment, so a
                    // different type there throws ClassCastException before anything is pushed.
                    ExpertHomeHistoryFragment historyFragment = (ExpertHomeHistoryFragment) expertActivity.getTabsHolder().historyFragment.a();

                    FragmentStackController fragmentStackController = expertActivity.backStack;
                    fragmentStackController.push(historyFragment);

                }


        }
    }


    public ActivityActionBlock(androidx.fragment.app.Fragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }
}
