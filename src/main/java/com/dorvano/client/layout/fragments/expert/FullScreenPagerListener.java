/*
 * Forwards two actions from the expert home keyboard fragment to its hosting ExpertActivity:
 * action 0 triggers the activity's keyboard action, and any other value pushes the tab holder's
 * stored full-screen page state onto the activity's state navigator.
 */
package com.dorvano.client.layout.fragments.expert;

import com.dorvano.client.layout.activities.ExpertActivity;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Utilities;

public final class FullScreenPagerListener implements Blocks.Block {
    public final int action;
    public final ExpertHomeKeyboardFragment owner;

    public FullScreenPagerListener(ExpertHomeKeyboardFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void b() {
        switch (action) {
            case 0: {
                // Nothing happens when the lookup with ExpertActivity.class yields null.
                ExpertActivity activity = (ExpertActivity) Utilities.b(ExpertActivity.class, this.owner.getActivity());
                if (activity != null) {
                    activity.onKeyboardAction();
                }
                return;
            }
            default: {
                ExpertActivity activity = (ExpertActivity) Utilities.b(ExpertActivity.class, this.owner.getActivity());
                if (activity != null) {
                    // The stored state is cast to ExpertChannelState before it is pushed.
                    ExpertChannelState state = (ExpertChannelState) activity.getTabsHolder().fullScreenPageState.get();
                    activity.stateNavigator.pushState(state);
                }
                return;
            }
        }
    }
}
