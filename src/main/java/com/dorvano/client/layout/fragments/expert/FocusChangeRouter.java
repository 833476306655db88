/*
 * Routes focus changes by kind: 0 goes to ExpertChatChannelFragment's message-field handler, and 1
 * goes to the invitation fragment's handler with a weak reference. The target must have the type
 * its kind casts it to, and any other kind ignores the change.
 */
package com.dorvano.client.layout.fragments.expert;

import android.view.View;

import java.lang.ref.WeakReference;

// Focus change listener wrapper class
public final class FocusChangeRouter implements View.OnFocusChangeListener {
    public final int kind;
    public final Object target;

    public FocusChangeRouter(final int kind, final Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onFocusChange(final View view, final boolean hasFocus) {
        switch (this.kind) {
            case 0: {
                ExpertChatChannelFragment.onMessageFieldFocusChanged((ExpertChatChannelFragment) this.target, view, hasFocus);
                break;
            }
            case 1: {
                ExpertCustomerInvitationFragment.onFocusChanged((WeakReference) this.target, view, hasFocus);
                break;
            }
        }
    }
}
