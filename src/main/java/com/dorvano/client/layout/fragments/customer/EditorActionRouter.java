/*
 * Routes keyboard editor actions to fragments, with kind choosing the target. Kinds 0 to 2 hold a
 * WeakReference and react only to the search action, which is consumed even if the fragment is
 * gone. Any other kind holds an ExpertChatChannelCreateFragment directly and reacts to the done
 * action. Unhandled actions return false, so the default handling still applies.
 */
package com.dorvano.client.layout.fragments.customer;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dorvano.client.layout.fragments.expert.ChannelJoinFragment;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelCreateFragment;
import com.dorvano.client.layout.fragments.expert.ExpertSelectionFragment;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class EditorActionRouter
        implements TextView.OnEditorActionListener
{
    public final int kind;

    public final Object ref;


    public EditorActionRouter(
            int kind, Object ref)
    {
        this.kind = kind;
        this.ref = ref;
    }


    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event)
    {
        switch(kind)
        {
            case 2:
            {
                Reference<ChannelJoinFragment> r = (WeakReference<ChannelJoinFragment>) ref;
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    // MultiActionBlock kind 10 closes the host and then searches channels, and it
                    // runs only while the fragment is still reachable.
                    Utilities.ifLet(r.get(), new MultiActionBlock(10), null);
                    return true;
                }
                return false;
            }

            case 1:
            {
                Reference<ExpertSelectionFragment> r = (WeakReference<ExpertSelectionFragment>) ref;
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    // MultiActionBlock kind 4 does the same for operator search on
                    // ExpertSelectionFragment.
                    Utilities.ifLet(r.get(), new MultiActionBlock(4), null);
                    return true;
                }
                return false;
            }

            case 0:
            {
                Reference<CustomerCompanySelectionFragment> r = (WeakReference<CustomerCompanySelectionFragment>) ref;
                if (actionId == EditorInfo.IME_ACTION_SEARCH)
                {
                    // The TextView that raised the action is passed to updateFilter together with
                    // the fragment.
                    CustomerCompanySelectionFragment o = r.get();
                    if (o != null)
                        CustomerCompanySelectionFragment.updateFilter(textView, o);
                    return true;
                }
                return false;
            }
        }
        {
            // Any kind other than 0, 1 or 2 lands here, so ref must be the fragment itself rather
            // than a reference, or the cast throws.
            ExpertChatChannelCreateFragment o = (ExpertChatChannelCreateFragment) ref;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                o.closeHost();
                return true;
            }
            return false;
        }
    }
}
