package com.syvonia.jfkit.data;

import android.graphics.Bitmap;

/**
 * An image and its thumbnail, each loaded on first use by its own loader and then kept.
 */
public class Image {
    public interface ImageLoader {
        Bitmap g();
    }

    private final ImageLoader imageLoader;
    private final ImageLoader thumbnailLoader;
    private Bitmap image;
    private Bitmap thumbnail;

    public Image(ImageLoader imageLoader, ImageLoader thumbnailLoader) {
        this.imageLoader = imageLoader;
        this.thumbnailLoader = thumbnailLoader;
    }

    /**
     * The full image, or null without an image loader or when it cannot be loaded.
     */
    public final synchronized Bitmap a() {
        if (this.image == null && this.imageLoader != null) {
            this.image = this.imageLoader.g();
        }
        return this.image;
    }

    public final ImageLoader b() {
        return this.imageLoader;
    }

    /**
     * The thumbnail, or the full image when there is no thumbnail loader.
     */
    public final synchronized Bitmap c() {
        if (this.thumbnailLoader == null) {
            return a();
        }
        if (this.thumbnail == null) {
            this.thumbnail = this.thumbnailLoader.g();
        }
        return this.thumbnail;
    }
}
