/*
 * Holds the views of a call screen as fields: the caller's details, the accept and reject buttons
 * with their labels, a logo and a nested top bar. The constructor only stores the references, and
 * getRoot returns the root it was given, so nothing here looks views up or checks them.
 */
package databinding;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import bindings.TopBarBinding;

/**
 * Views of the voip_call layout, bound by VoIPCallActivity.getLayoutHelper.
 */
public final class VoipCallBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    /**
     * buttonAccept and buttonReject share ImageButton, and five fields share TextView, so swapped
     * constructor arguments among them compile unnoticed.
     */
    @NonNull
    public final ImageButton buttonAccept;

    @NonNull
    public final TextView labelAccept;

    @NonNull
    public final ImageView logo;

    @NonNull
    public final LinearLayout callerData;

    @NonNull
    public final TextView callerDataHeader;

    @NonNull
    public final RelativeLayout callerRect;

    @NonNull
    public final TextView labelReject;

    @NonNull
    public final TextView companyName;

    @NonNull
    public final ImageButton buttonReject;

    @NonNull
    public final TextView expertName;

    /**
     * A nested binding rather than a View; the top bar's views are reached through its own fields.
     */
    @NonNull
    public final TopBarBinding topBar;

    public VoipCallBinding(@NonNull ConstraintLayout rootView, @NonNull ImageButton buttonAccept,
            @NonNull TextView labelAccept, @NonNull ImageView logo, @NonNull LinearLayout callerData,
            @NonNull TextView callerDataHeader, @NonNull RelativeLayout callerRect,
            @NonNull TextView labelReject, @NonNull TextView companyName,
            @NonNull ImageButton buttonReject, @NonNull TextView expertName,
            @NonNull TopBarBinding topBar) {
        this.rootView = rootView;
        this.buttonAccept = buttonAccept;
        this.labelAccept = labelAccept;
        this.logo = logo;
        this.callerData = callerData;
        this.callerDataHeader = callerDataHeader;
        this.callerRect = callerRect;
        this.labelReject = labelReject;
        this.companyName = companyName;
        this.buttonReject = buttonReject;
        this.expertName = expertName;
        this.topBar = topBar;
    }

    /**
     * Returns the same root instance on every call.
     */
    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
