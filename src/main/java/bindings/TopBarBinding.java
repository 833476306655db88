/*
 * Holds the views of one inflated top bar. bind is the only way to build one: it looks up each
 * child by id under the given root and passes them to the private constructor, which stores them
 * in final fields. Aliased fields point to the same view object, so changing a view through either
 * name is visible through the other.
 */
package bindings;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.dorvano.client.glasses.R;

/**
 * Views of the top_bar layout, the bar included as topBar by drawer_activity,
 * preference_activity and voip_call. The root Toolbar is both container and toolbar, and the
 * logo image both logo and logoView.
 */
public final class TopBarBinding implements ViewBinding {

    @NonNull
    private final Toolbar rootView;

    @NonNull
    public final Toolbar container;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final ImageView logo;

    @NonNull
    public final ImageView logoView;

    @NonNull
    public final View leftView;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final TextView subtitleView;

    @NonNull
    public final View rightView;

    @NonNull
    public final Button primaryButton;

    @NonNull
    public final Button secondaryButton;

    private TopBarBinding(@NonNull Toolbar rootView, @NonNull ImageView logo, @NonNull View leftView,
            @NonNull TextView titleView, @NonNull TextView subtitleView, @NonNull View rightView,
            @NonNull Button primaryButton, @NonNull Button secondaryButton) {
        this.rootView = rootView;
        // container, toolbar and rootView are one object, so a title, menu or visibility set
        // through any of them shows through all three.
        this.container = rootView;
        this.toolbar = rootView;
        this.logo = logo;
        // logo and logoView hold the same ImageView, so an image set through one appears through
        // the other.
        this.logoView = logo;
        this.leftView = leftView;
        this.titleView = titleView;
        this.subtitleView = subtitleView;
        this.rightView = rightView;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
    }

    /**
     * Returns the Toolbar that bind was given, the same object as container and toolbar.
     */
    @Override
    @NonNull
    public Toolbar getRoot() {
        return rootView;
    }

    @NonNull
    public static TopBarBinding bind(@NonNull View rootView) {
        // The root is cast to Toolbar, so binding a view of another type throws
        // ClassCastException. findViewById results go in unchecked, so an id absent from the
        // layout leaves that field null.
        return new TopBarBinding((Toolbar) rootView,
                rootView.findViewById(R.id.top_bar_logo),
                rootView.findViewById(R.id.top_bar_left),
                rootView.findViewById(R.id.top_bar_title),
                rootView.findViewById(R.id.top_bar_subtitle),
                rootView.findViewById(R.id.top_bar_right),
                rootView.findViewById(R.id.top_bar_primary_button),
                rootView.findViewById(R.id.top_bar_secondary_button));
    }
}
