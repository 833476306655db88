/*
 * Shows a grid of image thumbnails whose size is fixed once from the screen width, the column
 * count and two gallery dimensions. onCreateViewHolder and onBindViewHolder both apply that size.
 * Binding also sets uniform margins and a click listener that goes through
 * DispatchingClickListener to onThumbnailClicked, which asks the activity to open the tapped
 * position full screen. Host and listener are set after construction; binding uses the host as its
 * Context, so setHost has to be called before any bind.
 */
package com.dorvano.client.layout.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.activities.ActionBlock;
import com.dorvano.client.layout.activities.ExpertImageGalleryActivity;
import com.dorvano.client.layout.activities.TaggedBlock;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.Expert;
import com.dorvano.data.StringPair2;
import com.syvonia.jfkit.data.Blocks;

import api.ApiProvider;
import app.auth.ExpertNetworkManager;

import java.util.List;

public final class ExpertGalleryAdapter extends RecyclerView.Adapter
{
    private final                int      thumbHeight;
    private       GalleryHost host;
    private final int              thumbWidth;
    private            GallerySelectionListener listener;
    private final                        List items;
    /**
     * elements is kept as given, not copied, so later changes to that list show up in
     * getItemCount.
     */
    public ExpertGalleryAdapter (
        final ExpertImageGalleryActivity facade,
        final java.util.List                  elements,
        final int               spanCount,
        final DisplayMetrics    displayMetrics
    ) {
        items = elements;

        // A spanCount below 1 is treated as 1, so the divisor below is at least 1.
        final int columnCount = Math.max(1, spanCount),
                   padding = (int) facade.getResources().getDimension(R.dimen.margin_gallery_padding),
                   margin = (int) facade.getResources().getDimension(R.dimen.margin_gallery_thumbnail),
                   totalSpacing = padding * 2 + columnCount * margin;

        // Example: 1080 px wide, padding 16, margin 8, 3 columns gives spacing 32+24=56, width
        // (1080-56)/3=341 and height 255. Height is always three quarters of width.
        final int width = (displayMetrics.widthPixels - totalSpacing) / columnCount;
        thumbWidth = width;
        thumbHeight = (width * 3) / 4;
    }

    /**
     * The position is read at click time, so a holder already removed from the adapter reports -1
     * and the click is ignored; with no listener set the click is dropped too.
     */
    public static void onThumbnailClicked
    (
        final ExpertGalleryAdapter adapter,
        final ThumbnailViewHolder holder
    ) {
        final int position = holder.getAdapterPosition();

        if (position != -1)
        {
            final GallerySelectionListener listener = adapter.listener;
            if (listener != null)
                ((ExpertImageGalleryActivity) listener).openFullScreen(position);
        }
    }

    @Override
    public final int getItemCount ()
    {
        final java.util.List copy = items;
        // A null list counts as empty.
        return (copy != null) ?copy.size() : 0;
    }

    @Override
    public final void onBindViewHolder
    (
        final RecyclerView.ViewHolder item,
        final int idx
    ) {
        final ThumbnailViewHolder holder = (ThumbnailViewHolder) item;
        final StringPair2 d = (StringPair2) items.get(idx);
        final GalleryHost galleryHost = host;
        final FrameLayout fl = ThumbnailViewHolder.getFrameLayout(holder);
        final ImageView iv = ThumbnailViewHolder.getImageView(holder);
        final int w = thumbWidth;
        final int h = thumbHeight;

        final ExpertImageGalleryActivity context = (ExpertImageGalleryActivity) galleryHost;
        // Fresh params on each bind give the frame the precomputed size plus the thumbnail margin
        // on all four sides, the same dimension the constructor counted once per column.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(w, h);

        final float margin = context.getResources().getDimension(R.dimen.margin_gallery_thumbnail);
        final int marginXY = (int) margin;
        params.setMargins(marginXY, marginXY, marginXY, marginXY);

        fl.setLayoutParams(params);

        final ExpertCoreManager coreManager = ExpertCoreManager.getInstance();
        final Expert representative = coreManager.getCurrentExpert();

        // The request goes out only when there is a current expert and its id, its web token and
        // both strings of the pair are non-empty; otherwise the thumbnail is only sized and made
        // clickable. The completion wraps this holder's ImageView.
        if (representative != null)
        {
            final String expertId = representative.id;
            final String sessionId = representative.webToken;
            final String text = d.getFirst();
            final String image = d.getSecond();

            if
            (
                !TextUtils.isEmpty(expertId) &&
                !TextUtils.isEmpty(sessionId) &&
                !TextUtils.isEmpty(text) &&
                !TextUtils.isEmpty(image)
            )
            {
                final ActionBlock c1 = new ActionBlock(context, iv, 14);
                final ApiProvider provider = (ApiProvider) coreManager.getClient();
                ((ExpertNetworkManager) provider).sendTextMessage(expertId, sessionId, text, image, true, new Blocks.Completion(c1, new TaggedBlock(14, context)));
            }
        }

        // Replaced on each bind so a recycled holder dispatches to this adapter with itself as
        // payload, and the position is looked up only when clicked.
        final View.OnClickListener clickListener = new DispatchingClickListener(this, 1, holder);
        ThumbnailViewHolder.getFrameLayout(holder).setOnClickListener(clickListener);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder
    (
        final ViewGroup parent,
        final int       viewType
    ) {
        final Context context = parent.getContext();
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.image_thumbnail, parent, false);

        // Inflating with the parent but without attaching gives the view layout params from the
        // parent, resized here so holders start at thumbnail size before binding.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = thumbWidth;
        params.height = thumbHeight;
        view.setLayoutParams(params);

        return new ThumbnailViewHolder(view);
    }

    public final void setHost (final ExpertImageGalleryActivity id)
        { host = id; }

    public final void setListener(final ExpertImageGalleryActivity listener)
        { this.listener = listener; }
}
