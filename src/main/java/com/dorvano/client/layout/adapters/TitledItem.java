/*
 * A row item of view type 0 holding a title and a subtitle.
 */
package com.dorvano.client.layout.adapters;

public final class TitledItem extends RowItem {
	public TitledItem(String title, String subtitle) {
		super(0);
		this.subtitle = subtitle;
		this.title = title;
	}

	public final String subtitle;

	public final String title;
}
