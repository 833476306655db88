/*
 * Holds the views of a progress panel for subclasses that map them from a layout. These are an
 * included bandwidth bar binding, four labels, two containers, eight rows, a divider, a
 * ProgressBar, a ProgressView and a HorizontalScrollView. The class stores each one in a final
 * field and has no variables or binding logic of its own.
 */
package com.dorvano.client.databinding;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syvonia.jfkit.layout.ProgressView;

public abstract class ProgressPanelBaseBinding extends ViewDataBinding {
    /**
     * This is a child binding rather than a view, so its views are reached through its own fields,
     * such as filledArea.
     */
    public final BandwidthBarBaseBinding bandwidthBar;

    public final TextView firstLabel;

    public final ConstraintLayout firstContainer;

    public final LinearLayout firstRow;

    public final LinearLayout secondRow;

    public final LinearLayout thirdRow;

    public final View divider;

    public final TextView secondLabel;

    public final ProgressBar progressBar;

    public final LinearLayout fourthRow;

    public final LinearLayout fifthRow;

    public final TextView thirdLabel;

    public final ProgressView progressView;

    public final TextView fourthLabel;

    public final ConstraintLayout secondContainer;

    public final LinearLayout sixthRow;

    public final LinearLayout seventhRow;

    public final LinearLayout eighthRow;

    public final HorizontalScrollView scrollView;

    /**
     * Nineteen views follow the binding component and root, passed by position. The eight
     * LinearLayout rows and the four TextViews share types, so a wrong order still compiles but
     * binds the wrong views.
     */
    public ProgressPanelBaseBinding(
            DataBindingComponent _bindingComponent,
            View _root,
            BandwidthBarBaseBinding bandwidthBar,
            TextView firstLabel,
            ConstraintLayout firstContainer,
            LinearLayout firstRow,
            LinearLayout secondRow,
            LinearLayout thirdRow,
            View divider,
            TextView secondLabel,
            ProgressBar progressBar,
            LinearLayout fourthRow,
            LinearLayout fifthRow,
            TextView thirdLabel,
            ProgressView progressView,
            TextView fourthLabel,
            ConstraintLayout secondContainer,
            LinearLayout sixthRow,
            LinearLayout seventhRow,
            LinearLayout eighthRow,
            HorizontalScrollView scrollView) {
        // Reserves one observed-field slot for subclasses.
        super(_bindingComponent, _root, 1);
        this.bandwidthBar = bandwidthBar;
        this.firstLabel = firstLabel;
        this.firstContainer = firstContainer;
        this.firstRow = firstRow;
        this.secondRow = secondRow;
        this.thirdRow = thirdRow;
        this.divider = divider;
        this.secondLabel = secondLabel;
        this.progressBar = progressBar;
        this.fourthRow = fourthRow;
        this.fifthRow = fifthRow;
        this.thirdLabel = thirdLabel;
        this.progressView = progressView;
        this.fourthLabel = fourthLabel;
        this.secondContainer = secondContainer;
        this.sixthRow = sixthRow;
        this.seventhRow = seventhRow;
        this.eighthRow = eighthRow;
        this.scrollView = scrollView;
    }
}
