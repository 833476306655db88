package com.dorvano.client.dependencies.webrtc.data.shapes.old;

/**
 * Class of global Shapes (root)
 */

public abstract class Shape {

    // shape color
    public Integer color;

}
