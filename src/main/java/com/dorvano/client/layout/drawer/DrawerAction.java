/*
 * Drawer entry for an action row that carries a title and an optional subtitle; it reports itself
 * as an action and not as a group section.
 */
package com.dorvano.client.layout.drawer;

public class DrawerAction implements DrawerElement {

    final public String title;
    final public String subtitle;

    public DrawerAction(final String title, final String subtitle) {
        this.title      = title;
        this.subtitle   = subtitle;
    }
    /**
     * Without a subtitle, the subtitle is the empty string rather than null.
     */
    public DrawerAction(final String title) {
        this(title, "");
    }

    public String getTitle() {
        return title;
    }
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public boolean isAction() {
        return true;
    }

    @Override
    public boolean isGroupSection() {
        return false;
    }
}
