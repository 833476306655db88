package com.dorvano.client.layout.helpers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A small round label with an unread count, laid over a corner of its parent. Positions: 1 top
 * left, 2 top right, 3 bottom left, 4 bottom right, 5 centre.
 */
public class BadgeView extends AppCompatTextView {

    private int badgePosition = 2;

    public BadgeView(Context context) {
        this(context, null, 0);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Gives the badge its look and its corner, and hides it until a count is shown. */
    public void initialize() {
        prepare();
        layout();
        setVisibility(View.GONE);
    }

    /** Sets the round red background and white text. */
    public void prepare() {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.RED);
        setBackground(background);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        int padding = Math.round(4 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
    }

    public void setBadgePosition(int position) {
        badgePosition = position;
    }

    /** Places the badge in its corner of a frame-like parent. */
    public void layout() {
        int gravity;
        switch (badgePosition) {
            case 1: gravity = Gravity.TOP | Gravity.START; break;
            case 3: gravity = Gravity.BOTTOM | Gravity.START; break;
            case 4: gravity = Gravity.BOTTOM | Gravity.END; break;
            case 5: gravity = Gravity.CENTER; break;
            default: gravity = Gravity.TOP | Gravity.END; break;
        }
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity));
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
