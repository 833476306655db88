/*
 * Bundles six small activity actions behind one Blocks.Block. The kind code picks the action, and
 * the untyped target and payload are cast to the types that action expects. Kinds 0 and 4, and any
 * value above 4 or below 0, hand work to the activity's UI thread. Kind 1 stores a flag and logs a
 * company code, and kind 2 picks the action bar's home indicator from the back stack depth. Kind 3
 * calls Utilities.i on a weakly held activity and then runs a runnable. If kind does not match the
 * objects given to the constructor, this shows up only as a ClassCastException when b runs.
 */
package com.dorvano.client.layout.activities;

import androidx.appcompat.app.ActionBar;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import app.callback2.FlagCallback;
import app.device.ResourceCache;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutResources;
import com.dorvano.client.layout.fragments.common.SettingsFragment;
import com.dorvano.data.Expert;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageManager;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.Locale;

public final class ActivityActionBlock2 implements Blocks.Block {
    /**
     * Selects the branch of b; any value other than 0 to 4 reaches the default branch, which
     * expects an ExpertActivity target and a SettingsFragment payload.
     */
    public final int kind;
    /**
     * Expected type depends on kind: an activity for 0, 2, 4 and default, a LogTagSupplier for 1,
     * and a WeakReference to a BaseDrawerActivity for 3.
     */
    public final Object target;
    /**
     * Expected type depends on kind: a SettingsFragment for 0 and default, the company code String
     * for 1, the ActionBar for 2, a Runnable for 3 and an Expert for 4.
     */
    public final Object payload;
    @Override public final void b() {
        switch (kind) {
            case 0:
                {
                    Activity activity = (CustomerActivity) target;
                    SettingsFragment settingsFragment = (SettingsFragment) payload;
                    int i2 = CustomerActivity.UNSET_CODE;
                    // The indicator change is posted through runOnUiThread, so b may be called
                    // from any thread; FragmentUiTask kind 0 does nothing when the fragment is
                    // null.
                    activity.runOnUiThread(new FragmentUiTask(settingsFragment, 0));
                    return;
                }
            case 1:
                {
                    LogTagSupplier logTagSupplier = (LogTagSupplier) target;
                    String str = (String) payload;
                    int i3 = CustomerActivity.UNSET_CODE;
                    int i4 = PersistenceHelper.DEFAULT_STATE;
                    // StorageManager.apply runs before the log call, so an exception thrown there
                    // skips the log line.
                    StorageManager.apply(new FlagCallback(false, 14));
                    // Locale.US keeps the message format the same whatever the device locale.
                    String format = String.format(Locale.US, "Notified skin installed. [companyCode = '%s']", str);
                    AppLog.infoTagged(logTagSupplier, format);
                    return;
                }
            case 2:
                {
                    BaseDrawerActivity activity = (BaseDrawerActivity) target;
                    ActionBar iconTarget = (ActionBar) payload;
                    boolean isDarkTheme = activity.isDarkTheme();
                    LayoutResources resources = LayoutResources.getInstance();
                    Drawable drawable = null;
                    // With exactly one fragment on the back stack the menu drawable is used; any
                    // other count, including zero, gets the back icon from LayoutResources.
                    if (activity.backStack.getFragmentArray().length == 1) {
                        // The operator drawable is tried first in dark theme or expert mode, and
                        // the customer drawable is the fallback when that lookup returns null; in
                        // light theme outside expert mode the customer drawable is loaded
                        // directly.
                        if (isDarkTheme || PersistenceHelper.isExpertModeActive()) {
                            drawable = ResourceCache.getDrawable(activity, R.drawable.layout_navigation_menu_operator, true);
                        }
                        if (drawable == null) {
                            drawable = ResourceCache.getDrawable(activity, R.drawable.layout_navigation_menu_customer, true);
                        }
                        if (drawable != null) {
                            // mutate comes before setColorFilter so the tint applies to this
                            // drawable instance rather than to the constant state shared with
                            // other drawables of the same resource.
                            drawable.mutate();
                            drawable.setColorFilter(resources.getTopBarIconColor(activity, isDarkTheme), PorterDuff.Mode.SRC_IN);
                        }
                        // If both lookups returned null, null is passed on as the indicator.
                        iconTarget.setHomeAsUpIndicator(drawable);
                    } else {
                        iconTarget.setHomeAsUpIndicator(resources.getNavigationBackIcon(activity, isDarkTheme));
                    }
                    return;
                }
            case 3:
                {
                    WeakReference weakReference = (WeakReference) target;
                    Runnable runnable = (Runnable) payload;
                    // weakReference.get() yields null once the activity has been collected; that
                    // null goes to Utilities.i unchanged, and the runnable runs afterwards in
                    // either case.
                    Utilities.i((BaseDrawerActivity) weakReference.get(), new ActivityActionBlock(22), null);
                    runnable.run();
                    return;
                }
            case 4:
                {
                    ExpertActivity activity = (ExpertActivity) target;
                    Expert expert = (Expert) payload;
                    int i5 = ExpertActivity.UNSET_STATE;
                    // ExpertActivityTask kind 1 calls ExpertActivity.logoutAndReset with this
                    // expert on the UI thread.
                    activity.runOnUiThread(new ExpertActivityTask(activity, expert, 1));
                    return;
                }
            default:
                {
                    Activity activity = (ExpertActivity) target;
                    SettingsFragment settingsFragment = (SettingsFragment) payload;
                    int i6 = ExpertActivity.UNSET_STATE;
                    // Unlike kind 0, FragmentUiTask kind 1 calls the fragment without a null
                    // check.
                    activity.runOnUiThread(new FragmentUiTask(settingsFragment, 1));
                    return;
                }
        }
    }

    /**
     * Argument order is target, kind, payload, which differs from the order of the fields; callers
     * must follow the parameter order.
     */
    public ActivityActionBlock2(final Object target, final int kind, final Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }
}
