/*
 * Empty type for ExpertGalleryAdapter's host, which binding casts to ExpertImageGalleryActivity.
 */
package com.dorvano.client.layout.adapters;

public interface GalleryHost
{
}
