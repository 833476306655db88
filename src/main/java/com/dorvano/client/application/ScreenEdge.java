package com.dorvano.client.application;

/**
 * The edge of the screen that a control sits on; its tooltip shows on that side.
 */
public enum ScreenEdge {
    LEFT,
    TOP,
    RIGHT
}
