package com.dorvano.client.layout.adapters;

import com.syvonia.jfkit.utilities.Utilities;

/**
 * kind 0 sets the state on a StatefulViewHolder; any other kind sets the style on a
 * CompanySelectionViewHolder. A holder of another type makes the cast throw.
 */
public final class SelectionStateSetter implements Utilities.IfLetBlock {
	public final int kind;

	public final f2.b value;

	public SelectionStateSetter(int kind, f2.b value) {
		this.kind = kind;
		this.value = value;
	}

	@Override
	public final void a_4(Object o) {
		switch (kind) {
			case 0: {
				 f2.b state = value;
				((StatefulViewHolder)o).setState(state);
				return;
			}
			default: {
				f2.b state = value;
				((CompanySelectionViewHolder)o).setStyle(state);
				return;
			}
		}
	}
}
