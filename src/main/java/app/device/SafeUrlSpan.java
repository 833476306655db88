/*
 * URLSpan whose click opens its URL as usual but catches ActivityNotFoundException, so a link that
 * no installed app can handle only logs a warning.
 */
package app.device;

import android.content.ActivityNotFoundException;
import android.text.style.URLSpan;
import android.view.View;

import app.callbacks.AppLog;

import com.dorvano.client.layout.fragments.common.LinkTarget;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;

@SuppressWarnings({"CatchMayIgnoreException", "ConstantConditions"})
public final class SafeUrlSpan extends URLSpan {

    private static final String TAG = "HTML.DefensiveURLSpan";

    private final WeakReference<LinkTarget> hostRef;

    public SafeUrlSpan(String url, LinkTarget host) {
        super(url);

        this.hostRef = Utilities.r(host);
    }

    @Override
    public final void onClick(View widget) {
        // The URL is read before the attempt so the warning can name it.
        String url = this.getURL();

        try {
            // URLSpan.onClick starts an ACTION_VIEW intent from the widget's context. Exceptions
            // other than ActivityNotFoundException still propagate.
            super.onClick(widget);
        }
        catch (ActivityNotFoundException error) {
            // Failed to open URL. No applicable app found; not even a web browser
            AppLog.warning(TAG, "Failed to open link. [link = '" + url + "']");
        }
    }
}
