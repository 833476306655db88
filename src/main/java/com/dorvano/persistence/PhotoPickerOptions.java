/*
 * Holds the options for picking a photo: both size limits start at 0, cropping is off and
 * compressing is on.
 */
package com.dorvano.persistence;

public final class PhotoPickerOptions
{
    private int maxWidth;
    private int maxHeight;
    private boolean cropping;
    private boolean compressing;

    public PhotoPickerOptions() {
        this.maxWidth = 0;
        this.maxHeight = 0;
        this.cropping = false;
        this.compressing = true;
    }

    public final int getMaxWidth() {
        return this.maxWidth;
    }

    public final int getMaxHeight() {
        return this.maxHeight;
    }

    /**
     * The two reset methods set each limit to 2000.
     */
    public final void resetMaxWidth() {
        this.maxWidth = 2000;
    }

    public final void resetMaxHeight() {
        this.maxHeight = 2000;
    }

    public final void enableCropping() {
        this.cropping = true;
    }

    public final boolean isCropping() {
        return this.cropping;
    }

    /**
     * No setter exists here, so this stays true.
     */
    public final boolean isCompressing() {
        return this.compressing;
    }
}
