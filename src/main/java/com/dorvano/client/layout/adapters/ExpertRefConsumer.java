/*
 * Handles a company row action by forwarding its Company to
 * CustomerCompanySelectionAdapter.notifyCompanySelected. The adapter is held weakly, and if it has
 * been collected accept does nothing. The passed object is cast to CompanySelectionViewHolder, so
 * any other type throws.
 */
package com.dorvano.client.layout.adapters;

import com.dorvano.data.Company;

import java.lang.ref.WeakReference;

public final class ExpertRefConsumer implements app.consumers.ActivityConsumer
{
    public final WeakReference adapterRef;
    public final Company expert;
    public ExpertRefConsumer (final WeakReference adapterRef, final Company expert)
    {
        this.adapterRef = adapterRef;
        this.expert = expert;
    }

    @Override
    public final void accept (final Object obj) {
        final CompanySelectionViewHolder holder = (CompanySelectionViewHolder) obj;
        final CustomerCompanySelectionAdapter adapter = (CustomerCompanySelectionAdapter) adapterRef.get();
        if (adapter != null)
        {
            CustomerCompanySelectionAdapter.notifyCompanySelected(expert, adapter);
        }
    }
}
