/*
 * Runs the expert sign-in screen. It pushes the sign-in fragment, takes credentials from the form
 * or from intent extras, and logs in by disabling customer push notifications and requesting an
 * update. openExpertActivity launches ExpertActivity for a result, and onActivityResult then
 * disconnects the expert and syncs channels. A flag guarded by the activity's monitor makes
 * beginSignIn drop a second request while one is queued, and resetState clears it. On first launch
 * the startup action is held in pendingInstallAction, and handleInstallIntent or
 * runPendingInstallAction takes and clears it under the lock so it runs at most once.
 */
package com.dorvano.client.layout.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.chat.CreationListener;
import app.chat.ExpertFragments;
import app.chat.IndicatorFragment;
import app.device.MainThreadHandlers;
import content.ContentPage;

import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.core.ExpertIncomingChatMessageHandler;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.LayoutMarker;
import com.dorvano.client.layout.LayoutResources;
import com.dorvano.client.layout.fragments.expert.ExpertSignInFragment;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.ServerConnectionManager;
import com.dorvano.core.utilities.PermissionsHelper;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.data.Expert;
import com.dorvano.persistence.PersistenceFactory;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageManager;
import com.dorvano.roots.ViewAddItem;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.ParameterizedLazy;

import java.lang.ref.WeakReference;

