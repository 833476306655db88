/*
 * Base exposing a subtitle label, an icon and a title label as final public fields, set from the
 * views a subclass maps.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class TitledImageBinding extends ViewDataBinding {
    public final TextView subtitleView;
    public final ImageView iconView;
    public final TextView titleView;

    /**
     * The parameters come as subtitle, title, icon, unlike the field order.
     */
    public TitledImageBinding(DataBindingComponent component, View view, TextView subTitleView, TextView titleView, ImageView iconView) {
        super(component, view, 0);
        subtitleView = subTitleView;
        this.iconView = iconView;
        this.titleView = titleView;
    }
}
