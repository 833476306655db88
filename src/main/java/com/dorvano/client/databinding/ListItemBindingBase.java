/*
 * Base binding for a list row that exposes the avatar and disclosure images, the title and
 * subtitle text views and the row's root ConstraintLayout. These are public final fields that the
 * constructor sets once, and ListItemBinding fills them from its mapped views.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public abstract class ListItemBindingBase extends ViewDataBinding {
    public final ImageView avatarView;
    public final ConstraintLayout rootLayout;
    public final ImageView disclosureView;
    public final TextView subtitleText;
    public final TextView titleText;

    /**
     * Two ImageViews and two TextViews are passed by position, so their order must match: avatar,
     * root, disclosure, subtitle, title. The 0 means no observable fields are tracked.
     */
    public ListItemBindingBase(DataBindingComponent component, View root, android.widget.ImageView avatarView, androidx.constraintlayout.widget.ConstraintLayout rootLayout, android.widget.ImageView disclosureView, android.widget.TextView subtitleText, android.widget.TextView titleText) {
        super(component, root, 0);
        this.avatarView = avatarView;
        this.rootLayout = rootLayout;
        this.disclosureView = disclosureView;
        this.subtitleText = subtitleText;
        this.titleText = titleText;
    }
}
