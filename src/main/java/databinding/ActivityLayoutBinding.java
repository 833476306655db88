/*
 * Holds the views of one inflated activity layout as fields, so callers reach them without
 * lookups. The constructor only stores what it is given, and getRoot returns the ConstraintLayout
 * passed in; the class itself finds no views.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Binding of res/layout/activity_layout.xml: the content container framed by the inset bands and
 * corner views that BaseActivity paints.
 */
public final class ActivityLayoutBinding implements ViewBinding {

    /**
     * Private, and reachable only through getRoot, unlike the other views.
     */
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final View bottomInsetView;
    @NonNull
    public final View bottomLeftCornerView;
    @NonNull
    public final View bottomRightCornerView;
    /**
     * The only field typed FrameLayout; the other eight, root aside, are plain Views.
     */
    @NonNull
    public final FrameLayout contentContainer;
    @NonNull
    public final View leftInsetView;
    @NonNull
    public final View rightInsetView;
    @NonNull
    public final View topInsetView;
    @NonNull
    public final View topLeftCornerView;
    @NonNull
    public final View topRightCornerView;

    /**
     * Eight parameters share the View type, so passing two of them in swapped order still compiles
     * and wires the wrong view. The arguments follow the alphabetical order of the field names.
     */
    public ActivityLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull View bottomInsetView,
                                 @NonNull View bottomLeftCornerView, @NonNull View bottomRightCornerView,
                                 @NonNull FrameLayout contentContainer, @NonNull View leftInsetView,
                                 @NonNull View rightInsetView, @NonNull View topInsetView,
                                 @NonNull View topLeftCornerView, @NonNull View topRightCornerView) {
        this.rootView = rootView;
        this.bottomInsetView = bottomInsetView;
        this.bottomLeftCornerView = bottomLeftCornerView;
        this.bottomRightCornerView = bottomRightCornerView;
        this.contentContainer = contentContainer;
        this.leftInsetView = leftInsetView;
        this.rightInsetView = rightInsetView;
        this.topInsetView = topInsetView;
        this.topLeftCornerView = topLeftCornerView;
        this.topRightCornerView = topRightCornerView;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
