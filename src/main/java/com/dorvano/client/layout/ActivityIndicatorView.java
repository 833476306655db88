/*
 * A clickable layout that shows a progress bar with an optional message below it. Its text field
 * drives the TextView: null hides the view, and any other value, even an empty string, shows it.
 */
package com.dorvano.client.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvano.client.glasses.R;

import java.util.Objects;

public class ActivityIndicatorView extends RelativeLayout {

    private final ProgressBar progressBar;
    private final View rootView;
    private final TextView textView;

    /**
     * The message displayed in the text view.
     */
    private String text = null;

    public ActivityIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as root attaches the layout here and returns this, so rootView and
        // this are the same object.
        View rootView = View.inflate(context, R.layout.activity_indicator_view, this);
        this.progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar);
        this.rootView = rootView;
        this.textView = (TextView) this.rootView.findViewById(R.id.text_view);

        // A clickable view consumes the touches it receives, so taps on the indicator do not reach
        // the views behind it.
        this.setClickable(true);

        String text = this.getText();
        TextView textView = this.getTextView();
        // Field initializers run right after super(), so text is still null here and the message
        // view always starts hidden.
        if (text == null) {
            textView.setText("");
            textView.setVisibility(GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(VISIBLE);
        }
    }

    /**
     * The message displayed in the text view.
     */
    public String getText() {
        return this.text;
    }

    public TextView getTextView() {
        return this.textView;
    }

    public void setText(String newText) {
        // Objects.equals handles null on either side, so setting the same value again, null
        // included, skips the view update.
        if (Objects.equals(this.text, newText)) {
            return;
        }
        this.text = newText;

        String text = this.getText();
        TextView textView = this.getTextView();
        // null clears and hides the view, while "" sets empty text but leaves it VISIBLE, taking
        // up layout space.
        if (text == null) {
            textView.setText("");
            textView.setVisibility(GONE);
        } else {
            textView.setText(text);
            textView.setVisibility(VISIBLE);
        }
    }
}
