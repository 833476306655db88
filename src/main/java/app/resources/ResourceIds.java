/*
 * Holds a one-element array with the attribute id used for a camera view style.
 */
package app.resources;

public abstract class ResourceIds {
    public static final int[] CAMERA_VIEW_STYLE = { 0x7f040558 };
}
