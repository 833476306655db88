/*
 * Marks a drawer row as either a section header or an action, which the drawer adapter uses to
 * choose a layout and a cast.
 */
package com.dorvano.client.layout.drawer;

public interface DrawerElement {

    boolean isGroupSection();

    boolean isAction();

}
