/*
 * Holds the thumbnail's ImageView and FrameLayout, found once by id when the holder is created so
 * binds don't search the view tree again. Static getters expose them to ExpertGalleryAdapter; if
 * the inflated layout lacks either id, that field is null.
 */
package com.dorvano.client.layout.adapters;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.glasses.R;

public final class ThumbnailViewHolder extends RecyclerView.ViewHolder
{
    private final ImageView   imageView;
    private final FrameLayout frameLayout;

    public ThumbnailViewHolder (View item)
    {
        super(item);
        final ImageView image = (ImageView) item.findViewById(R.id.iv);
        final FrameLayout frameLayout = (FrameLayout) item.findViewById(R.id.fl);

        imageView = image;
        this.frameLayout = frameLayout;
    }

    public static FrameLayout getFrameLayout (final ThumbnailViewHolder holder)
    {
        return holder.frameLayout;
    }

    public static ImageView getImageView (final ThumbnailViewHolder holder)
    {
        return holder.imageView;
    }
}
