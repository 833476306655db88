/*
 * Flips a company row's favorite flag on its holder and stores the change. Clearing the flag
 * dispatches a ModeAction with the company code through StorageManager; setting it posts the
 * company as a one-item update list through PersistenceHelper.
 */
package com.dorvano.client.layout.adapters;

import com.dorvano.data.Company;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageManager;

import app.callbacks.ModeAction;

import java.util.Collections;

public final class FavoriteToggleConsumer implements app.consumers.ActivityConsumer
{
    public final Company expert;

    public FavoriteToggleConsumer (final Company expert)
        { this.expert = expert; }

    @Override
    public final void accept (final Object obj) {
        final CompanySelectionViewHolder holder = (CompanySelectionViewHolder) obj;

        // In both branches the holder's flag is updated before the storage call.
        if (holder.getFavorite())
        {
            holder.setFavorite(false);
            final Company expert = this.expert;

            StorageManager.dispatchMode(new ModeAction(expert.code, 26));
        }
        else {
            holder.setFavorite(true);
            PersistenceHelper.postCompanyUpdates(Collections.singletonList(expert));
        }
    }
}
