/*
 * Carries insets to the holder passed to a_4. Kind 0 calls setState on a StatefulViewHolder, and
 * any other kind calls setStyle on a CompanySelectionViewHolder.
 * CustomerCompanySelectionAdapter.setFilter builds it with kind 1.
 */
package com.dorvano.client.layout.adapters;

import com.syvonia.jfkit.utilities.Utilities;
import androidx.core.graphics.Insets;

public final class SelectionStateSetter implements Utilities.IfLetBlock {
	public final int kind;

	public final Insets value;

	public SelectionStateSetter(int kind, Insets value) {
		this.kind = kind;
		this.value = value;
	}

	@Override
	public final void a_4(Object o) {
		switch (kind) {
			case 0: {
				 Insets state = value;
				((StatefulViewHolder)o).setState(state);
				return;
			}
			default: {
				Insets state = value;
				((CompanySelectionViewHolder)o).setStyle(state);
				return;
			}
		}
	}
}
