/*
 * Serves as the base for the app's activities: it wraps every screen in a fixed root layout, keeps
 * that layout's edge bands in step with system window insets, and carries bar, screen-on,
 * lock-screen and orientation state across the lifecycle. onCreate registers the back handler, may
 * override display density, sets orientation, binds the root layout and calls prepareLayout, which
 * fills the content container and installs an insets listener. Changed insets go through
 * applyInsets into updateWindowInsets, which feeds the overridable set*Insets hooks and recolors
 * the bands. The public setters store state and touch the window only while resumed, and onResume
 * and window-focus gain reapply all of it through applyWindowState. The layoutPending flag makes
 * updateLayout run once the activity has started.
 */
package com.dorvano.roots;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.activity.OnBackPressedCallback;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.viewbinding.ViewBindings;

import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.fragments.customer.FragmentCallbacks;
import com.dorvano.core.managers.ActionBlock;
import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.core.voip.VoIPCallActivity;
import com.dorvano.persistence.WeakRunnable;
import com.syvonia.jfkit.utilities.Utilities;

import app.device.ColorUtils;
import app.device.DeviceModel;
import app.device.MainThreadHandlers;

import databinding.ActivityLayoutBinding;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Objects;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.callbacks.LogTagged;

public abstract class BaseActivity extends androidx.appcompat.app.AppCompatActivity implements LogTagged {
    /**
     * Holds a view only from a successful bind in onCreate until onDestroy; every user checks it
     * for null.
     */
    private ActivityLayoutBinding binding = null;
    private BackPressCallback backHandler = null;
    /**
     * A null color is painted as black by updateInsetColors.
     */
    private Integer cutoutColor = null;
    /**
     * Last insets seen by applyInsets, starting at Insets.NONE; each new dispatch is compared
     * against these to decide whether anything must be redone.
     */
    private Insets cutoutInsets = Insets.NONE;
    private boolean created = false;
    /**
     * Set through setKeepScreenOn; updateKeepScreenOn keeps the screen on when either this or
     * keepScreenOnRequested is true.
     */
    private boolean keepScreenOn = false;
    /**
     * Besides keeping the screen on, this flag makes getDefaultOrientation2 choose landscape on
     * unknown devices; resumeWindowFlags clears it.
     */
    private boolean keepScreenOnRequested = false;
    private Insets keyboardInsets = Insets.NONE;
    private Integer navigationBarColor = null;
    private boolean navigationBarContrast = false;
    private boolean navigationBarHidden = false;
    private Insets navigationBarInsets = Insets.NONE;
    private boolean orientationLocked = false;
    /**
     * Gate for the setters: while false they only store the value, and onResume applies it later
     * through applyWindowState.
     */
    private boolean resumed = false;
    private boolean showWhenLocked = false;
    private OnApplyWindowInsetsListener insetsListener = null;
    /**
     * Starts undefined, so the first configuration change that carries a real orientation fires
     * onOrientationChanged; onCreate does not seed it.
     */
    private int lastOrientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Starts true, so the first onStart runs updateLayout once.
     */
    private boolean layoutPending = true;
    /**
     * Starts true and is only read by applyWindowState.
     */
    private boolean lightStatusBar = true;
    private final LogTagSupplier logTag;
    private Integer statusBarColor = null;
    private boolean statusBarContrast = false;
    private Insets statusBarInsets = Insets.NONE;
    private boolean statusBarVisible = false;
    private boolean started = false;
    /**
     * True between onRestart and the next onStop.
     */
    private boolean restarted = false;

    /**
     * getLogName is abstract and runs here, before the subclass's field initializers, so an
     * implementation must not read instance fields of the subclass.
     */
    public BaseActivity() {
        logTag = new LogTagSupplier(getLogName());
        AppLog.logDebugTagged(logTag, "Allocated.");
    }

