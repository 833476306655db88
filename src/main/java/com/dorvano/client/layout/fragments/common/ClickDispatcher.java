/*
 * Routes a click to one of several handlers chosen by a fixed action code, and reaches the target
 * only through a weak reference, so a listener left on a view does not keep its fragment alive.
 * Codes 0–2 act on a BaseChatRoomFragment, 3 on an AgreementRowViewHolder, 4–6 on an
 * AgreementFragment and 7–13 on a SettingsFragment. The cast in each branch must match what the
 * reference holds, or the click throws ClassCastException.
 */
package com.dorvano.client.layout.fragments.common;

import android.view.View;

import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

public final class ClickDispatcher implements View.OnClickListener {
    public final int action;
    /**
     * Branches 0 and 13 dereference this directly and skip the call when the target has already
     * been collected.
     */
    public final WeakReference target;

    public ClickDispatcher(WeakReference target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                BaseChatRoomFragment fragment = (BaseChatRoomFragment) this.target.get();
                if (fragment != null) fragment.clearLastMessage(null);
                break;
            case 1:
                Utilities.i((BaseChatRoomFragment) this.target.get(), new ViewActionBlock(2), null);
                break;
            case 2:
                Utilities.i((BaseChatRoomFragment) this.target.get(), new CameraPickerBlock(view), null);
                break;
            case 3:
                final AgreementRowViewHolder row = (AgreementRowViewHolder) Utilities.p(this.target);
                if (row != null) AgreementRowViewHolder.onCheckClick(view, row);
                break;
            case 4:
                final AgreementFragment agree = (AgreementFragment) Utilities.p(this.target);
                if (agree != null) AgreementFragment.onAgreeClick(view, agree);
                break;
            case 5:
                final AgreementFragment disagree = (AgreementFragment) Utilities.p(this.target);
                if (disagree != null) AgreementFragment.onDisagreeClick(view, disagree);
                break;
            case 6:
                final AgreementFragment scroll = (AgreementFragment) Utilities.p(this.target);
                if (scroll != null) AgreementFragment.onScrollDownClick(view, scroll);
                break;
            // Any code outside 0–12 lands here, not only 13, and commits the server settings;
            // SettingsFragment wires 13 to its submit button.
            default:
            case 13:
                final SettingsFragment target = (SettingsFragment) this.target.get();
                if (target != null) SettingsFragment.commitServerSettings(view, target);
                break;
            // Codes 7–12 come from the six radio buttons wired in SettingsFragment.prepareLayout,
            // and each maps to a different ViewActionBlock number; for example, 7
            // (roleFirstButton) builds block 6.
            case 12:
                Utilities.i((SettingsFragment) this.target.get(), new ViewActionBlock(4), null);
                break;
            case 11:
                Utilities.i((SettingsFragment) this.target.get(), new ViewActionBlock(7), null);
                break;
            case 10:
                Utilities.i((SettingsFragment) this.target.get(), new ViewActionBlock(8), null);
                break;
            case 9:
                Utilities.i((SettingsFragment) this.target.get(), new ViewActionBlock(5), null);
                break;
            case 8:
                Utilities.i((SettingsFragment) this.target.get(), new ViewActionBlock(9), null);
                break;
            case 7:
                Utilities.i((SettingsFragment) this.target.get(), new ViewActionBlock(6), null);
                break;
        }
    }
}
