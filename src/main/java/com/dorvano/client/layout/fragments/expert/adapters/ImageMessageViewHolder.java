/*
 * Holds the views of a sent or received image row. Each setter first lets the MessageViewHolder
 * base record the value and then mirrors it onto the matching view. A view reference is null when
 * the inflated layout lacks that id, and every setter skips a null view. A cleared image is drawn
 * as a transparent color, so a recycled holder does not keep showing an earlier bitmap.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvano.client.glasses.R;

import java.util.Date;

public final class ImageMessageViewHolder extends MessageViewHolder {

    // MARK: Private internal state

    private final TextView dateLabel;
    private final ImageView iconView;
    private final ImageView imageView;
    private final TextView peerNameLabel;
    /**
     * This view is only shown or hidden, never given text, and it is touched only when
     * peerNameLabel exists.
     */
    private final TextView fakePeerNameLabel;

    // MARK: - Public interface

    public static final int TYPE_RECEIVED_IMAGE = 1;
    /**
     * Both values must match the image cases in ChatAdapter.onCreateViewHolder and stay distinct
     * from the separator type 0 and the text types 3 and 4.
     */
    public static final int TYPE_SENT_IMAGE = 2;

    // MARK: - Public instance methods

    @Override
    public final void setTime(final Date time) {
        // The base call comes first so that getTimeText below formats the time just stored.
        super.setTime(time);

        if (this.dateLabel != null) {
            this.dateLabel.setText(this.getTimeText());
        }
    }

    @Override
    public final void setImage(final Bitmap image) {
        super.setImage(image);

        if (this.iconView != null) {
            if (image != null) {
                this.iconView.setImageBitmap(image);
            } else {
                this.iconView.setImageResource(android.R.color.transparent);
            }
        }
    }

    @Override
    public final void setThumbnail(final Bitmap thumbnail) {
        super.setThumbnail(thumbnail);

        if (this.imageView != null) {
            if (thumbnail != null) {
                this.imageView.setImageBitmap(thumbnail);
            } else {
                this.imageView.setImageResource(android.R.color.transparent);
            }
        }
    }

    @Override
    public final void setText(final String text) {
        super.setText(text);

        if (this.peerNameLabel != null) {
            this.peerNameLabel.setText((text == null) ? "" : text);
            // A null name hides both the label and its fake twin; an empty string still shows an
            // empty label.
            this.peerNameLabel.setVisibility((text == null) ? View.GONE : View.VISIBLE);
            if (this.fakePeerNameLabel != null) {
                this.fakePeerNameLabel.setVisibility((text == null) ? View.GONE : View.VISIBLE);
            }
        }
    }

    // MARK: - Constructor

    public ImageMessageViewHolder(final View itemView) {
        super(itemView);

        // findViewById returns null for any id the inflated layout lacks, and each setter checks
        // for that before use.
        this.dateLabel = itemView.findViewById(R.id.cell_date_label);
        this.iconView = itemView.findViewById(R.id.cell_icon_view);
        this.imageView = itemView.findViewById(R.id.cell_image_view);
        this.peerNameLabel = itemView.findViewById(R.id.cell_peer_name_label);
        this.fakePeerNameLabel = itemView.findViewById(R.id.fake_cell_peer_name_label);
    }
}