    /**
     * Paints the edge band of each side whose inset is above zero. When outerBandsOnly_ is false
     * it also paints the two corners that touch that side. Sides with a zero inset are skipped and
     * keep the color set by an earlier call. Example: top 24, bottom 48, left and right 0, with
     * outerBandsOnly_ false, paints the top and bottom bands and all four corners.
     */
    public static void applyInsetColors(@NonNull ActivityLayoutBinding binding_, @NonNull Insets insets, boolean outerBandsOnly_, int color_) {
        if (insets.bottom > 0) {
            binding_.bottomInsetView.setBackgroundColor(color_);

            if (!outerBandsOnly_) {
                binding_.bottomLeftCornerView.setBackgroundColor(color_);
                binding_.bottomRightCornerView.setBackgroundColor(color_);
            }
        }

        if (insets.left > 0) {
            binding_.leftInsetView.setBackgroundColor(color_);

            if (!outerBandsOnly_) {
                binding_.bottomLeftCornerView.setBackgroundColor(color_);
                binding_.topLeftCornerView.setBackgroundColor(color_);
            }
        }

        if (insets.right > 0) {
            binding_.rightInsetView.setBackgroundColor(color_);

            if (!outerBandsOnly_) {
                binding_.bottomRightCornerView.setBackgroundColor(color_);
                binding_.topRightCornerView.setBackgroundColor(color_);
            }
        }

        if (insets.top > 0) {
            binding_.topInsetView.setBackgroundColor(color_);

            if (!outerBandsOnly_) {
                binding_.topLeftCornerView.setBackgroundColor(color_);
                binding_.topRightCornerView.setBackgroundColor(color_);
            }
        }
    }

    /**
     * A null color counts as black, so it is judged dark and the light-navigation-bar appearance
     * is cleared. From API 30 this goes through the insets controller, with the mask limiting the
     * change to that one bit. From API 26 to 29 it goes through the decor view's UI flags. Below
     * 26 nothing is changed.
     */
    public static void applyNavigationBarAppearance(@Nullable Integer color, @NonNull Window window) {
        final boolean dark = ColorUtils.isDark(color == null? Color.BLACK : color);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowInsetsController controller = window.getInsetsController();

            if(controller != null)
                controller.setSystemBarsAppearance(dark? 0 : WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final View decorView = window.getDecorView();
            final int  oldFlags  = decorView.getSystemUiVisibility();
            // Only the light-navigation bit is set or cleared, and every other UI flag is kept.
            final int  newFlags  = dark? (oldFlags & ~View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR) : (oldFlags | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);

            decorView.setSystemUiVisibility(newFlags);
        }
    }

    /**
     * Works like applyNavigationBarAppearance but for the status bar. Every level below API 30
     * takes the decor-view flag path.
     */
    public static void applyStatusBarAppearance(@Nullable Integer color, @NonNull Window window) {
        final boolean dark = ColorUtils.isDark(color == null? Color.BLACK : color);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowInsetsController controller = window.getInsetsController();

            if(controller != null)
                controller.setSystemBarsAppearance(dark? 0 : WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS);
        } else {
            final View decorView = window.getDecorView();
            final int  oldFlags  = decorView.getSystemUiVisibility();
            final int  newFlags  = dark? (oldFlags & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) : (oldFlags | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

            decorView.setSystemUiVisibility(newFlags);
        }
    }

    /**
     * Fields are printed in top, left, bottom, right order, not the order Insets.of takes them
     * (left, top, right, bottom). Example: Insets.of(1, 2, 3, 4) gives "{ T:2 - L:1 - B:4 - R:3
     * }".
     */
    public static String formatInsets(@NonNull Insets insets) {
        return String.format(
            Locale.US,
            "{ T:%s - L:%s - B:%s - R:%s }",
            insets.top,
            insets.left,
            insets.bottom,
            insets.right
        );
    }

    /**
     * Values other than the three known constants keep their raw number, so 5 gives "Unsupported
     * (5)".
     */
    public static String orientationName(final int value_)  {
        switch(value_)  {
            case Configuration.ORIENTATION_UNDEFINED:   return "Undefined";
            case Configuration.ORIENTATION_PORTRAIT:    return "Portrait";
            case Configuration.ORIENTATION_LANDSCAPE:   return "Landscape";

            default:                                    return String.format(Locale.US, "Unsupported (%d)", value_);
        }
    }

    /**
     * Window.getInsetsController exists only from API 30, and every caller in this class checks
     * that level first.
     */
    public static void setInsetsVisibility(@NonNull Window window, int type, boolean visible) {
        Utilities.i(
            window.getInsetsController(),
            new SystemBarsVisibilityBlock(visible, type),
            null
        );
    }

