package com.dorvano.client.layout.adapters;

import com.dorvano.data.Customer2;
import androidx.recyclerview.widget.DiffUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Diff callback comparing two company lists. Every entry in both lists must be a Customer2 or the
 * casts throw.
 */
public final class CompanyDiffCallback
extends DiffUtil.Callback
{
	final IdentityAdapter owner;

	final List oldItems;

	final ArrayList newItems;

	public CompanyDiffCallback(IdentityAdapter owner, List oldCompanies, ArrayList newCompanies)
	{
		super();
		this.owner = owner;
		this.oldItems = oldCompanies;
		this.newItems = newCompanies;
	}

	// Whether the old and the new entry are equal.
	@Override
	public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition)
	{
		Customer2 o = (Customer2)newItems.get(newItemPosition);
		return o.equals((Customer2)oldItems.get(oldItemPosition));
	}

	// Whether the old and the new entry have the same identifier.
	@Override
	public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition)
	{
		// Items count as the same row when their ids match, even if other fields differ. The new
		// entry's id must not be null.
		Customer2 newCompany = (Customer2)newItems.get(newItemPosition);
		Customer2 oldCompany = (Customer2)oldItems.get(oldItemPosition);
		return newCompany.code.equals(oldCompany.code);
	}

	// Returns the size of the new list.
	@Override
	public final int getNewListSize()
	{
		return newItems.size();
	}

	// Returns the size of the old list.
	@Override
	public final int getOldListSize()
	{
		return oldItems.size();
	}
}
