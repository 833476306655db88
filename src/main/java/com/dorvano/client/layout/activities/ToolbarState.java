package com.dorvano.client.layout.activities;

/**
 * The top bar state that BaseDrawerActivity keeps in its toolbarState field. Nothing sets it, so
 * the field stays null.
 */
public final class ToolbarState {
}
