/*
 * Section header row of view type 1; diffing matches headers by name and compares their paused
 * flag.
 */
package com.dorvano.client.layout.adapters;

public final class HeaderItem extends RowItem {
    public final boolean paused;
    public final String name;

    public HeaderItem(String str, boolean paused) {
        super(1);
        this.paused = paused;
        this.name = str;
    }
}