    /**
     * The order matters because corner views are shared: cutout is painted first, then navigation
     * bar, then status bar, and each later call overwrites shared views. The status bar paints
     * only its outer band, so the corners keep the cutout or navigation color. Example: a
     * navigation inset of bottom 48 and a status inset of top 24 give a bottom band and bottom
     * corners in the navigation color and a top band in the status color.
     */
    public static void updateInsetColors(@NonNull BaseActivity activity_, @NonNull ActivityLayoutBinding binding_) {
        applyInsetColors(binding_, activity_.cutoutInsets, false, activity_.cutoutColor == null? Color.BLACK : activity_.cutoutColor);
        applyInsetColors(binding_, activity_.navigationBarInsets, false, activity_.navigationBarColor == null? Color.BLACK : activity_.navigationBarColor);
        applyInsetColors(binding_, activity_.statusBarInsets, true, activity_.statusBarColor == null ? Color.BLACK : activity_.statusBarColor);
    }

    /**
     * Either flag set adds both the keep-screen-on and turn-screen-on behavior, and both cleared
     * removes both. From API 27 the activity's setTurnScreenOn is used instead of the window flag.
     */
    public static void updateKeepScreenOn(@NonNull BaseActivity activity_, @NonNull Window window_) {
        final boolean visible = activity_.keepScreenOnRequested || activity_.keepScreenOn;

        if(visible) window_.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else        window_.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity_.setTurnScreenOn(visible);
        } else {
            if(visible) window_.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            else        window_.clearFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
    }

    /**
     * Bar sizes are read ignoring visibility, so hiding or showing a bar does not count as a
     * change. Keyboard and cutout use the current values, so opening the keyboard does. Each
     * changed type is stored and logged. If at least one changed, updateWindowInsets runs once. If
     * none changed, nothing happens.
     */
    public static void applyInsets(@NonNull WindowInsetsCompat insets, @NonNull BaseActivity activity) {
        boolean dirty;
        final WindowInsetsCompat insetsCompat = insets;
        final Insets cutoutInsets = insetsCompat.getInsets(128); // Display cutout.
        final Insets keyboardInsets = insetsCompat.getInsets(8); // IME.
        final Insets navigationBarInsets = insetsCompat.getInsetsIgnoringVisibility(2); // Navigation bars, ignoring visibility.
        final Insets statusBarInsets = insetsCompat.getInsetsIgnoringVisibility(1); // Status bars, ignoring visibility.

        // Track changes of each inset type.
        {
            if(activity.cutoutInsets.equals(cutoutInsets)) {
                dirty = false;
            } else {
                activity.cutoutInsets = cutoutInsets;
                dirty = true;

                AppLog.logDebugTagged(
                    activity,
                    String.format(Locale.US, "Window display cutout insets changed. [insets = '%s']", formatInsets(cutoutInsets))
                );
            }

            if(activity.keyboardInsets.equals(keyboardInsets)) {
                // OR-ing with false leaves the flag as it was, so a change found earlier stays
                // recorded.
                dirty = dirty | false;
            } else {
                activity.keyboardInsets = keyboardInsets;
                dirty = true;

                AppLog.logDebugTagged(
                    activity,
                    String.format(Locale.US, "Window keyboard insets changed. [insets = '%s']", formatInsets(keyboardInsets))
                );
            }

            if(activity.navigationBarInsets.equals(navigationBarInsets)) {
                dirty = dirty | false;
            } else {
                activity.navigationBarInsets = navigationBarInsets;
                dirty = true;

                AppLog.logDebugTagged(
                    activity,
                    String.format(Locale.US, "Window navigation bar insets changed. [insets = '%s']", formatInsets(navigationBarInsets))
                );
            }

            if(activity.statusBarInsets.equals(statusBarInsets)) {
                dirty = dirty | false;
            } else {
                activity.statusBarInsets = statusBarInsets;
                dirty = true;

                AppLog.logDebugTagged(
                    activity,
                    String.format(Locale.US, "Window status bar insets changed. [insets = '%s']", formatInsets(statusBarInsets))
                );
            }

            // Runs only after all four values are stored, so the hooks see one consistent set.
            if(dirty) activity.updateWindowInsets();
        }
    }

