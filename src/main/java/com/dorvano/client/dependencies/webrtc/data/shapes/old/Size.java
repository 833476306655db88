/*
 * Holds a width and a height as public floats. The no-argument constructor gives 0 by 0.
 */
package com.dorvano.client.dependencies.webrtc.data.shapes.old;

public class Size extends Shape {

    public float width;
    public float height;

    public Size() {
        this.width = 0.0f;
        this.height = 0.0f;
    }

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
