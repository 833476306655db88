/*
 * Receives the chosen shape tool; implementing count changes is optional.
 */
package com.dorvano.client.dependencies.webrtc.fragments;

import shapes.ShapeIcon;

public interface ToolSelectionListener
{
    default void onCountChanged(int count) { }

    void onToolSelected(ShapeIcon shape);
}
