/*
 * Makes taps on URLSpan links in a TextView call onLinkClicked with the link's URL and leaves the
 * default link handling out.
 */
package com.dorvano.client.layout;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public abstract class LinkClickMovementMethod extends LinkMovementMethod {

    @Override
    public final boolean onTouchEvent (TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        // Only ACTION_UP is handled here, so down and move events keep LinkMovementMethod's
        // scrolling and selection behavior.
        if (action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(widget, buffer, event);
        }

        int x = (int) event.getX();
        int y = (int) event.getY();

        // This converts the touch point to layout coordinates by removing padding and adding
        // scroll; with x=120, left padding 20 and scrollX 0, x becomes 100.
        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();

        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        URLSpan[] array = buffer.getSpans(off, off, URLSpan.class);
        // When spans overlap at the offset, only the first one returned is used.
        if (array.length != 0) {
            String url = array[0].getURL();
            if (url != null) {
                this.onLinkClicked(url);
                return true;
            }
        }

        // The up event is consumed even when no link is under the touch, so the super handling
        // never runs for it.
        return true;
    }

    public abstract void onLinkClicked(String url);
}
