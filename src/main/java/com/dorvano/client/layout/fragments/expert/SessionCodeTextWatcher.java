/*
 * Text watcher that, on every text change, has the channel create fragment update its create
 * button, passing the fragment it was built with; the before and after callbacks do nothing.
 */
package com.dorvano.client.layout.fragments.expert;

import android.text.Editable;
import android.text.TextWatcher;

public final class SessionCodeTextWatcher implements TextWatcher
{
    public SessionCodeTextWatcher(final ExpertChatChannelCreateFragment localFragment)
    {
        owner=localFragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
    {
        // Runs once for each edit, before afterTextChanged.
        ExpertChatChannelCreateFragment.updateCreateButton(this.owner);
    }

    @Override
    public final void afterTextChanged(Editable editable) {

    }

      final ExpertChatChannelCreateFragment  owner;
}
