/*
 * Holds the views of a sent or received text row and repaints them whenever a MessageViewHolder
 * setter changes a value. The URI, attachment-range and legacy-link setters all lead to
 * updateText, which redraws the body from the values the base currently holds. When a URI is set,
 * the attachment range is drawn blue and underlined. Since each of those setters repaints from the
 * latest stored values, the body is right after the last of them, whatever the call order. The
 * time and the author name go to both the visible labels and their fake twins.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvano.client.glasses.R;
import com.dorvano.data.TextRange;

import java.util.Date;

public final class TextMessageViewHolder extends MessageViewHolder {

    // MARK: - Private internal state

    private final TextView dateLabel;
    private final TextView fakeDateLabel;
    private final TextView fakePeerNameLabel;
    private final ImageView iconView;
    private final TextView textLabel;
    private final LinearLayout translationsLayout;
    private final TextView peerNameLabel;

    // MARK: - Public instance methods

    @Override
    public final void setTime(final Date time) {
        super.setTime(time);

        // getTimeText is called at most once and shared by both labels; if dateLabel is missing,
        // it is called for fakeDateLabel alone.
        String timeText = null;
        if (this.dateLabel != null) {
            timeText = this.getTimeText();
            this.dateLabel.setText(timeText);
        }
        if (this.fakeDateLabel != null) {
            timeText = timeText == null ? this.getTimeText() : timeText;
            this.fakeDateLabel.setText(timeText);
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
    public final void setUri(final Uri uri) {
        super.setUri(uri);

        // Update the content
        this.updateText();
    }

    @Override
    public final void setAttachment(final TextRange attachment) {
        super.setAttachment(attachment);

        // Update the content
        this.updateText();
    }

    @Override
    public final void setText(final String text) {
        super.setText(text);

        // Unlike the image row, a null name here shows an empty label rather than hiding it.
        final String commonText = (text == null) ? "" : text;

        // Display the peer name
        if (this.fakePeerNameLabel != null) {
            this.fakePeerNameLabel.setText(commonText);
        }
        if (this.peerNameLabel != null) {
            this.peerNameLabel.setText(commonText);
        }
    }

    @Override
    public final void setLegacyLink(final String link) {
        super.setLegacyLink(link);

        // Update the content
        this.updateText();
    }

    /**
     * Repaints the body from getLegacyLink, getAttachment and getUri. Each of their setters calls
     * it, so one ChatAdapter bind runs it three times.
     */
    public final void updateText() {
        // Inspect the holder
        if (this.textLabel == null) {
            // Done
            return;
        }

        // Obtain the text
        final String text = this.getLegacyLink();

        // Null and empty text both clear the label and skip all span work.
        if (android.text.TextUtils.isEmpty(text)) {
            // Display absolutely nothing
            this.textLabel.setText("");
        } else {
            // Obtain the attachment data
            TextRange attachment = this.getAttachment();
            // Restrict it to the bounds of the text if it was available
            if (attachment != null) {
                // The range is clipped to the text. With a text of length 10 and a range at 7 of
                // length 6, the ends 10 and 13 give 7 to 10, so location 7 and length 3. A range
                // starting at 12 gives min 12 > max 10 and is dropped. One starting exactly at 10
                // keeps length 0, which the span step skips.
                final TextRange first = new TextRange(0, text.length());
                final TextRange second = attachment;
                final int firstMin = first.location;
                final int secondMin = second.location;
                final int firstMax = firstMin + first.length;
                final int secondMax = secondMin + second.length;

                final int intersectMin = Math.max(firstMin, secondMin);
                final int intersectMax = Math.min(firstMax, secondMax);

                if (intersectMin > intersectMax) {
                    attachment = null;
                } else {
                    attachment = new TextRange(intersectMin, intersectMax - intersectMin);
                }
            }

            // Inspect the user link
            final Uri link = this.getUri();
            // A range without a URI, or a URI without a usable range, leaves the body as plain
            // text.
            if ((link != null)
                    && (attachment != null)
                    && (attachment.length != 0)) {
                // Format the user link
                final SpannableStringBuilder builder = new SpannableStringBuilder(text);
                final int min = attachment.location;
                final int max = min + attachment.length;
                final int blue = Color.BLUE;
                // The span end is exclusive, so both spans cover the characters from min to max -
                // 1.
                builder.setSpan(new ForegroundColorSpan(blue), min, max, 0);
                builder.setSpan(new UnderlineSpan(), min, max, 0);

                // Display the user link
                this.textLabel.setText(builder);
            } else {
                // Just display the text
                this.textLabel.setText(text);
            }
        }
    }

    // MARK: - Constructor

    public TextMessageViewHolder(final View itemView) {
        super(itemView);

        this.dateLabel = itemView.findViewById(R.id.cell_date_label);
        this.fakeDateLabel = itemView.findViewById(R.id.fake_cell_date_label);
        this.fakePeerNameLabel = itemView.findViewById(R.id.fake_cell_peer_name_label);
        this.iconView = itemView.findViewById(R.id.cell_icon_view);
        this.textLabel = itemView.findViewById(R.id.cell_text_label);
        this.translationsLayout = itemView.findViewById(R.id.translations_layout);
        this.peerNameLabel = itemView.findViewById(R.id.cell_peer_name_label);
    }

    // MARK: - Public interface

    public static final int TYPE_RECEIVED_TEXT = 3;
    /**
     * Must match the text cases in ChatAdapter.onCreateViewHolder, which also builds type -1 with
     * the received layout.
     */
    public static final int TYPE_SENT_TEXT = 4;
}
