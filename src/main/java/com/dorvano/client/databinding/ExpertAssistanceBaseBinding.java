/*
 * Declares the views of the expert assistance screen plus a fragment variable that subclasses use
 * for click handling. It stores a start button, a shared image, title, start and insert labels,
 * top and bottom customer containers each with a code share label, a list, two lines and a
 * Guideline. Subclasses map the views from an inflated layout and implement setFragment to store
 * the fragment and schedule a rebind.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.layout.fragments.expert.ExpertHomeFragment;


public abstract class ExpertAssistanceBaseBinding extends ViewDataBinding {
    public final TextView startButton;

    public final TextView bottomCodeShare;

    public final LinearLayout bottomCustomerContainer;

    public final Guideline guideline;

    public final RecyclerView listView;

    public final View middleLine;

    public final LinearLayout newAssistanceContainer;

    public final ImageView sharedImage;

    public final TextView insertLabel;

    public final TextView startLabel;

    public final TextView titleLabel;

    public final TextView topCodeShare;

    public final LinearLayout topCustomerContainer;

    public final View topLine;

    /**
     * Read by click handlers at click time, so it is null until setFragment is called;
     * ExpertAssistanceBinding checks it before each use.
     */
    protected ExpertHomeFragment fragment;

    public ExpertAssistanceBaseBinding(
            DataBindingComponent _bindingComponent,
            View _root,
            TextView startButton,
            TextView bottomCodeShare,
            LinearLayout bottomCustomerContainer,
            Guideline guideline,
            RecyclerView listView,
            View middleLine,
            LinearLayout newAssistanceContainer,
            ImageView sharedImage,
            TextView insertLabel,
            TextView startLabel,
            TextView titleLabel,
            TextView topCodeShare,
            LinearLayout topCustomerContainer,
            View topLine) {
        super(_bindingComponent, _root, 0);
        this.startButton = startButton;
        this.bottomCodeShare = bottomCodeShare;
        this.bottomCustomerContainer = bottomCustomerContainer;
        this.guideline = guideline;
        this.listView = listView;
        this.middleLine = middleLine;
        this.newAssistanceContainer = newAssistanceContainer;
        this.sharedImage = sharedImage;
        this.insertLabel = insertLabel;
        this.startLabel = startLabel;
        this.titleLabel = titleLabel;
        this.topCodeShare = topCodeShare;
        this.topCustomerContainer = topCustomerContainer;
        this.topLine = topLine;
    }

    /**
     * Implementations store the fragment and schedule a rebind. This is how click handlers reach
     * the screen.
     */
    public abstract void setFragment(ExpertHomeFragment fragment);
}
