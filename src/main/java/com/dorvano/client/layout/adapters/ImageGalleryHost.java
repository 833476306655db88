/*
 * Host type with no members; FullScreenImagePagerAdapter casts it to
 * ExpertFullScreenImageGalleryActivity.
 */
package com.dorvano.client.layout.adapters;

public interface ImageGalleryHost {
}
