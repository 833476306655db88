/*
 * Builds a fixed view tree once, in the constructor: the frame holds one wrap-content vertical
 * panel, centred, with a progress bar above a text view. The text starts hidden and appears only
 * when setText is given a non-zero string resource. The setters change only the text view and the
 * panel, which stays sized to its content.
 */
package com.syvonia.jfkit.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinning indicator with a status text below it, centred on a background panel.
 */
public class ProgressView extends FrameLayout {
    private final LinearLayout content;
    private final TextView textView;

    public ProgressView(Context context) {
        this(context, null);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Converts 16 dp to pixels for this screen's density; at density 2.0 this gives 32 px, and
        // the cast drops any fraction.
        final int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

        this.content = new LinearLayout(context);
        this.content.setOrientation(LinearLayout.VERTICAL);
        this.content.setGravity(Gravity.CENTER_HORIZONTAL);
        this.content.setPadding(padding, padding, padding, padding);
        // Default panel colour: dark grey at alpha 0xcc, 204 of 255, so about 80% opaque;
        // setContentBackground replaces it.
        this.content.setBackground(new ColorDrawable(Color.argb(0xcc, 0x20, 0x20, 0x20)));

        this.content.addView(new ProgressBar(context), new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        this.textView = new TextView(context);
        this.textView.setTextColor(Color.WHITE);
        this.textView.setGravity(Gravity.CENTER);
        // GONE takes no space, so until text is set the panel wraps only the spinner.
        this.textView.setVisibility(GONE);
        final LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Half the padding separates text from spinner, 16 px at density 2.0.
        textParams.topMargin = padding / 2;
        this.content.addView(this.textView, textParams);

        addView(this.content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * Shows the string resource as the status text; 0 hides the text.
     */
    public void setText(int resId) {
        if (resId == 0) {
            this.textView.setText(null);
            // GONE also drops the text's top margin from the panel's layout.
            this.textView.setVisibility(GONE);
        } else {
            this.textView.setText(resId);
            this.textView.setVisibility(VISIBLE);
        }
    }

    /**
     * The status text's typeface; null restores the default.
     */
    public void setTextFont(Typeface typeface) {
        this.textView.setTypeface(typeface);
    }

    /**
     * The panel's colour; null removes the panel background.
     */
    public void setContentBackground(Integer color) {
        this.content.setBackground(color == null ? null : new ColorDrawable(color));
    }
}
