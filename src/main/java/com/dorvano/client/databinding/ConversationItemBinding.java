/*
 * Abstract view-holder for one conversation list row, keeping final references to the row's views.
 * These cover the operator's image, initials and name, the user and company names, the last
 * message, its date, an unread badge and the row root. ConversationItemBindingImpl supplies the
 * views from the inflated layout.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dorvano.client.layout.helpers.BadgeView;

public abstract class ConversationItemBinding extends ViewDataBinding {

    /**
     * The project's BadgeView type, so a concrete binding must find that class at this slot rather
     * than a plain framework view.
     */
    public final BadgeView badgeUnread;

    public final TextView userDateMessage;

    public final TextView operatorUsername;

    public final ImageView operatorImage;

    public final RelativeLayout operatorImageContainer;

    public final TextView operatorInitials;

    public final TextView usernameText;

    public final TextView companyText;

    public final RelativeLayout itemRoot;

    public final TextView lastMessage;

    public ConversationItemBinding(final DataBindingComponent bindingComponent, final View root_, final BadgeView badgeUnread, final TextView userDateMessage, final TextView operatorUsername, final ImageView operatorImage, final RelativeLayout operatorImageContainer, final TextView operatorInitials, final TextView usernameText, final TextView companyText, final RelativeLayout itemRoot, final TextView lastMessage) {
        // A local field count of 0 means this binding observes no fields, which matches the Impl's
        // onFieldChange always returning false.
        super(bindingComponent, root_, 0);
        this.badgeUnread = badgeUnread;
        this.userDateMessage = userDateMessage;
        this.operatorUsername = operatorUsername;
        this.operatorImage = operatorImage;
        this.operatorImageContainer = operatorImageContainer;
        this.operatorInitials = operatorInitials;
        this.usernameText = usernameText;
        this.companyText = companyText;
        this.itemRoot = itemRoot;
        // Each reference is assigned once here from the constructor arguments in parameter order.
        this.lastMessage = lastMessage;
    }

}