    /**
     * A lock keeps the current orientation; otherwise the device-dependent default from
     * getDefaultOrientation2 is requested.
     */
    public final void applyOrientation() {
        setRequestedOrientation(orientationLocked ? ActivityInfo.SCREEN_ORIENTATION_LOCKED : getDefaultOrientation2());
    }

    /**
     * updateLayoutInsets runs first. In this base class each hook is then called with ignoreLayout
     * false, which forwards every inset set to applyInsetsOnLayout in this order: cutout,
     * keyboard, navigation, status. Subclasses that override a hook change that path. Recoloring
     * is skipped while there is no binding.
     */
    public final void updateWindowInsets() {
        updateLayoutInsets();

        setCutoutInsets(
            cutoutInsets,
            /* ignoreLayout: */ false
        );
        setKeyboardInsets(
            keyboardInsets,
            /* ignoreLayout: */ false
        );
        setNavigationBarInsets(
            navigationBarInsets,
            /* ignoreLayout: */ false
        );
        setStatusBarInsets(
            statusBarInsets,
            /* ignoreLayout: */ false
        );

        if(binding != null) updateInsetColors(this, binding);
    }

    /**
     * Pushes all stored window state to the window in a fixed order, and each block skips the step
     * when there is no window. It runs on resume and on focus gain, which is how values set while
     * paused reach the window.
     */
    public final void applyWindowState() {
        {
            final Window window = getWindow();

            if(window != null) applyNavigationBarAppearance(navigationBarColor, window);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final Window window = getWindow();

            if(window != null) window.setNavigationBarContrastEnforced(navigationBarContrast);
        }

        {
            final Window window = getWindow();

            if(window != null) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    setInsetsVisibility(window, WindowInsets.Type.navigationBars(), navigationBarHidden);
                } else {
                    // Below API 30 only the hide-navigation bit is toggled, and the other UI flags
                    // are kept.
                    final View decorView = window.getDecorView();
                    final int  oldFlags  = decorView.getSystemUiVisibility();

                    decorView.setSystemUiVisibility(navigationBarHidden? (oldFlags | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) : (oldFlags & ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
                }
            }
        }

        {
            final Window window = getWindow();

            if(window != null) applyStatusBarAppearance(statusBarColor, window);
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            final Window window = getWindow();

            if(window != null) window.setStatusBarContrastEnforced(statusBarContrast);
        }

        {
            final Window window = getWindow();

            if(window != null) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    setInsetsVisibility(window, WindowInsets.Type.statusBars(), statusBarVisible);
                } else {
                    final View decorView = window.getDecorView();
                    final int  oldFlags  = decorView.getSystemUiVisibility();

                    decorView.setSystemUiVisibility(statusBarVisible? (oldFlags | View.SYSTEM_UI_FLAG_FULLSCREEN) : (oldFlags & ~View.SYSTEM_UI_FLAG_FULLSCREEN));
                }
            }
        }

        Utilities.i(
            getWindow(),
            new SystemBarsAppearanceBlock(lightStatusBar),
            null
        );

        {
            final Window window = getWindow();

            if(window != null) updateKeepScreenOn(this, window);
        }

        {
            // From API 27 the activity's setShowWhenLocked replaces the window flag.
            // FLAG_DISMISS_KEYGUARD is touched only below API 26.
            final Window window = getWindow();

            if(window != null) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                    setShowWhenLocked(showWhenLocked);
                } else {
                    if(showWhenLocked) window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                    else               window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        if(showWhenLocked) window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                        else               window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                    }
                }
            }
        }
    }

    @Override
    public void finalize() throws Throwable {
        AppLog.logDebugTagged(this, "Finalized.");
        super.finalize();
    }

    /**
     * Does nothing when no view has focus, because the window token comes from the focused view.
     * HIDE_NOT_ALWAYS asks to hide a keyboard that was not opened explicitly.
     */
    public final void hideKeyboard() {
        final View currentFocus = getCurrentFocus();

        if(currentFocus != null) {
            final InputMethodManager manager = Utilities.b(InputMethodManager.class, getSystemService(Context.INPUT_METHOD_SERVICE));

            if(manager != null) manager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Called once per onCreate. The result is registered with the back dispatcher tied to this
     * activity's lifecycle and removed in onDestroy.
     */
    public BackPressCallback createBackHandler()  { return new BackPressCallback(this); }

    /**
     * Called from the constructor to build the log tag.
     */
    public abstract String getLogName();
    /**
     * May return null, in which case prepareLayout leaves the content container empty.
     */
    public abstract ViewAddItem getLayoutHelper();

    @Override
    public final LogTagSupplier getLogTag() { return logTag; }

    public final boolean isCreated()  { return created; }
    public final boolean isStarted()  { return started; }
    public boolean isVoipCallActivity()  { return this instanceof VoIPCallActivity; }
    /**
     * Returning true skips the orientation request in onCreate.
     */
    public boolean useCustomOrientation()    { return false; }

    /**
     * Android calls this only for configuration changes the activity declares it handles itself.
     * It reports an orientation only when it differs from the last one stored.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final int newOrientation = newConfig.orientation;
        final int oldOrientation = lastOrientation;

        if(oldOrientation != newOrientation) {
            lastOrientation = newOrientation;
            onOrientationChanged(newOrientation, oldOrientation);
        }
    }

    /**
     * Steps run in this order: back handler, density override, orientation, a window step, layout
     * binding. The layout is bound last so prepareLayout sees a non-null binding.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppLog.logDebugTagged(this, String.format(Locale.US, "onCreate [state = '%s']", savedInstanceState));
        super.onCreate(savedInstanceState);
        created = true;

        AppLog.logDebugTagged(this, "Setting up back button handler.");
        backHandler = createBackHandler();
        getOnBackPressedDispatcher().addCallback(this, backHandler);

        // Override display metrics.
        final DeviceModel model = DeviceModel.current;

        // With no current model, or a model outside the listed ones, the display metrics are left
        // as they are.
        if(model != null) {
            final Float density;
            final Float scaledDensity;

            switch(model) {
                case ALMER_ARC:
                case ALMER_ARC_V1:
                case ALMER_ARC_V2:
                    // A density of 2.5 makes 1 dp equal 2.5 px, and the same factor is used for
                    // text sizes.
                    density = scaledDensity = 2.5f;
                    break;
                case VUZIX_BLADE2:
                    density = scaledDensity = 1.f;
                    break;
                default:
                    density = scaledDensity = null;
                    break;
            }

            if(density != null && scaledDensity != null) {
                AppLog.logDebugTagged(this,
                    String.format(Locale.US, "Overriding display metrics. [density = '%g']", density)
                );

                // Writes into the metrics object held by the resources, so later dp and sp
                // conversions through these resources use the new values.
                final DisplayMetrics metrics = getResources().getDisplayMetrics();

                metrics.density         = density;
                metrics.scaledDensity   = scaledDensity;
            }
        }

        if(!useCustomOrientation()) applyOrientation();

        Utilities.i(
            getWindow(),
            new ActionBlock(26),
            null
        );

        // Bind the root layout; every child view is required.
        final View rootView = getLayoutInflater().inflate(R.layout.activity_layout, null, false);
        // id always holds the last ID looked up, so a failed lookup leaves the missing view's ID
        // for the exception message.
        int id = R.id.bottom_inset_view;
        final View bottomInsetView = ViewBindings.findChildViewById(rootView, id);

        if(bottomInsetView != null) {
            id = R.id.bottom_left_corner_view;
            final View bottomLeftCornerView = ViewBindings.findChildViewById(rootView, id);

            if(bottomLeftCornerView != null) {
                id = R.id.bottom_right_corner_view;
                final View bottomRightCornerView = ViewBindings.findChildViewById(rootView, id);

                if(bottomRightCornerView != null) {
                    id = R.id.content_container;
                    final FrameLayout contentContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);

                    if(contentContainer != null) {
                        id = R.id.left_inset_view;
                        final View leftInsetView = ViewBindings.findChildViewById(rootView, id);

                        if(leftInsetView != null) {
                            id = R.id.right_inset_view;
                            final View rightInsetView = ViewBindings.findChildViewById(rootView, id);

                            if(rightInsetView != null) {
                                id = R.id.top_inset_view;
                                final View topInsetView = ViewBindings.findChildViewById(rootView, id);

                                if(topInsetView != null) {
                                    id = R.id.top_left_corner_view;
                                    final View topLeftCornerView = ViewBindings.findChildViewById(rootView, id);

                                    if(topLeftCornerView != null) {
                                        id = R.id.top_right_corner_view;
                                        final View topRightCornerView = ViewBindings.findChildViewById(rootView, id);

                                        if(topRightCornerView != null) {
                                            binding = new ActivityLayoutBinding(
                                                (ConstraintLayout) rootView,
                                                bottomInsetView,
                                                bottomLeftCornerView,
                                                bottomRightCornerView,
                                                contentContainer,
                                                leftInsetView,
                                                rightInsetView,
                                                topInsetView,
                                                topLeftCornerView,
                                                topRightCornerView
                                            );

                                            setContentView(binding.getRoot());
                                            prepareLayout();
                                            // Returning here skips the exception, which is reached
                                            // only when some lookup returned null.
                                            return;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        final String resourceName = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    /**
     * Undoes what onCreate and prepareLayout set up: the back callback, then the insets listener,
     * then the binding. layoutPending is set back to true, which also posts a task through
     * setLayoutPending.
     */
    @Override
    public void onDestroy()  {
        AppLog.logDebugTagged(this, "onDestroy");

        {
            final OnBackPressedCallback handler = getBackHandler();

            if(handler != null) {
                AppLog.logDebugTagged(this, "Tearing down back button handler.");
                handler.remove();
                backHandler = null;
            }
        }

        if(insetsListener != null) {
            AppLog.logDebugTagged(this, "Tearing down window insets listener.");
            insetsListener = null;

            if(binding != null) {
                final ConstraintLayout view = binding.getRoot();

                ViewCompat.setOnApplyWindowInsetsListener(view, null);
            }
        }

        // With the binding cleared, later inset or color updates skip the view work.
        binding = null;
        created = false;
        setLayoutPending(true);
        super.onDestroy();
    }

    @Override
    public void onPause()    {
        AppLog.logDebugTagged(this, "onPause");
        resumed = false;
        super.onPause();
    }

    @Override
    public void onRestart()  {
        AppLog.logDebugTagged(this, "onRestart");
        restarted = true;
        super.onRestart();
    }

    /**
     * resumed is set only after super returns, then stored insets and window state are reapplied,
     * because the setters skipped window work while paused.
     */
    @Override
    public void onResume()   {
        AppLog.logDebugTagged(this, "onResume");
        super.onResume();
        resumed = true;
        updateWindowInsets();
        applyWindowState();
    }

    /**
     * started must be true before checkLayoutPending, which requires it.
     */
    @Override
    public void onStart()    {
        AppLog.logDebugTagged(this, "onStart");
        super.onStart();
        started = true;
        checkLayoutPending();
    }

    @Override
    public void onStop() {
        AppLog.logDebugTagged(this, "onStop");
        restarted = false;
        started = false;
        super.onStop();
    }

    /**
     * Only gaining focus reapplies window state, and losing focus changes nothing.
     */
    @Override
    public final void onWindowFocusChanged(boolean hasFocus)    {
        super.onWindowFocusChanged(hasFocus);

        if(hasFocus)    {
            applyWindowState();
        }
    }

    /**
     * Override hook; this base version only logs, with both values named by orientationName.
     */
    public void onOrientationChanged(final int newOrientation, final int oldOrientation) {
        AppLog.logDebugTagged(
            this,
            String.format(
                Locale.US,
                "Interface orientation changed. [new = '%s'; old = '%s']",
                orientationName(newOrientation),
                orientationName(oldOrientation)
            )
        );
    }

    /**
     * Called from onCreate right after setContentView. The insets listener holds the activity
     * through a WeakReference. onDestroy detaches it from the root view.
     */
    public void prepareLayout() {
        AppLog.logDebugTagged(this, "onPrepareLayout");

        if(binding != null) {
            {
                final ViewAddItem layoutHelper = getLayoutHelper();

                if(layoutHelper != null)
                    layoutHelper.apply(
                        binding.contentContainer,
                        getLayoutInflater()
                    );
            }

            {
                AppLog.logDebugTagged(this, "Setting up window insets listener.");

                final BaseActivity activity = this;

                activity.insetsListener = new FragmentCallbacks(
                    new WeakReference<>(activity),
                    13
                );

                ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), activity.insetsListener);
            }
        }
    }

    /**
     * Overridable hooks that updateWindowInsets calls. Passing true for ignoreLayout_ skips the
     * base layout step.
     */
    public void setCutoutInsets(@NonNull Insets insets, boolean ignoreLayout_) {
        if(!ignoreLayout_) applyInsetsOnLayout(insets);
    }

    public void setKeyboardInsets(@NonNull Insets insets, boolean ignoreLayout_) {
        if(!ignoreLayout_) applyInsetsOnLayout(insets);
    }

    public void setNavigationBarInsets(@NonNull Insets insets, boolean ignoreLayout_) {
        if(!ignoreLayout_) applyInsetsOnLayout(insets);
    }

    public void setStatusBarInsets(@NonNull Insets insets, boolean ignoreLayout_) {
        if(!ignoreLayout_) applyInsetsOnLayout(insets);
    }

    /**
     * Hook that runs once for each pending cycle, after the activity has started.
     */
    public void updateLayout() {
        AppLog.logDebugTagged(this, "onUpdateLayout");
    }

    public void updateLayoutInsets() {
        Utilities.i(
            binding,
            new ActionBlock(27),
            null
        );
    }

    public final void applyInsetsOnLayout(final @NonNull Insets insets) {
        Utilities.i(
            binding,
            new CompositeBlock(this, 15, insets),
            null
        );
    }

    /**
     * Both conditions are required, so a pending layout set before onStart waits for it. The flag
     * is cleared before updateLayout runs, so the call happens once for each pending cycle.
     */
    public final void checkLayoutPending() {
        if(layoutPending && started) {
            setLayoutPending(false);
            updateLayout();
        }
    }

    /**
     * A positive delay posts through the main-thread handlers, wrapped with a WeakReference to
     * this activity. A zero or negative delay goes to runOnUiThread, which runs at once on the UI
     * thread and posts otherwise.
     */
    public final void postDelayed(final @NonNull Runnable r, long delayMillis) {
        if(delayMillis > 0)
            MainThreadHandlers.postDelayed(
                new WeakActivityTask(
                    new WeakReference<>(this),
                    r,
                    0
                ),
                delayMillis
            );
        else
            runOnUiThread(r);
    }

    /**
     * Acts only if keepScreenOnRequested is set. Clearing it can change getDefaultOrientation2, so
     * orientation is reapplied once created, and the screen flags are reapplied while resumed.
     */
    public final void resumeWindowFlags()    {
        if(keepScreenOnRequested)   {
            keepScreenOnRequested = false;

            if(created) applyOrientation();
            if(resumed)  {
                final Window window = getWindow();

                if(window != null) updateKeepScreenOn(this, window);
            }
        }
    }

    /**
     * Setting the current value does nothing. Only a change to true posts a task, and a change to
     * false just stores the value.
     */
    public final void setLayoutPending(final boolean value_)   {
        if(layoutPending != value_) {
            layoutPending = value_;

            if(value_) {
                final WeakRunnable task = new WeakRunnable(new WeakReference<>(this), 1);

                MainThreadHandlers.postDelayed(
                    new WeakActivityTask(
                        new WeakReference<>(this),
                        task,
                        0
                    ),
                    0L
                );
            }
        }
    }

    /**
     * Objects.equals treats two nulls as equal, so setting null twice is a no-op. While paused,
     * only the field changes.
     */
    public final void setNavigationBarColor(Integer value_)   {
        if(!Objects.equals(navigationBarColor, value_)) {
            navigationBarColor = value_;

            if (resumed) {
                final Window window = getWindow();

                if (window != null) applyNavigationBarAppearance(value_, window);
                if(binding != null) updateInsetColors(this, binding);
            }
        }
    }

    public final void setNavigationBarContrast(boolean value_) {
        if (navigationBarContrast != value_) {
            navigationBarContrast = value_;

            if (resumed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                final Window window = getWindow();

                if (window != null) window.setNavigationBarContrastEnforced(value_);
            }
        }
    }

    /**
     * Only switches hiding on, and returns early on API 30 and up after the insets-controller
     * call.
     */
    public final void hideNavigationBar() {
        if (!navigationBarHidden) {
            navigationBarHidden = true;

            if (resumed) {
                final Window window = getWindow();

                if (window != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        setInsetsVisibility(window, WindowInsets.Type.navigationBars(), true);
                        return;
                    }

                    final View decorView = window.getDecorView();

                    decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            }
        }
    }

    public final void setStatusBarColor(Integer value_) {
        if (!Objects.equals(statusBarColor, value_)) {
            statusBarColor = value_;

            if (resumed) {
                final Window window = getWindow();

                if (window != null) applyStatusBarAppearance(value_, window);
                if(binding != null) updateInsetColors(this, binding);
            }
        }
    }

    public final void setStatusBarContrast(boolean value_) {
        if (statusBarContrast != value_) {
            statusBarContrast = value_;

            if (resumed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                final Window window = getWindow();

                if (window != null) window.setStatusBarContrastEnforced(value_);
            }
        }
    }

    /**
     * While paused, only the field changes. On API 30 and up the insets controller is used, and
     * older levels toggle the fullscreen flag.
     */
    public final void setStatusBarVisible(boolean value_) {
        if(statusBarVisible != value_) {
            statusBarVisible = value_;

            if(resumed) {
                final Window window = getWindow();

                if (window != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        setInsetsVisibility(window, WindowInsets.Type.statusBars(), value_);
                        return;
                    }

                    final View decorView = window.getDecorView();
                    final int  oldFlags  = decorView.getSystemUiVisibility();

                    decorView.setSystemUiVisibility(value_? (oldFlags | View.SYSTEM_UI_FLAG_FULLSCREEN) : (oldFlags & ~View.SYSTEM_UI_FLAG_FULLSCREEN));
                }
            }
        }
    }

    public final void setKeepScreenOn(boolean value_)    {
        if(keepScreenOn != value_)   {
            keepScreenOn = value_;

            if(resumed)  {
                final Window window = getWindow();

                if(window != null) updateKeepScreenOn(this, window);
            }
        }
    }

    /**
     * Unlike the other setters, this applies at once whether or not the activity is resumed.
     */
    public final void setOrientationLocked(final boolean value_)  {
        if(orientationLocked != value_)  {
            orientationLocked = value_;
            setRequestedOrientation(value_? ActivityInfo.SCREEN_ORIENTATION_LOCKED : getDefaultOrientation2());
        }
    }

    /**
     * Only turns showing over the lock screen on; the window work uses the same API-level split as
     * applyWindowState.
     */
    public final void setShowWhenLocked2() {
        if (!showWhenLocked) {
            showWhenLocked = true;

            if (resumed) {
                final Window window = getWindow();

                if (window != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
                        setShowWhenLocked(true);
                    else {
                        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
                    }
                }
            }
        }
    }

    /**
     * forward_ changes only the log message. The dispatcher then runs the enabled callbacks, which
     * include the back handler registered in onCreate.
     */
    public final void simulateBackPress(final boolean forward_) {
        if(forward_)    AppLog.logDebugTagged(this, "Forwarding back button pressed.");
        else            AppLog.logDebugTagged(this, "Simulating back button pressed.");

        getOnBackPressedDispatcher().onBackPressed();
    }

    public BackPressCallback getBackHandler() {
        return backHandler;
    }

    public final int getLastOrientation() {
        return lastOrientation;
    }

    /**
     * Known devices get a portrait or landscape lock based on the device model. Unknown devices
     * get landscape while keepScreenOnRequested is set; otherwise the choice depends on the
     * is_tablet resource. Example: an unknown tablet with the flag clear gets FULL_USER.
     */
    public int getDefaultOrientation2() {
        if(DeviceModel.isKnownDevice) {
            if(DeviceModel.isPortrait)
                return ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
            else
                return ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
        } else {
            if(keepScreenOnRequested)
                return ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
            return getResources().getBoolean(R.bool.is_tablet) ?
                    ActivityInfo.SCREEN_ORIENTATION_FULL_USER :
                    ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
        }
    }

    public final Insets getNavigationBarInsets2() {
        return navigationBarInsets;
    }
}
