/*
 * Indicator fragment base that works through onViewCreated rather than prepareLayout. It offers
 * onIndicatorReady as a hook that runs after the indicator view is found and the navigation is
 * shown. The indicator flag is applied to the view in onStart and onResume. When
 * setIndicatorVisible changes the flag while resumed, the flag is applied on the UI thread. onShow
 * and onHide post a relayout through MainThreadHandlers. Its lifecycle overrides are final, so
 * subclasses customize through onIndicatorReady and onViewCreated.
 */
package app.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.client.layout.LayoutResources;
import com.dorvano.client.layout.LifecycleListener;
import com.dorvano.client.layout.activities.BaseDrawerActivity;
import com.dorvano.roots.BaseFragment2;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.syvonia.jfkit.utilities.Utilities;

import app.device.MainThreadHandlers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A fragment that displays an activity indicator view.
 */
public class NavIndicatorFragment extends BaseFragment2 implements LifecycleListener {

    @Nullable
    private ActivityIndicatorView indicatorView = null;

    @Override
    public final void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        LayoutResources.getInstance().addObserver(this);
    }

    @Override
    public final void onDestroy() {
        LayoutResources.getInstance().removeObserver(this);
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NotNull View parentView, @Nullable Bundle ignoredSavedInstanceState) {
        super.onViewCreated(parentView, ignoredSavedInstanceState);
        ActivityIndicatorView candidateView = (ActivityIndicatorView) parentView.findViewById(R.id.activity_indicator_view);
        // Becomes null when the layout has no view with this id; the later visibility steps then
        // skip the update.
        indicatorView = candidateView;

        setNavigationVisible(true);

        // Runs last, so overrides can rely on indicatorView having been looked up (it may be null)
        // and on the navigation having been shown.
        onIndicatorReady();
    }

    public void onIndicatorReady() {

    }


    private boolean indicatorVisible = true;

    /**
     * Returns the handle to the indicator view.
     */
    @Nullable
    public final ActivityIndicatorView getIndicatorView() {
        return indicatorView;
    }

    @Override
    public final void onShow() {
        MainThreadHandlers.post(this::relayout);

    }

    @Override
    public final void onResume() {
        super.onResume();
        Activity host = getActivity();
        BaseDrawerActivity instance = (BaseDrawerActivity) Utilities.b(BaseDrawerActivity.class, host);
        if (instance != null) {
            instance.setActiveFragment(this);
        }
        ActivityIndicatorView resumedView = indicatorView;
        // The null check means a layout without an indicator simply skips the update.
        if (resumedView != null) {
            applyIndicatorVisibility(this, resumedView);
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        ActivityIndicatorView safer = indicatorView;
        if (safer == null) {
            return;
        }
        final FragmentActivity host = getActivity();
        final ActivityIndicatorView lambdaCapture = safer;
        // The view is captured in a local, so the runnable applies the flag to the view seen now
        // even if the field changes before it runs.
        Runnable runner = () -> applyIndicatorVisibility(this, lambdaCapture);
        host.runOnUiThread(runner);
    }

    /**
     * Updates the indicator flag and, if the fragment is resumed, refreshes the indicator view on the UI thread.
     */
    public final void setIndicatorVisible(final boolean visible) {
        // Passing the same value does nothing. While isResumed() is false only the flag changes; h0 later
        // posts the same runnable, which picks up the current flag.
        if (indicatorVisible != visible) {
            indicatorVisible = visible;
            if (isResumed()) {
                ActivityIndicatorView lambdaTarget = indicatorView;
                if (lambdaTarget != null) {
                    Runnable runner = () -> applyIndicatorVisibility(this, lambdaTarget);
                    getActivity().runOnUiThread(runner);
                }
            }
        }
    }

    public final void setNavigationVisible(final boolean visible) {
        final Activity host = getActivity();
        if (host != null) {
            // Looked up in the activity on each call and stored in bottomNav. When the view is
            // missing, only null is stored and visibility is untouched.
            final BottomNavigationView view = host.findViewById(R.id.navigation);
            bottomNav = view;
            if (view != null) {
                if (visible) {
                    view.setVisibility(View.VISIBLE);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        }
    }

    private BottomNavigationView bottomNav;

    @Override
    public final void onHide() {
        MainThreadHandlers.post(this::relayout);
    }

    /**
     * Lays the view out again, as IndicatorFragment does on show and hide.
     */
    private void relayout() {
        // getView() is null before the view exists or after it is destroyed, so a posted call that
        // runs then does nothing.
        final View view = getView();
        if (view != null) {
            view.requestLayout();
        }
    }

    /**
     * Reads the flag when it runs, not when the runnable was posted, so a queued update applies
     * the latest value: true gives GONE, false gives VISIBLE.
     */
    public static void applyIndicatorVisibility(@NotNull NavIndicatorFragment lambdaCapture, @NotNull ActivityIndicatorView receiving) {
        receiving.setVisibility(lambdaCapture.indicatorVisible ? View.GONE: View.VISIBLE);
    }
}
