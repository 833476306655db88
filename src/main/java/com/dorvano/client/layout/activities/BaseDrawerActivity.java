package com.dorvano.client.layout.activities;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.databinding.MainDrawerBindingBase;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.LayoutColorResolver;
import com.dorvano.client.layout.LayoutResources;
import com.dorvano.client.layout.LifecycleListener;
import com.dorvano.client.layout.drawer.DrawerAdapter;
import com.dorvano.client.layout.drawer.MenuSection;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.roots.BaseActivity;
import com.dorvano.roots.BaseFragment2;
import com.dorvano.roots.ViewAddItem;

import androidx.appcompat.app.ActionBar;
import com.syvonia.jfkit.utilities.Utilities;

import app.callbacks.AppLog;
import app.device.DeviceModel;
import app.device.ResourceCache;
import app.device.ViewUtils;
import app.dialogs.DialogManager;
import bindings.TopBarBinding;
import androidx.core.graphics.Insets;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import tracing.PerformanceTrace;
import content.ContentPage;
import tooltips.TooltipHelper;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Objects;

/**
 * <h1>BaseDrawerActivity</h1>
 * <p>The base implementation of an activity which contains a customizable navigation drawer and a top bar.</p>
 * <p>The drawer is divided into 2 sections: header and footer.</p>
 *
 * @see BaseActivity
 */
public abstract class BaseDrawerActivity extends BaseActivity
{
    /* - CLASS MEMBERS - */

    public static final int NO_FLAGS = 0;

    /* - MEMBERS - */

    /**
     * <p>The controller that fills the drawer's menu.</p>
     */
    private DrawerAdapter drawerController;

    /**
     * <p>The toggle that links the drawer layout to the action bar.</p>
     */
    private ActionBarDrawerToggle drawerToggle;

    /**
     * <p>The localized string to display next to the back button.</p>
     */
    private String backTitle;

    /**
     * <p>A navigation icon to use instead of the "up" arrow icon.</p>
     */
    private Drawable navigationIcon;

    /**
     * <p>A flag to specify if the activity is registered with the dialog manager.</p>
     */
    private boolean registered;

    /**
     * <p>A flag to specify if the action bar alert is hidden.</p>
     */
    private boolean progressHidden = true;

    /**
     * <p>A boolean value that specifies whether the top bar is hidden.</p>
     */
    private boolean startButtonHidden;

    /**
     * <p>The content description of the top bar's primary button.</p>
     */
    private String primaryButtonText;

    /**
     * <p>The content description of the top bar's secondary button.</p>
     */
    private String secondaryButtonText;

    /**
     * <p>A flag that is applied, inverted, to the action bar.</p>
     */
    private boolean navigationEnabled = true;

    /**
     * <p>The subtitle text to show instead of the app logo.</p>
     */
    private String subtitle;

    // Cached Resources
    private String loadingMessage;
    private Integer tintColor;

    /**
     * <p>The listener registered with the persistence layer while the activity is started.</p>
     */
    private CustomerObserver2 persistenceListener;

    private String networkErrorMessage;

    private MainDrawerBindingBase binding2;
    private final ActivityResultLauncher resultLauncher;
    private String primaryButtonDescription;
    private String secondaryButtonDescription;

    /* - CONSTRUCTORS - */

