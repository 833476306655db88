/*
 * Base for list items, carrying the view type fixed at construction.
 */
package com.dorvano.client.layout.adapters;

public abstract class RowItem {
	public RowItem(int type) {
		viewType = type;
	}

	public final int viewType;
}
