/*
 * Drawer element for a section header that holds an image and a background colour; it reports
 * itself as a group section and never as an action.
 */
package com.dorvano.client.layout.drawer;

import android.graphics.drawable.Drawable;

public class DrawerHeader implements DrawerElement {
    /**
     * Colour int passed directly to a ColorDrawable by the drawer adapter.
     */
    public final int backgroundColor;
    public final Drawable                   image;

    public DrawerHeader(final Drawable image, final int backgroundColor) {
        this.backgroundColor    = backgroundColor;
        this.image              = image;
   }

    @Override
    public boolean isAction() {
        return false;
    }
    @Override
    public boolean isGroupSection() {
        return true;
    }
}
