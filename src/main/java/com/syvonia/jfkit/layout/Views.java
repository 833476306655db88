package com.syvonia.jfkit.layout;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.syvonia.jfkit.data.Geometry;

/**
 * View helpers.
 */
public class Views {
    protected Views() {}

    /**
     * Takes the view out of its parent, if it has one, so it can be added elsewhere.
     */
    public static void a(View view) {
        if (view == null) {
            return;
        }
        final ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }

    public static void removeViewFromParent(View view) {
        a(view);
    }

    /**
     * The view's own bounds: its size at the origin.
     */
    public static Geometry.Rect getViewBounds(View view) {
        return new Geometry.Rect(Geometry.b, new Geometry.Size(view.getWidth(), view.getHeight()));
    }

    public static void setViewBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
