/*
 * Runnable that makes a settings fragment's indicator visible, posted through runOnUiThread by
 * ActivityActionBlock2. Kind 0 skips a null fragment, while any other kind calls
 * setIndicatorVisible(true) without a null check.
 */
package com.dorvano.client.layout.activities;

import com.dorvano.client.layout.fragments.common.SettingsFragment;
import app.chat.IndicatorFragment;

public final class FragmentUiTask implements Runnable {
    public final int kind;
    public final SettingsFragment fragment;
    @Override public final void run() {
        // The SettingsFragment is held as an IndicatorFragment, and setIndicatorVisible is called
        // through that type.
        IndicatorFragment fragment = this.fragment;
        switch (kind) {
            case 0:
                int i2 = CustomerActivity.UNSET_CODE;
                if (fragment != null) {
                    fragment.setIndicatorVisible(true);
                    return;
                }
                return;
            default:
                int i3 = ExpertActivity.UNSET_STATE;
                fragment.setIndicatorVisible(true);
                return;
        }
    }

    public FragmentUiTask(final SettingsFragment fragment, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }
}
