/*
 * Shows a confirmation dialog for opening a link. run casts the stored fields to a delegate, an
 * Activity, title and message strings and a Uri, then builds an AlertDialog with a cancel button
 * and an open-URL button wired to DialogClickHandler. The switch holds only a default branch, so
 * every kind value, 0 included, takes this path. The casts happen at run time, so a field of the
 * wrong type throws ClassCastException only when the runnable executes.
 */
package app.dispatch;

import android.app.Activity;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.application.DialogClickHandler;
import com.dorvano.client.application.DialogClickListener;
import com.dorvano.client.glasses.R;

// Runnable whose behavior is selected by kind.
public final class ActionRunnable implements Runnable {
    public final int kind;
    public final Object subject;
    public final Object context;
    public final Object title;
    public final Object message;
    public final Comparable link;

    /**
     * kind comes last in the parameter list, although it is the first field assigned.
     */
    public ActionRunnable(Object subject, Object context, Object title, Object message, Comparable link, int kind) {
        this.kind = kind;
        this.subject = subject;
        this.context = context;
        this.title = title;
        this.message = message;
        this.link = link;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Comparable link = this.link;
        Object message = this.message;
        Object title = this.title;
        Object context = this.context;
        Object subject = this.subject;
        switch (kind) {
            default: {
                AppDelegate delegate = (AppDelegate) subject;
                Activity activity = (Activity) context;
                String titleText = (String) title;
                String messageText = (String) message;
                Uri uri = (Uri) link;
                boolean debugMode = AppDelegate.DEBUG_MODE;
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                // A null title or message leaves that part out of the dialog rather than showing
                // empty text.
                if (titleText != null) {
                    builder.setTitle(titleText);
                }
                if (messageText != null) {
                    builder.setMessage(messageText);
                }
                builder.setNegativeButton(R.string.general_cancel, new DialogClickListener(0));
                builder.setPositiveButton(R.string.push_notification_button_open_url, new DialogClickHandler(delegate, 0, uri));
                builder.create().show();
                return;
            }
            // Kind 0 was CameraX code that the shrinker had merged into this class.
        }
    }
}