    /**
     * <p>Constructs a BaseDrawerActivity with the default values.</p>
     */
    public BaseDrawerActivity()
    {
        super();
        // Both buttons and the loading overlay start hidden. backStack is built here, so it exists
        // before any layout or lifecycle callback.
        primaryButtonHidden = true;
        secondaryButtonHidden = true;
        backStack = new FragmentStackController(getSupportFragmentManager());
        loadingHidden = true;
        this.resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityActionBlock(21));
    }

    /* - PROPERTIES - */

    /**
     * <p>Sets the text for the secondary button.</p>
     *
     * @param value
     *      The new secondary button text.
     */
    public final void setSecondaryButtonDescription(String value)
    {
        // The description is cached. If the top bar is already bound, both the label and the
        // content description are reapplied.
        if( !Objects.equals(secondaryButtonDescription,value) )
        {
            secondaryButtonDescription = value;
            TopBarBinding topBarView = binding2 != null ? binding2.topBar : null;
            if( topBarView != null )
            {
                applySecondaryButton(topBarView.secondaryButton);
            }
        }
    }

    /**
     * Sets the subtitle shown in the top bar instead of the logo.
     */
    public final void setSubtitle(String subtitle)
    {
        // The value is cached even without a bound top bar; prepareLayout applies it later.
        if( !Objects.equals(this.subtitle, subtitle) )
        {
            this.subtitle = subtitle;
            final TopBarBinding topBarView = binding2 != null ? binding2.topBar : null;
            if( topBarView != null )
            {
                // A null or empty subtitle shows the logo; any other text replaces the logo with
                // the subtitle view.
                if( TextUtils.isEmpty(subtitle) )
                {
                    ViewUtils.setVisibility(topBarView.logo, View.VISIBLE);
                    ViewUtils.setVisibility(topBarView.subtitleView, View.GONE);
                }
                else
                {
                    ViewUtils.setVisibility(topBarView.logo, View.GONE);
                    final TextView subtitleView = topBarView.subtitleView;
                    subtitleView.setText(subtitle);
                    subtitleView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private Fragment activeFragment;

    /**
     * <p>Gets the active fragment.</p>
     */
    public final Fragment getActiveFragment()
    {
        return activeFragment;
    }

    /**
     * <p>Set the new active fragment.</p>
     * @param value
     *      The fragment to use as the newly active fragment.
     */
    public final void setActiveFragment(Fragment value)
    {
        // The change hook only runs when a different fragment becomes active.
        if( !Objects.equals(activeFragment,value) )
        {
            activeFragment = value;
            onActiveFragmentChanged(value);
        }

        // Insets are updated even when the fragment is unchanged.
        updateWindowInsets();
    }

    /**
     * <p>A back stack controller built on the activity's fragment manager.</p>
     */
    public final FragmentStackController backStack;

    private boolean drawerLocked;

    /**
     * <p>Sets the locked state of the navigation drawer, if the drawer is enabled.</p>
     *
     * @param value
     *      If true, the drawer is locked and disabled. Otherwise, the drawer can be navigated using swipes and button clicks.
     */
    public final void setDrawerLocked(boolean value)
    {
        // Lock mode and toggle state are only applied when the value changes. Before layout the
        // value is just stored, and prepareLayout applies it.
        if( drawerLocked != value )
        {
            drawerLocked = value;
            final int mode = value ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED;

            if( value )
            {
                final MainDrawerBindingBase rootView = binding2;
                if( rootView != null )
                {
                    rootView.drawerLayout.setDrawerLockMode(mode);
                }

                if( drawerToggle != null )
                {
                    drawerToggle.setDrawerIndicatorEnabled(false);
                    // Toolbar refresh happens only when a toggle exists, which prepareLayout
                    // guarantees once layout has run.
                    refreshToolbar();
                }
            }
            else
            {
                final MainDrawerBindingBase rootView = binding2;
                if( rootView != null )
                {
                    rootView.drawerLayout.setDrawerLockMode(mode);
                }

                if( drawerToggle != null )
                {
                    drawerToggle.setDrawerIndicatorEnabled(true);
                    refreshToolbar();
                }
            }
        }
    }

    /**
     * <p>Sets the tint color of the loading overlay.</p>
     */
    public final void setTintColor(final Integer value)
    {
        if( !Objects.equals(tintColor, value) )
        {
            tintColor = value;
            final MainDrawerBindingBase rootView = binding2;
            if( rootView != null )
            {
                // A null tint falls back to the indicator background color resource.
                final Integer color = value != null ? value: ResourceCache.getColor(this,R.color.activity_indicator_view_background);
                ViewUtils.setBackgroundColor(rootView.overlayView,color);
            }
        }
    }

    /**
     * <p>A flag to specify if the loading overlay is hidden.</p>
     */
    private boolean loadingHidden;

    /**
     * <p>Sets whether the loading overlay is hidden.</p>
     *
     * @param value
     *      True to hide the loading overlay, otherwise, false to show it.
     */
    public final void setLoadingHidden(boolean value)
    {
        // Unchanged values are ignored. A new value is cached and applied to the overlay only if
        // the layout is bound.
        final boolean previous = loadingHidden;
        if( previous != value )
        {
            loadingHidden = value;
            final MainDrawerBindingBase rootView = binding2;
            if( rootView != null )
            {
                applyLoadingVisibility(this,value,rootView);
            }
            // The status bar color depends on loadingHidden, so it is updated even when no view is
            // bound.
            updateNavigationBar();
        }
    }

    /**
     * <p>Closes the drawer if it is open.</p>
     */
    @Override
    public boolean isVoipCallActivity()
    {
        // The event is consumed when an open drawer gets closed.
        if( closeDrawerIfOpen() )
        {
            // The event counts as consumed only when an open drawer was closed.
            return true;
        }

        return false;
    }

    /**
     * <p>Closes the drawer if it is open.</p>
     *
     * @return
     *      True if the drawer was open and has been closed, otherwise, false.
     */
    public final boolean closeDrawerIfOpen()
    {
        final MainDrawerBindingBase rootView = binding2;
        final DrawerLayout drawerView = rootView != null ? rootView.drawerLayout : null;
        if( drawerView != null && drawerView.isOpen() )
        {
            // The drawer is attached at the start edge.
            drawerView.closeDrawer(GravityCompat.START);
            return true;
        }

        return false;
    }

    /**
     * <p>Renders or invalidates the native bars.</p>
     */
    public final void refreshBarTints()
    {
        final MainDrawerBindingBase rootView = binding2;
        // The action bar is only fetched when a layout is bound, because applyBarTints reads the
        // top bar from the binding.
        final ActionBar actionBar = rootView != null ? getSupportActionBar() : null;
        if( actionBar != null )
        {
            applyBarTints(actionBar, rootView);
        }
    }

    /**
     * <p>Applies the aesthetic properties for the specified native top bar.</p>
     *
     * @param actionBarView
     *      The native top bar to update.
     */
    public final void applyBarTints(final ActionBar actionBarView, final MainDrawerBindingBase rootView)
    {
        // Apply styles to the view.
        final TopBarBinding topBarViewBinding = rootView.topBar;
        final boolean darkModeEnabled = isDarkTheme();
        final LayoutResources resources = LayoutResources.getInstance();
        ViewUtils.setBackgroundColor(topBarViewBinding.container,resources.getTopBarBackgroundColor(this,darkModeEnabled));
        ViewUtils.setImageDrawable(topBarViewBinding.logo, resources.getActyLogo(this,darkModeEnabled));
        Integer textColor;
        final boolean key = isDarkTheme();
        // A failure to resolve the tint is logged and the buttons get a null text color instead of
        // aborting the rest of the styling.
        try
        {
            textColor = resources.getTopBarIconColor(this,key);
        }
        catch( Exception ex )
        {
            AppLog.errorTagged(resources,"Failed to get top bar tint color.");
            textColor = null;
        }
        ViewUtils.setTextColor(topBarViewBinding.primaryButton,textColor);
        ViewUtils.setTextColor(topBarViewBinding.secondaryButton,textColor);
        updateNavigationIcon(actionBarView);
    }

    /**
     * <p>Prepares the body, the top bar, the drawer and the loading overlay views.</p>
     */
    @Override
    public void prepareLayout()
    {
        super.prepareLayout();

        // Attach the content page to the body view.
        final MainDrawerBindingBase rootView = binding2;
        // Both binding2 and the layout helper are needed here. binding2 is only set by
        // getLayoutHelper and is cleared in onDestroy.
        if( rootView != null ) {
            getToolbarProvider().apply(rootView.rootViewContainer,getLayoutInflater());
        }

        PerformanceTrace.markLayoutPrepared();
        resumeWindowFlags();

        // Configure the top bar.
        if( rootView != null )
        {
            final TopBarBinding topBarViewBinding = rootView.topBar;
            setSupportActionBar(topBarViewBinding.container);

            final String currentNetworkErrorMessage = networkErrorMessage;
            // Without a custom network error message, the default text has the app name inserted
            // into it.
            ViewUtils.setText(rootView.actionBarAlertText,currentNetworkErrorMessage != null ? currentNetworkErrorMessage : getString(R.string.network_connection_issues,getString(R.string.app_name)));
            ViewUtils.setVisibility(rootView.actionBarAlert,progressHidden ? View.GONE : View.VISIBLE);

            final boolean currentNavigationEnabled = navigationEnabled;
            ActionBar actionBar = getSupportActionBar();
            if( actionBar != null )
            {
                // The navigation flag is passed to the action bar inverted, as in
                // setNavigationEnabled.
                actionBar.setDisplayHomeAsUpEnabled(!currentNavigationEnabled);
            }

            final boolean currentPrimaryButtonHidden = primaryButtonHidden;
            ViewUtils.setVisibility(topBarViewBinding.primaryButton,currentPrimaryButtonHidden ? View.GONE : View.VISIBLE);

            final boolean currentSecondaryButtonHidden = secondaryButtonHidden;
            ViewUtils.setVisibility(topBarViewBinding.secondaryButton,currentSecondaryButtonHidden ? View.GONE : View.VISIBLE);

            final String currentSubtitle = subtitle;
            if( TextUtils.isEmpty(currentSubtitle) )
            {
                ViewUtils.setVisibility(topBarViewBinding.logo, View.VISIBLE);
                ViewUtils.setVisibility(topBarViewBinding.subtitleView, View.GONE);
            }
            else
            {
                ViewUtils.setVisibility(topBarViewBinding.logo, View.GONE);
                final TextView subtitleView = topBarViewBinding.subtitleView;
                subtitleView.setText(currentSubtitle);
                subtitleView.setVisibility(View.VISIBLE);
            }

            final boolean startButtonHidden = this.startButtonHidden;
            // The start button flag hides or shows the whole top bar root, not a single button.
            ViewUtils.setVisibility(topBarViewBinding.getRoot(),startButtonHidden ? View.GONE : View.VISIBLE);
            // The click listeners hold the activity weakly, so the views do not keep a destroyed
            // activity alive. Index 0 is the primary button and 1 the secondary.
            final WeakReference<BaseDrawerActivity> weakInstance = new WeakReference<BaseDrawerActivity>(this);

            Button buttonView = topBarViewBinding.primaryButton;
            applyPrimaryButton(buttonView);
            buttonView.setOnClickListener(new WeakClickListener(weakInstance,0));

            buttonView = topBarViewBinding.secondaryButton;
            applySecondaryButton(buttonView);
            buttonView.setOnClickListener(new WeakClickListener(weakInstance,1));

            actionBar = getSupportActionBar();
            if( actionBar != null )
            {
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setDisplayShowHomeEnabled(false);
                actionBar.setHomeButtonEnabled(true);
                actionBar.setDisplayShowCustomEnabled(false);
                applyBarTints(actionBar,rootView);
            }
        }

        // Initialize the drawer controller.
        if( rootView != null )
        {
            final RecyclerView menuView = rootView.drawerMenu;
            final DrawerAdapter controller = new DrawerAdapter();
            controller.setRecyclerView(menuView);
            drawerController = controller;
            updateDrawerItems();

            // Configure the drawer layout view.
            final DrawerLayout drawerLayoutView = rootView.drawerLayout;
            // The drawer toggle also gets a weak reference to the activity, for the same reason as
            // the button listeners.
            final WeakReference<BaseDrawerActivity> weakActivity = new WeakReference<BaseDrawerActivity>(this);
            final ActionBarDrawerToggle toggle = new WeakDrawerToggle(this,this,drawerLayoutView,weakActivity);
            toggle.syncState();
            drawerToggle = toggle;
            drawerLayoutView.addDrawerListener(toggle);

            // Apply drawer locked configuration.
            if( drawerLocked )
            {
                final MainDrawerBindingBase rootView2 = binding2;
                if( rootView2 != null )
                {
                    rootView2.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }

                if( drawerToggle != null )
                {
                    drawerToggle.setDrawerIndicatorEnabled(false);
                    refreshToolbar();
                }
            }
            else
            {
                final MainDrawerBindingBase rootView2 = binding2;
                if( rootView2 != null )
                {
                    rootView2.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                }

                if( drawerToggle != null )
                {
                    drawerToggle.setDrawerIndicatorEnabled(true);
                    refreshToolbar();
                }
            }
        }

        // Apply the cached values to the view.
        final Integer tint = tintColor;
        final MainDrawerBindingBase rootView2 = binding2;
        if( rootView2 != null )
        {
            final Integer color = tint != null ? tint : ResourceCache.getColor(this,R.color.activity_indicator_view_background);
            ViewUtils.setBackgroundColor(rootView2.overlayView,color);
        }

        final String message = loadingMessage;
        final MainDrawerBindingBase rootView3 = binding2;
        if( rootView3 != null )
        {
            // A null loading message falls back to the generic please-wait string.
            rootView3.overlayView.setText(message != null ? message : getString(R.string.general_please_wait));
        }

        final boolean hidden = loadingHidden;
        final MainDrawerBindingBase rootView4 = binding2;
        if( rootView4 != null )
        {
            applyLoadingVisibility(this,hidden,rootView4);
        }
    }

    /**
     * <p>Sets the back button title to the appropriate value.</p>
     *
     * @param actionBarView
     *      The native bar to update.
     */
    public final void updateBackTitle(final ActionBar actionBarView)
    {
        // An explicit back title always wins. Otherwise a stack with more than one fragment shows
        // "back", and a single fragment shows the drawer open or close label for the drawer's
        // current state.
        String backTitle = this.backTitle;
        if( backTitle == null )
        {
            if( backStack.getFragmentList().size() > 1 )
            {
                backTitle = getString(R.string.general_back);
            }
            else
            {
                final MainDrawerBindingBase rootView = binding2;
                final DrawerLayout drawerView = rootView != null ? rootView.drawerLayout : null;
                backTitle = getString(drawerView != null && drawerView.isOpen() ? R.string.drawer_close : R.string.drawer_open);
            }
        }

        // Apply the back title.
        actionBarView.setHomeActionContentDescription(DeviceModel.isWearmlReady ? TooltipHelper.wrap(backTitle,null) : backTitle);
    }

    /**
     * <p>Refreshes the bar tints and the system bar colors.</p>
     */
    @Override
    public void updateLayout()
    {
        super.updateLayout();

        refreshBarTints();
        updateStatusBar();
        updateNavigationBar();
    }

    /**
     * <p>Updates the toolbar view to reflect changes in the drawer.</p>
     */
    public final void refreshToolbar()
    {
        ActionBar actionBar = getSupportActionBar();
        if( actionBar != null ) {
            updateNavigationIcon(actionBar);
        }
    }

    /**
     * <p>Resets the drawer insets and the top bar padding.</p>
     */
    @Override
    public void updateLayoutInsets()
    {
        super.updateLayoutInsets();

        // Resolve the layout insets.
        final Insets previousInsets = Insets.NONE;
        final DrawerAdapter controller = drawerController;
        if( controller != null )
        {
            controller.setState(previousInsets);
        }

        final MainDrawerBindingBase rootView = binding2;
        final TopBarBinding topBarView = rootView != null ? rootView.topBar: null;
        if( topBarView != null )
        {
            final View view = topBarView.getRoot();
            final int padding = getTopBarPadding();
            // Only left and right padding are reset; top and bottom keep their current values.
            view.setPadding(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
        }
    }

    /**
     * Base horizontal padding of the top bar in whole pixels; a missing dimension gives 0.
     * Math.round rounds half up, so 12.5 becomes 13 and 12.4 becomes 12.
     */
    public final int getTopBarPadding()
    {
        final Float padding = ResourceCache.getDimension(this,R.dimen.appTopBarPadding);
        return padding != null ? Math.round(padding) : 0;
    }

    /**
     * <p>Updates the navigation icon using the specified action bar view.</p>
     *
     * @param actionBarView
     *      The native bar view to update.
     */
    public final void updateNavigationIcon(final ActionBar actionBarView)
    {
        // A custom icon overrides the default. The back title is refreshed in both cases, because
        // it depends on the stack and the drawer state.
        final Drawable icon = navigationIcon;
        final ActivityActionBlock2 callback = new ActivityActionBlock2(this,2,actionBarView);

        // Apply the navigation icon.
        if( icon != null )
        {
            actionBarView.setHomeAsUpIndicator(icon);
        }
        else
        {
            callback.run();
        }

        updateBackTitle(actionBarView);
    }

    /**
     * <p>Update the button using the cached values.</p>
     *
     * @param buttonView
     *      The button view to update.
     *
     */
    public final void applyPrimaryButton(Button buttonView)
    {
        // The field named text becomes the content description and the field named description
        // becomes the visible label. A null content description is passed unwrapped.
        String text = primaryButtonText;
        final String contentDescriptionText = text != null && DeviceModel.isWearmlReady ? TooltipHelper.wrap(text,null) : text;
        ViewUtils.setContentDescription(buttonView,contentDescriptionText);
        ViewUtils.setText(buttonView,primaryButtonDescription);
    }


    /**
     * <p>Update the button using the cached values.</p>
     *
     * @param buttonView
     *      The button view to update.
     */
    public final void applySecondaryButton(Button buttonView)
    {
        // Same split as the primary button: text becomes the content description and description
        // becomes the label.
        String text = secondaryButtonText;
        final String contentDescriptionText = text != null && DeviceModel.isWearmlReady ? TooltipHelper.wrap(text,null) : text;
        ViewUtils.setContentDescription(buttonView,contentDescriptionText);
        ViewUtils.setText(buttonView,secondaryButtonDescription);
    }

    /**
     * <p>Called when the active fragment changes.</p>
     */
    public void onActiveFragmentChanged(Fragment fragment)
    {
        AppLog.debugTagged(this,String.format(Locale.US,"Active fragment changed. [fragment = '%s']",AppLog.tagOf(fragment)));
        // The options menu, navigation icon and both system bar colors depend on the active
        // fragment, so all are refreshed.
        invalidateOptionsMenu();

        final ActionBar actionBar = getSupportActionBar();
        if( actionBar != null )
        {
            updateNavigationIcon(actionBar);
        }

        updateStatusBar();
        updateNavigationBar();
    }

    /**
     * <p>Updates the drawer's header and footer item sections.</p>
     */
    public final void updateDrawerItems()
    {
        final DrawerAdapter controller = drawerController;
        if( controller != null )
        {
            controller.setSections(getDrawerHeader(),getDrawerFooter());
        }
    }

    /**
     * <p>Gets the drawer's header section.</p>
     *
     * @return
     *      A drawer section to be displayed at the top of the navigation drawer.
     */
    public MenuSection getDrawerHeader()
    {
        // By default there is no header or footer; null sections are passed on to the drawer
        // adapter.
        return null;
    }

    /**
     * <p>Gets the drawer's footer section.</p>
     *
     * @return
     *      A drawer section to be displayed at the bottom of the navigation drawer.
     */
    public MenuSection getDrawerFooter()
    {
        return null;
    }

    @Override
    public void onStart()
    {
        // Listeners are registered before super.onStart and removed in onStop after super.onStop.
        // Each field is set to null on removal so no listener is removed twice.
        final ActivityEventObserver observer = new ActivityEventObserver(this);
        themeListener = observer;
        LayoutResources.getInstance().addObserver(observer);

        persistenceListener = new CustomerObserver2(this);
        PersistenceHelper.addListener(persistenceListener);
        super.onStart();
    }

    /**
     * <p>Handles a navigation bar item click event.</p>
     *
     * @param item
     *      The MenuItem that was clicked.
     *
     * @return
     *      True if the event is consumed by the drawer toggle, otherwise, false.
     *
     * @see DrawerLayout
     */
    public final boolean handleMenuItem(MenuItem item)
    {
        // Returns false when no toggle exists yet, i.e. before prepareLayout or after onDestroy.
        return drawerToggle != null && drawerToggle.onOptionsItemSelected(item);
    }

    /**
     * <p>Called when the device's configuration has changed.</p>
     *
     * @param config
     *      The new device configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration config)
    {
        super.onConfigurationChanged(config);

        // Notify the drawer toggle.
        if( drawerToggle != null )
        {
            // The toggle is notified after the superclass has applied the new configuration.
            drawerToggle.onConfigurationChanged(config);
        }
    }

    /**
     * Called when the activity is created.
     *
     * @param state A Bundle object to contain the activity's previous state, null if the activity has never existed.
     */
    @Override
    public void onCreate(Bundle state)
    {
        super.onCreate(state);
        PerformanceTrace.markActivityActive();
    }

    /**
     * Called when the activity is in the process of being destroyed.
     */
    @Override
    public void onDestroy()
    {
        // Clean up the object's memory.
        drawerController = null;
        drawerToggle = null;
        binding2 = null;

        super.onDestroy();
    }

    /**
     * Called when the activity is paused.
     */
    @Override
    public void onPause()
    {
        // Only unregisters when onResume registered the activity.
        if( registered )
        {
            DialogManager.unregisterActivity(this);
            registered = false;
        }

        super.onPause();
    }

    /**
     * Called after onCreate to perform any final setup.
     *
     * @param state
     *      A Bundle object containing the activity's previous state, if any.
     */
    @Override
    public final void onPostCreate(final Bundle state)
    {
        super.onPostCreate(state);

        // Run the post-create action on the drawer toggle, if one exists.
        Utilities.i(drawerToggle, new ActivityActionBlock(20), null);
    }

    private LifecycleListener themeListener;

    /**
     * Called when the activity is made active to present content to the user.
     */
    @Override
    public void onResume()
    {
        super.onResume();

        // The registered flag pairs each DialogManager registration with one unregistration in
        // onPause, even over repeated resumes.
        if( !registered )
        {
            registered = true;
            DialogManager.registerActivity(this);
        }

        final ActionBar actionBar = getSupportActionBar();
        if( actionBar != null ) {
            updateNavigationIcon(actionBar);
        }

        PerformanceTrace.markActivityActive();
    }

    /**
     * Called when the activity is stopped; unregisters its listeners.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        // Clean up the theme listener.
        if( themeListener != null )
        {
            final LifecycleListener listener = themeListener;
            LayoutResources.getInstance().removeObserver(listener);
            themeListener = null;
        }

        if( persistenceListener != null )
        {
            PersistenceHelper.removeListener(persistenceListener);
            persistenceListener = null;
        }
    }

    public abstract boolean isDarkTheme();

    /**
     * <p>A hook for subclasses; does nothing by default.</p>
     */
    public void onTopBarReady()
    {
    }

    /**
     * <p>A hook for subclasses; does nothing by default.</p>
     */
    public void onBodyReady()
    {
    }

    @Override
    public void setCutoutInsets(Insets value, boolean changed)
    {
        // Nothing is touched when the insets have not changed, but the superclass is always told.
        if (changed) {
            final DrawerAdapter controller = drawerController;
            if (controller != null) {
                // Adds onto the drawer state instead of replacing it. updateLayoutInsets resets
                // that state to Insets.NONE first, so it must run before these setters or the
                // insets pile up.
                controller.setState(Insets.max(controller.getState(), value));
            }

            final MainDrawerBindingBase rootView = binding2;
            final TopBarBinding topBarView = rootView != null ? rootView.topBar : null;
            if (topBarView != null) {
                final View view = topBarView.getRoot();
                final int padding = getTopBarPadding();
                // Takes the larger of the current padding and base padding plus inset, so cutout
                // and navigation bar insets do not undo each other. With base 16, a left cutout of
                // 24 gives 40; a later navigation bar left inset of 0 keeps max(40, 16) = 40.
                final int paddingLeft = Math.max(view.getPaddingLeft(), value.left + padding);
                final int paddingRight = Math.max(view.getPaddingRight(), padding + value.right);
                view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, view.getPaddingBottom());
            }
        }
        super.setCutoutInsets(value, changed);
    }

    @Override
    public void setNavigationBarInsets(Insets value, boolean changed)
    {
        if (changed) {
            final DrawerAdapter controller = drawerController;
            if (controller != null) {
                controller.setState(Insets.max(controller.getState(), value));
            }

            final MainDrawerBindingBase rootView = binding2;
            final TopBarBinding topBarView = rootView != null ? rootView.topBar : null;
            if (topBarView != null) {
                final View view = topBarView.getRoot();
                final int padding = getTopBarPadding();
                // Same max rule as for the cutout insets, so whichever inset is larger wins on
                // each side.
                final int paddingLeft = Math.max(view.getPaddingLeft(), value.left + padding);
                final int paddingRight = Math.max(view.getPaddingRight(), padding + value.right);
                view.setPadding(paddingLeft, view.getPaddingTop(), paddingRight, view.getPaddingBottom());
            }
        }
        super.setNavigationBarInsets(value, changed);
    }

    /**
     * Controls the action bar alert banner. A true value removes it, and the value is cached for
     * prepareLayout.
     */
    public final void setProgressHidden(boolean value)
    {
        final boolean previous = progressHidden;
        if( previous != value )
        {
            progressHidden = value;
            final MainDrawerBindingBase rootView = binding2;
            if( rootView != null )
            {
                ViewUtils.setVisibility(rootView.actionBarAlert,value ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * <p>Sets whether the top bar is hidden.</p>
     */
    public final void setStartButtonHidden(boolean value)
    {
        // Hides the whole top bar root, matching what prepareLayout does.
        final boolean previous = startButtonHidden;
        if( previous != value )
        {
            startButtonHidden = value;
            final MainDrawerBindingBase rootView = binding2;
            final TopBarBinding topBarView = rootView != null ? rootView.topBar : null;
            if( topBarView != null )
            {
                ViewUtils.setVisibility(topBarView.getRoot(),value ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * <p>Sets the localized string to display next to the back button</p>
     */
    public final void setBackTitle(String value)
    {
        if( !Objects.equals(backTitle, value) )
        {
            backTitle = value;
            final ActionBar actionBar = getSupportActionBar();
            if( actionBar != null ) {
                updateBackTitle(actionBar);
            }
        }
    }

    public final void setNavigationEnabled(boolean value)
    {
        final boolean previous = navigationEnabled;
        if( previous != value )
        {
            navigationEnabled = value;
            final ActionBar actionBar = getSupportActionBar();
            if( actionBar != null ) {
                // The action bar takes the opposite of the navigation flag.
                actionBar.setDisplayHomeAsUpEnabled(!value);
            }
        }
    }

    public final void setNavigationIcon(Drawable value)
    {
        if( !Objects.equals(navigationIcon,value) )
        {
            navigationIcon = value;
            final ActionBar actionBar = getSupportActionBar();
            if( actionBar != null ) {
                updateNavigationIcon(actionBar);
            }
        }
    }

    /**
     * <p>Inflates the drawer activity layout and wraps its root view.</p>
     */
    @Override
    public final ViewAddItem getLayoutHelper()
    {
        final LayoutInflater layoutInflater = getLayoutInflater();
        // Inflated without a parent and not attached; the returned wrapper carries the root view,
        // and this is the only place binding2 is assigned.
        final MainDrawerBindingBase rootView = (MainDrawerBindingBase) androidx.databinding.DataBindingUtil.inflate(layoutInflater, R.layout.drawer_activity, null, false);
        binding2 = rootView;
        return new ViewAddItem(rootView.getRoot());
    }

    /**
     * <p>Reveals the primary button.</p>
     */
    public final void revealPrimaryButton()
    {
        // Only reveals. The hidden flag is private and nothing in this class sets it back to true
        // after construction.
        if( primaryButtonHidden )
        {
            primaryButtonHidden = false;
            final MainDrawerBindingBase rootView = binding2;
            if( rootView != null )
            {
                ViewUtils.setVisibility(rootView.topBar.primaryButton,View.VISIBLE);
            }
        }
    }

    /**
     * <p>Sets the text for the primary button.</p>
     *
     * @param value
     *      The new primary button text.
     */
    public final void setPrimaryButtonDescription(String value)
    {
        if( !Objects.equals(primaryButtonDescription,value) )
        {
            primaryButtonDescription = value;
            TopBarBinding topBarView = binding2 != null ? binding2.topBar : null;
            if( topBarView != null )
            {
                applyPrimaryButton(topBarView.primaryButton);
            }
        }
    }

    public abstract ContentPage getToolbarProvider();

    /**
     * Reveals the secondary button.
     */
    public final void revealSecondaryButton()
    {
        // Like the primary button, the secondary button can only be revealed here, never hidden
        // again.
        final boolean previous = secondaryButtonHidden;
        if( previous ) {
            secondaryButtonHidden = false;
            final MainDrawerBindingBase rootView = binding2;
            if( rootView != null )
            {
                ViewUtils.setVisibility(rootView.topBar.secondaryButton,View.VISIBLE);
            }
        }
    }

    /**
     * Sets the navigation bar color from the active fragment's layout resource value. When there
     * is no such fragment or value, it falls back to the resolved background color.
     */
    public void updateStatusBar() {
        final Object fragment = Utilities.b(BaseFragment2.class,getActiveFragment());
        Integer layoutResId = fragment != null ? ((BaseFragment2) fragment).getLayoutResId() : null;
        if( layoutResId == null ) {
            layoutResId = LayoutColorResolver.getBackgroundColor(this);
        }

        // Apply the navigation bar color.
        setNavigationBarColor(layoutResId);
    }

    private boolean primaryButtonHidden;
    private boolean secondaryButtonHidden;

    public static void applyLoadingVisibility(final BaseDrawerActivity activity, final boolean hidden, final MainDrawerBindingBase rootView)
    {
        final ToolbarState state = activity.toolbarState;
        // A hidden overlay is GONE, so it takes no space and does not take touches.
        ViewUtils.setVisibility(rootView.overlayView,hidden ? View.GONE : View.VISIBLE);
    }


    private ToolbarState toolbarState;

    /**
     * While the loading overlay shows, the status bar color is cleared to null. Otherwise it comes
     * from the active fragment's menu resource value, or falls back to the theme's status bar
     * color.
     */
    public void updateNavigationBar() {
        if(!loadingHidden) {
            setStatusBarColor(null);
            return;
        }

        final Object fragment = Utilities.b(BaseFragment2.class,getActiveFragment());
        Integer layoutResId = fragment != null ? ((BaseFragment2) fragment).getMenuResId() : null;
        if( layoutResId == null ) {
            layoutResId = LayoutResources.getInstance().getStatusBarColor(this,isDarkTheme());
        }

        // Apply the status bar color.
        setStatusBarColor(layoutResId);
    }
}
