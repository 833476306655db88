package models;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * A link offered with a refused queue PIN: its text, its icon and the address it opens.
 */
public final class QueueItem {
    public final String text;
    public final Bitmap icon;
    private final Uri uri;

    public QueueItem(String text, Bitmap icon, Uri uri) {
        this.text = text;
        this.icon = icon;
        this.uri = uri;
    }

    public final Uri getUri() {
        return uri;
    }
}
