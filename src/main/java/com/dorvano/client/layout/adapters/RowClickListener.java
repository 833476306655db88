/*
 * Routes a click to IdentityRowHolder: action 0 calls onRowClicked and any other value calls
 * onActionClicked. The holder passes 0 for deleteButton and 1 for labelsLayout.
 */
package com.dorvano.client.layout.adapters;

import android.view.View;

public final class RowClickListener implements View.OnClickListener {
	public final int action;
	public final IdentityRowHolder holder;

	public RowClickListener(IdentityRowHolder holder, int action) {
		this.action = action;
		this.holder = holder;
	}

	@Override
	public final void onClick(View view) 
	{
		if (action != 0) {
			IdentityRowHolder.onActionClicked(holder);
		} else {
			IdentityRowHolder.onRowClicked(holder);
		}
	}
}
