/*
 * Base holder for chat message rows; it keeps the message's text, link, images, URI, attachment
 * range and time behind setters and getters. The time is formatted lazily into a cached string
 * with a shared short time format, and the cache is dropped when a different time is set. The
 * owning ChatAdapter is held only weakly, and a tap on the message view reaches that adapter
 * through RowClickListener.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

import androidx.recyclerview.widget.RecyclerView;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dorvano.data.TextRange;
import com.syvonia.jfkit.data.Dates;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public abstract class MessageViewHolder extends RecyclerView.ViewHolder {

    /**
     * Built once at class load from the default locale and time zone, so later changes to either
     * are not picked up.
     */
    private final static DateFormat timeFormat;
    static {
        DateFormat df = DateFormat.getTimeInstance(DateFormat.SHORT, Locale.getDefault());
        df.setTimeZone(TimeZone.getDefault());
        timeFormat = df;
    }

    private WeakReference<ChatAdapter> ownerRef;
    private final ViewGroup messageView;

    private String text;
    private String legacyLink;
    private Bitmap image, thumbnail;
    private Uri uri;
    private TextRange attachment;
    private Date time;
    private String timeText;

    public MessageViewHolder(@NonNull View b) {
        super(b);
        this.messageView = b.findViewById(com.dorvano.client.glasses.R.id.message_view);
        if (this.messageView != null) {
            // Action 3 sends taps to ChatAdapter.onItemClicked; a layout without message_view gets
            // no tap handling.
            this.messageView.setOnClickListener(new RowClickListener(this, 3));
        }
    }

    public final Uri getUri() {
        return this.uri;
    }

    public void setText(String text) {
        this.text = text;
    }

    public final TextRange getAttachment() {
        return this.attachment;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public final ChatAdapter getOwner() {
        WeakReference<ChatAdapter> r = this.ownerRef;
        return (r == null) ? null : r.get();
    }

    public void setThumbnail(Bitmap image) {
        this.thumbnail = image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setLegacyLink(String legacyLink) {
        this.legacyLink = legacyLink;
    }

    public void setAttachment(TextRange attachment) {
        this.attachment = attachment;
    }

    public final String getText() {
        return this.text;
    }

    public void setTime(Date time) {
        // Objects.equals treats two nulls as equal, so binding the same time again keeps the
        // cached text.
        if (Objects.equals(this.time, time)) {
            return;
        }
        this.time = time;
        this.timeText = null;
    }

    public final void setOwner(ChatAdapter owner) {
        ChatAdapter old = getOwner();
        // If the old adapter was collected, old is null and a new reference is made even for the
        // same owner.
        if (old == owner) {
            return;
        }
        this.ownerRef = new WeakReference<>(owner);
    }

    public final String getTimeText() {
        String formatted = this.timeText;
        if (formatted == null) {
            Date value = this.time;
            if (value != null) {
                formatted = Dates.b(value, timeFormat);
            } else {
                // A null time shows the placeholder "00:00", which stays cached until setTime gets
                // a different value.
                formatted = "00:00";
            }
            this.timeText = formatted;
        }
        return formatted;
    }

    public final String getLegacyLink() {
        return this.legacyLink;
    }

}
