/*
 * Tests LinkClickMovementMethod through an anonymous subclass that records the URL handed to
 * onLinkClicked. Each test builds a laid-out TextView with one URLSpan and feeds a MotionEvent at
 * point (1, 1) straight to onTouchEvent.
 */
package com.dorvano.client.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LinkClickMovementMethodTest {

    /**
     * Stays null until onLinkClicked runs; JUnit makes a new instance for each test, so no URL
     * carries over.
     */
    private String clicked;

    private final LinkClickMovementMethod method = new LinkClickMovementMethod() {
        @Override
        public void onLinkClicked(String url) {
            clicked = url;
        }
    };

    private TextView linkView(String text, int linkStart) {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        SpannableString content = new SpannableString(text);
        // The span runs from linkStart to the end of the text.
        content.setSpan(new URLSpan("https://help.example/faq"), linkStart, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(content);
        view.setMovementMethod(method);
        // Measured and laid out 2000 pixels wide, so the layout exists and a touch position maps
        // to a character.
        view.setLayoutParams(new ViewGroup.LayoutParams(2000, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, 2000, view.getMeasuredHeight());
        return view;
    }

    private boolean touch(TextView view, int action) {
        long now = SystemClock.uptimeMillis();
        // One event at x = 1, y = 1, the spot of the text's first character.
        MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
        return method.onTouchEvent(view, (SpannableString) view.getText(), event);
    }

    @Test
    public void liftingTheFingerOnALinkOpensItsUrl() {
        TextView view = linkView("help", 0);

        touch(view, MotionEvent.ACTION_DOWN);
        assertNull(clicked);

        // The link opens on ACTION_UP, not on ACTION_DOWN.
        assertTrue(touch(view, MotionEvent.ACTION_UP));
        assertEquals("https://help.example/faq", clicked);
    }

    @Test
    public void liftingTheFingerBesideALinkOpensNothingButConsumesTheTouch() {
        // The link "help" starts at index 17, so the touch at (1, 1) lands on the "p" of "plain",
        // outside the span.
        TextView view = linkView("plain text, then help", 17);

        assertTrue(touch(view, MotionEvent.ACTION_UP));
        assertNull(clicked);
    }
}
