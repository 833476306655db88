/*
 * Divider settings for a drawer menu row, read by MenuItem2's divider checks.
 */
package com.dorvano.client.layout.drawer;

public enum DividerVisibility
{
    NONE,
    BOTH_VISIBLE,
    BOTTOM_VISIBLE,
    TOP_VISIBLE
}
