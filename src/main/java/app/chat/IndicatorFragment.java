/*
 * Base fragment that tracks its host activity, an activity indicator view from its layout, and a
 * flag that controls that view. onAttach records the host under one or both host types, and
 * onDetach clears them. onCreate and onDestroy add and remove the fragment as a LayoutResources
 * observer in a matching pair. prepareLayout finds the indicator view and shows the navigation.
 * onResume marks the fragment active on a BaseDrawerActivity host and applies the flag. onShow and
 * onHide post a ShowContentRunnable that sets layout pending and calls layoutIfReady.
 */
package app.chat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.client.layout.LayoutCallbacks;
import com.dorvano.client.layout.LayoutMarker;
import com.dorvano.client.layout.LayoutResources;
import com.dorvano.client.layout.LifecycleListener;
import com.dorvano.client.layout.activities.BaseDrawerActivity;
import com.dorvano.client.layout.activities.ExpertSignInActivity;
import com.dorvano.roots.BaseFragment2;
import com.syvonia.jfkit.utilities.Utilities;

import app.device.ResourceCache;
import app.device.ToolbarConfig;
import app.device.ViewUtils;

import java.lang.ref.WeakReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A fragment that displays an activity indicator view.
 */
public class IndicatorFragment extends BaseFragment2 implements LifecycleListener {

    @Nullable
    private ActivityIndicatorView indicatorView = null;

    /**
     * Returns the fragment content padding rounded to pixels, or 0 if it isn't available.
     */
    public static int getContentPadding(@NotNull Context androidContext) {
        // Example: a padding of 12.5 rounds to 13 and 12.4 rounds to 12. A null lookup yields 0,
        // so callers always get a number.
        Float padding = ResourceCache.getDimension(androidContext, R.dimen.fragment_content_padding);
        if (padding == null) {
            return 0;
        }
        return Math.round(padding.floatValue());
    }

    private LayoutCallbacks customerHost;

    private LayoutMarker expertHost = null;

    @Override
    public void onAttach(@NotNull Context context) {
        super.onAttach(context);

        FragmentActivity attachedActivity = getActivity();
        // The two checks are independent: an activity can fill both hosts, one, or neither. Both
        // fields start null, and a check that fails leaves its field unchanged.
        if (attachedActivity instanceof LayoutCallbacks) {
            customerHost = (LayoutCallbacks) attachedActivity;
        }
        if (attachedActivity instanceof ExpertSignInActivity) {
            expertHost = (LayoutMarker) attachedActivity;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // Paired with removeObserver in onDestroy, which runs before super.onDestroy.
        LayoutResources.getInstance().addObserver(this);
    }

    @Override
    public void onDestroy() {
        LayoutResources.getInstance().removeObserver(this);
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // Cleared so getCustomerHost and getExpertHost return null once the fragment no longer has
        // an activity.
        customerHost = null;
        expertHost = null;
        super.onDetach();
    }

    @Override
    public void prepareLayout(@NotNull View parentView, @Nullable Bundle ignoredSavedInstanceState) {
        super.prepareLayout(parentView, ignoredSavedInstanceState);
        // findViewById returns null when the layout has no view with this id, so indicatorView can
        // be null after this step.
        ActivityIndicatorView candidateView = (ActivityIndicatorView) parentView.findViewById(R.id.activity_indicator_view);
        indicatorView = candidateView;

        setNavigationVisible(true);
    }

    @Override
    public void prepareVoiceCommands(@NotNull Context context, @NotNull ToolbarConfig candidate) {
        super.prepareVoiceCommands(context, candidate);
        new WeakReference<>(this);
        context.getString(R.string.general_back);
    }



    @Override
    public final void onShow() {
        Runnable runner;
        // Variant 0 is used here and variant 1 in onHide. Both branches of ShowContentRunnable set
        // layout pending and then call layoutIfReady.
        runner = new ShowContentRunnable(this, 0);
        runOnUiThread(runner);
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity host = getActivity();
        // When the lookup yields a BaseDrawerActivity, this fragment is recorded as its active
        // fragment; otherwise nothing is recorded.
        BaseDrawerActivity instance = (BaseDrawerActivity) Utilities.b(BaseDrawerActivity.class, host);
        if (instance != null) {
            instance.setActiveFragment(this);
        }
        // Re-applied on every call, which covers flag changes made while isResumed() returned false.
        ViewUtils.setVisibility(indicatorView, indicatorVisible ? View.GONE: View.VISIBLE);
    }

    /**
     * true maps to View.GONE and false to View.VISIBLE wherever the flag is applied.
     */
    private boolean indicatorVisible = true;

    /**
     * Returns the handle to the indicator view.
     */
    @Nullable
    public final ActivityIndicatorView getIndicatorView() {
        return indicatorView;
    }

    @Nullable
    public final LayoutCallbacks getCustomerHost() {
        return customerHost;
    }

    @Nullable
    public final LayoutMarker getExpertHost() {
        return expertHost;
    }

    /**
     * Returns the indicator flag; while it is set, the indicator view is hidden.
     */
    public final boolean isIndicatorVisible() {
        return indicatorVisible;
    }

    /**
     * Updates the indicator flag and, if the fragment is resumed, the indicator view's visibility.
     */
    public final void setIndicatorVisible(final boolean visible) {
        // Example: setIndicatorVisible(false) while paused stores false but leaves the view as it
        // is. The next onResume then makes the view VISIBLE.
        if (indicatorVisible != visible) {
            indicatorVisible = visible;
            if (isResumed()) {
                ViewUtils.setVisibility(indicatorView, indicatorVisible ? View.GONE: View.VISIBLE);
            }
        }
    }

    /**
     * Shows or hides the host activity's navigation view.
     */
    public void setNavigationVisible(final boolean visible) {
        Activity host = getActivity();
        // Without an attached activity there is nothing to look up, so the call does nothing.
        if (host != null) {
            View view = host.findViewById(R.id.navigation);
            ViewUtils.setVisibility(view, visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public final void onHide() {
        Runnable runner;
        runner = new ShowContentRunnable(this, 1);
        runOnUiThread(runner);
    }
}
