/*
 * Empty type for ExpertGalleryAdapter's listener, which clicks cast to ExpertImageGalleryActivity.
 */
package com.dorvano.client.layout.adapters;

public interface GallerySelectionListener
{
}