public class ExpertSignInActivity
extends BaseDrawerActivity
implements LayoutMarker, CreationListener
{
    /**
     * Extra key under which openExpertActivity passes AppDelegate.pushOperator to ExpertActivity.
     */
    protected static final String PUSH_EXTRA_OPERATOR = "push_extra_operator";
    /**
     * Extra keys that onStart reads to sign in automatically; onRestart removes both.
     */
    protected static final String OPERATOR_USERNAME_EXTRA = "operator_username";
    protected static final String OPERATOR_PSW_EXTRA = "operator_psw";
    /**
     * Request code that links the ExpertActivity launch to its handling in onActivityResult.
     */
    private static final int REQUEST_CODE_EXPERT = 400;
    /**
     * True while a sign-in from beginSignIn is queued; it is only read or written inside
     * synchronized(this) blocks.
     */
    private boolean signInInProgress;
    private boolean installIntentPending = false;
    /**
     * Startup action deferred on first launch; it is taken and set to null inside one synchronized
     * block, so only one caller ever gets it.
     */
    private Runnable pendingInstallAction = null;
    private boolean unusedFlag = false;
    /**
     * Last value given to setNetworkIssues; it lets repeated values be skipped and decides whether
     * loginWhenReady retries.
     */
    private boolean havingNetworkIssues = false;
    /**
     * Starting at ORIENTATION_UNDEFINED means the first real orientation seen counts as a change
     * and reattaches the top fragment.
     */
    private int lastOrientation4 = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Set when ExpertActivity is launched; onStop consumes it once to re-enable the sign-in
     * fragment's submit control and show its indicator.
     */
    private boolean returningFromExpert = false;
    private final ParameterizedLazy<ExpertFragments, ExpertSignInActivity> hostLazy = ParameterizedLazy.b(new ActivityActionBlock(0));
    /**
     * onDestroy removes whatever the lazy holder returns, so unregistering depends on getting the
     * same observer that onCreate registered.
     */
    private final ParameterizedLazy<SessionStateObserver, ExpertSignInActivity> listenerLazy = ParameterizedLazy.b(new FragmentFactory(3));

    /**
     * Does nothing if the install intent already arrived, because that cleared the flag. Otherwise
     * it logs and clears the flag; the held action is left for runPendingInstallAction.
     */
    public static void checkInstallIntentTimeout(final ExpertSignInActivity activity) {
        if (!activity.installIntentPending) {
            return;
        }
        AppLog.debugTagged(activity, "The install intent has not been received in time.");
        activity.installIntentPending = false;
    }

    /**
     * Returns at once when a sign-in is already marked. Otherwise it sets the mark and hands the
     * operator to loginWhenReady, which clears the mark only when the login actually starts.
     */
    public static void beginSignIn(final ExpertSignInActivity activity, final Expert operator)
    {
        boolean inProgress;
        synchronized (activity) {
            inProgress = activity.signInInProgress;
        }
        if (inProgress) {
            return;
        }
        synchronized (activity) {
            activity.signInInProgress = true;
        }

        activity.loginWhenReady(operator);
    }

    /**
     * CLEAR_TOP brings an existing ExpertActivity in the task to the top and removes activities
     * above it; the result comes back under REQUEST_CODE_EXPERT.
     */
    public static void openExpertActivity(final ExpertSignInActivity activity)
    {
        activity.resetState();

        activity.returningFromExpert = true;

        Intent expertIntent = new Intent(activity, ExpertActivity.class);
        expertIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        expertIntent.putExtra(PUSH_EXTRA_OPERATOR, AppDelegate.pushOperator);
        activity.startActivityForResult(expertIntent, REQUEST_CODE_EXPERT);
    }

    /**
     * Runs the action outside the lock after taking it, so a concurrent handleInstallIntent finds
     * null and cannot run it a second time.
     */
    public static void runPendingInstallAction(final ExpertSignInActivity activity)
    {
        Runnable action;
        synchronized (activity) {
            action = activity.pendingInstallAction;
            activity.pendingInstallAction = null;
        }
        if (action != null) {
            action.run();
        }
    }

    /**
     * Acts as a back step: with two or more fragments on the stack it pops the top one, otherwise
     * it finishes with RESULT_CANCELED. It always returns true.
     */
    @Override
    public final boolean isVoipCallActivity() {
        final FragmentStackController backStack = this.backStack;
        if (backStack.getFragmentArray().length >= 2) {
            backStack.popTop();
        } else {
            this.setResult(Activity.RESULT_CANCELED);
            this.finish();
        }
        return true;
    }

    @Override
    public final void prepareLayout() {
        super.prepareLayout();

        this.setNavigationEnabled(false);
    }

    /**
     * Clears the in-progress mark, so a later sign-in (after ExpertActivity returns) is not
     * dropped by beginSignIn.
     */
    public final void resetState()
    {
        synchronized (this) {
            this.signInInProgress = false;
        }
    }

    /**
     * Every read of the sign-in fragment, in onCreate, onStop and onActiveFragmentChanged, goes
     * through this host.
     */
    public final ExpertFragments getHost()
    {
        return this.hostLazy.a(this);
    }

    /**
     * A null or empty username or password shows a missing-data alert and stops; signIn("a", "")
     * is one example. Otherwise it calls performLogin directly and does not use the in-progress
     * mark that beginSignIn checks.
     */
    public final void signIn(String username, String password)
    {
        if (username == null || password == null || username.isEmpty() || password.isEmpty()) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.error_login_email_description);
            builder.setMessage(R.string.error_general_failure_reason_missing_data);
            builder.setPositiveButton(R.string.general_ok, null);
            builder.create().show();
            return;
        }

        Expert operator = new Expert(username);
        operator.password = password;
        this.performLogin(operator);
    }

    /**
     * Acts only when the intent has a true installIntent extra. A second install intent finds the
     * action already null and only clears the flag again.
     */
    public final void handleInstallIntent(final Intent intent)
    {
        if (intent == null || intent.getBooleanExtra("installIntent", false) == false) {
            return;
        }
        AppLog.debugTagged(this, "Received the install intent.");

        this.installIntentPending = false;

        Runnable action;
        synchronized (this) {
            action = this.pendingInstallAction;
            this.pendingInstallAction = null;
        }
        if (action != null) {
            action.run();
        }
    }

    /**
     * A value equal to the current one returns early, so logging and the UI post happen only when
     * the state changes.
     */
    public final void setNetworkIssues(boolean value)
    {
        if (this.havingNetworkIssues == value) {
            return;
        }

        AppLog.warnTagged(this, "setHavingNetworkIssues: " + value);
        this.havingNetworkIssues = value;

        this.runOnUiThread(new SignInRunnable(this, 4));
    }

    /**
     * Switches the connecting status from customer to expert before the update request. The
     * completion block carries the log tag and the operator into the update's result.
     */
    public final void performLogin(final Expert operator)
    {
        CustomerCoreManager.getInstance().disablePushNotifications();

        UserStatus.setCustomerConnecting(false);
        UserStatus.setExpertConnecting(true);
        this.runOnUiThread(new SignInRunnable(this, 0));

        final LogTagSupplier logTag = this.getLogTag();

        final Blocks.SimpleCompletion apply = new Blocks.SimpleCompletion(new ActivityBlock(0, this, logTag, operator));
        CustomerCoreManager.getInstance().requestUpdate(false, false, apply);
    }

    /**
     * With no network issues it clears the mark and logs in now. Otherwise it retries after 1000
     * ms through a weak reference, so the pending retry does not keep the activity from being
     * collected. The mark stays set meanwhile, so beginSignIn calls made during the retry are
     * dropped.
     */
    public final void loginWhenReady(Expert operator)
    {
        if (!this.havingNetworkIssues) {
            synchronized (this) {
                this.signInInProgress = false;
            }

            this.performLogin(operator);
        } else {
            // No network: re-schedule.
            final WeakReference<ExpertSignInActivity> activityReference = new WeakReference<ExpertSignInActivity>(this);
            MainThreadHandlers.runOnMainThreadWithDelay(new SignInRunnable2(activityReference, operator, 0), 1000L);
        }
    }

    /**
     * Progress is shown exactly while there are network issues.
     */
    public final void updateNetworkBanner()
    {
        this.setProgressHidden(!this.havingNetworkIssues);
    }

    /**
     * Supplies a full-size container with id fragment_container, wrapped as the page content.
     */
    @Override
    public final ContentPage getToolbarProvider() {
        final FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewAddItem(container);
    }

    @Override
    public final boolean isDarkTheme() {
        return true;
    }

    /**
     * Runs whatever the result code is. The same completion is wrapped for both blocks passed to
     * syncChannels.
     */
    @Override
    public final void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_EXPERT) {
            final Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(new ExpertSignInSuccessBlock(this));

            final ExpertCoreManager expertManager = ExpertCoreManager.getInstance();
            expertManager.disablePushNotifications();
            UserStatus.setExpertConnected(false);
            expertManager.syncChannels(false, false, new Blocks.SimpleCompletion(
                    new DispatchBlock(6, completion), new ActionBlock(this, completion, 0))
            );
        }
    }

    /**
     * Only an orientation change reattaches the top fragment; other configuration changes leave it
     * in place.
     */
    @Override
    public final void onConfigurationChanged(final Configuration newConfig)
    {
        AppLog.debugTagged(this, "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;
        if (orientation != this.lastOrientation4) {
            this.lastOrientation4 = orientation;
            this.backStack.reattachTop();
        }
    }

    /**
     * Registers the network observer before reading the online state. A missing
     * last_launch_app_version counts as first launch: the action is held and a check is posted
     * after 5000 ms. On any later launch it runs at once. The sign-in fragment is pushed last.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final ServerConnectionManager serverManager = ExpertCoreManager.getInstance();
        serverManager.addObserver(this.listenerLazy.a(this));
        this.setNetworkIssues(serverManager.isOnline());
        this.setNetworkIssues(ExpertCoreManager.getInstance().isOnline());
        this.updateNetworkBanner();

        // Handle the install intent.
        this.handleInstallIntent(this.getIntent());

        Runnable action = new SignInRunnable(this, 6);
        int state = PersistenceHelper.DEFAULT_STATE;
        if (StorageManager.getString("last_launch_app_version") == null) {
            // On first launch, wait a limited time for the install intent before running the action.
            AppLog.debugTagged(this, "Waiting for the install intent.");
            StorageManager.execute(new PersistenceFactory(12));
            this.installIntentPending = true;
            synchronized (this) {
                this.pendingInstallAction = action;
            }
            MainThreadHandlers.postDelayed(new SignInRunnable(this, 7), 5000L);
        } else {
            action.run();
        }

        // Push the default fragment.
        this.backStack.push((Fragment) this.getHost().signInFragment.get());
    }

    /**
     * Removes the observer that onCreate registered.
     */
    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        ExpertCoreManager.getInstance().removeObserver(this.listenerLazy.a(this));
    }

    /**
     * Replacing the stored intent lets later getIntent calls in onStart and onResume see the new
     * extras.
     */
    @Override
    public final void onNewIntent(Intent intent)
    {
        AppLog.debugTagged(this, "onNewIntent");
        super.onNewIntent(intent);

        this.setIntent(intent);

        this.handleInstallIntent(intent);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.hideKeyboard();
            this.simulateBackPress(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsHelper.onPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * On a restart this runs before onStart, so removing the credential extras here stops onStart
     * from signing in again with them.
     */
    @Override
    public final void onRestart()
    {
        super.onRestart();

        if (this.getIntent().getExtras() != null) {
            // Remove the operator credentials from the Intent.
            this.getIntent().removeExtra(OPERATOR_USERNAME_EXTRA);
            this.getIntent().removeExtra(OPERATOR_PSW_EXTRA);
        }
    }

    /**
     * A title extra marks a notification launch. Title, body and url are removed before logging,
     * so a later resume does not log the same notification twice.
     */
    @Override
    public final void onResume()
    {
        super.onResume();
        Intent intent = this.getIntent();

        if (intent != null) {
            String title = intent.getStringExtra("title");

            if (title != null) {

                String message = intent.getStringExtra("body");
                String param = intent.getStringExtra("url");

                intent.removeExtra("body");
                intent.removeExtra("title");
                intent.removeExtra("url");

                final ExpertIncomingChatMessageHandler expertMessageHandler = ExpertIncomingChatMessageHandler.getInstance();
                expertMessageHandler.reset();

                AppDelegate.getInstance2().logNotificationReceived(title, message, param);
            }
        }
    }

    /**
     * Signs in only when both extras are present; signIn still rejects empty strings.
     */
    @Override
    public final void onStart()
    {
        super.onStart();

        final BaseBundle extrasBundle = this.getIntent().getExtras();
        if (extrasBundle != null) {
            String username = extrasBundle.getString(OPERATOR_USERNAME_EXTRA);
            String password = extrasBundle.getString(OPERATOR_PSW_EXTRA);
            if (username != null && password != null) {
                this.signIn(username, password);
            }
        }
    }

    /**
     * The flag is consumed before the base onStop. The cast throws if the host's sign-in fragment
     * is not an ExpertSignInFragment.
     */
    @Override
    public final void onStop() {
        if (this.returningFromExpert) {
            this.returningFromExpert = false;
            final ExpertSignInFragment fragment = (ExpertSignInFragment) this.getHost().signInFragment.get();
            fragment.setSubmitEnabled(true);
            fragment.setIndicatorVisible(true);
        }
        super.onStop();
    }

    /**
     * The close title and close icon are shown only while the sign-in fragment is active; any
     * other fragment clears both.
     */
    @Override
    public final void onActiveFragmentChanged(Fragment fragment) {
        super.onActiveFragmentChanged(fragment);
        if (fragment == this.getHost().signInFragment.a()) {
            this.setBackTitle(this.getString(R.string.general_close));
            this.setNavigationIcon(LayoutResources.getInstance().getNavigationCloseIcon(this, true));
        } else {
            this.setBackTitle(null);
            this.setNavigationIcon(null);
        }
    }

    /**
     * Required by CreationListener and left empty.
     */
    @Override
    public final void onCreated(final IndicatorFragment indicatorFragment) {
    }

    @Override
    public final String getLogName() {
        return "ExpertSignInActivity";
    }
}
