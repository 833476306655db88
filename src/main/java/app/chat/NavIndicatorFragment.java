package app.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.client.layout.LayoutResources;
import com.dorvano.client.layout.LifecycleListener;
import com.dorvano.client.layout.activities.BaseActivity;
import com.dorvano.roots.BaseFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.syvonia.jfkit.utilities.Utilities;

import app.device.MainThreadHandlers;

import h0.ActivityRunnable;

import jh.ErrorPresenter;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A fragment that displays an activity indicator view.
 */
public class NavIndicatorFragment extends BaseFragment implements LifecycleListener {

    @Nullable
    private ActivityIndicatorView indicatorView = null;

    @Override
    public final void R(@Nullable Bundle bundle) {
        super.R(bundle);
        LayoutResources.getInstance().removeObserver(this);
    }

    @Override
    public final void V() {
        LayoutResources.getInstance().addObserver(this);
        super.V();
    }

    /**
     * onIndicatorReady runs after the indicator view is looked up and the navigation is shown, so
     * overrides can read getIndicatorView.
     */
    @Override
    public void k0(@NotNull View parentView, @Nullable Bundle ignoredSavedInstanceState) {
        super.k0(parentView, ignoredSavedInstanceState);
        ActivityIndicatorView candidateView = (ActivityIndicatorView) parentView.findViewById(R.id.activity_indicator_view);
        indicatorView = candidateView;

        setNavigationVisible(true);

        onIndicatorReady();
    }

    /**
     * Hook for subclasses; it does nothing here.
     */
    public void onIndicatorReady() {

    }


    /**
     * Starts true, which hides the indicator, because applyIndicatorVisibility maps true to GONE.
     */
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
        // onShow and onHide post the identical runnable, so both lead to the same work.
        MainThreadHandlers.post(new ErrorPresenter(18, this));

    }

    @Override
    public final void e0() {
        super.e0();
        Activity host = o();
        BaseActivity instance = (BaseActivity) Utilities.b(BaseActivity.class, host);
        if (instance != null) {
            instance.setActiveFragment(this);
        }
    }

    @Override
    public final void h0() {
        super.h0();
        ActivityIndicatorView safer = indicatorView;
        // Without an indicator view there is nothing to refresh.
        if (safer == null) {
            return;
        }
        final FragmentActivity host = o();
        final ActivityIndicatorView lambdaCapture = safer;
        ActivityRunnable runner = new ActivityRunnable(this, 29, lambdaCapture);
        host.runOnUiThread(runner);
    }

    /**
     * Updates the indicator flag and, if the fragment is resumed, refreshes the indicator view on the UI thread.
     */
    public final void setIndicatorVisible(final boolean visible) {
        // Passing the same value does nothing. While N() is false only the flag changes; h0 later
        // posts the same runnable, which picks up the current flag.
        if (indicatorVisible != visible) {
            indicatorVisible = visible;
            if (N()) {
                ActivityIndicatorView lambdaTarget = indicatorView;
                if (lambdaTarget != null) {
                    ActivityRunnable runner = new ActivityRunnable(this, 29, lambdaTarget);
                    o().runOnUiThread(runner);
                }
            }
        }
    }

    public final void setNavigationVisible(final boolean visible) {
        final Activity host = o();
        if (host != null) {
            final BottomNavigationView view = host.findViewById(R.id.navigation);
            // bottomNav is overwritten on every call, and becomes null when the host lacks the
            // view.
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
        MainThreadHandlers.post(new ErrorPresenter(18, this));
    }

    public static void applyIndicatorVisibility(@NotNull NavIndicatorFragment lambdaCapture, @NotNull ActivityIndicatorView receiving) {
        // Reads the flag at call time: true hides the view, false shows it.
        receiving.setVisibility(lambdaCapture.indicatorVisible ? View.GONE: View.VISIBLE);
    }
}
