/*
 * Groups many small callbacks for the customer, expert, sign-in and drawer activities into one
 * class, where the integer given to the constructor selects the action. One instance can fill any
 * of the callback interfaces it implements: a_4 runs a side effect on the object it receives, j
 * builds an observer or fragment registry for an activity, i queues an error dialog, and
 * onActivityResult records a trace mark. Each case casts its argument to a specific activity or
 * data type, so the caller must pair the id with a matching object or the cast throws
 * ClassCastException.
 */
package com.dorvano.client.layout.activities;

import com.dorvano.client.glasses.R;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.BaseObserver;
import com.syvonia.jfkit.utilities.ParameterizedLazy;
import com.syvonia.jfkit.utilities.Utilities;

import alerts.ErrorDialogModel;
import tracing.PerformanceTrace;
import app.dialogs.DialogManager;
import app.dialogs.DialogTask;
import app.dialogs.LabeledBlock;
import app.chat.CustomerFragments;
import app.chat.ExpertFragments;
import app.chat.FragmentRegistry;
import com.dorvano.core.notifications.NotificationDispatcher;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.data.Company;
import com.dorvano.data.Customer2;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageManager;
import com.dorvano.roots.BaseApplication;
import com.dorvano.roots.BaseFragment2;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Implementing every interface lets one constructor call produce the object for whichever callback
 * slot a caller needs; a_4 and j branch on caseId, while i behaves the same for every id.
 */
public final class ActivityActionBlock implements ParameterizedLazy.Builder, Utilities.IfLetBlock, Blocks.FailureBlock, Blocks.SuccessBlock, BaseObserver.ExecutionBlock, ActivityResultCallback, Blocks.SimpleCompletionBlock {
    // Selects which of the bundled actions this instance performs.
    public final int caseId;

    public ActivityActionBlock(int caseId) {
        this.caseId = caseId;
    }

    @Override
    public void a_4(Object obj) {
        // Ids without a case label, such as 0, 3 or 21, fall through to the default branch, which
        // treats the argument as a BaseDrawerActivity; id 25 and the default both post an
        // ActivityRefreshTask, but with modes 1 and 0.
        switch (this.caseId) {
            case 1:
                ((BarcodeScannerActivity) obj).showSnackbarMessage("");
                return;
            case 2:
                ((BaseFragment2) obj).onReady();
                return;
            case 4:
                CustomerActivity.resetAssistanceState((CustomerActivity) obj);
                return;
            case 11: {
                Company company = (Company) obj;
                int defaultState = PersistenceHelper.DEFAULT_STATE;
                // Queues a NotificationDispatcher for the company through
                // StorageManager.checkCondition, the same entry point other classes here use for
                // storage updates.
                StorageManager.checkCondition(new NotificationDispatcher(10, company));
                return;
            }
            case 12: {
                CustomerActivity customerActivity = (CustomerActivity) obj;
                // Starts an automatic reconnect only when no assistance activity is open, company
                // selection was skipped (a flag that case 13 sets), no reconnect is already
                // running and expert mode is off.
                if (!customerActivity.isAssistanceActivityOpen() && CustomerActivity.isCompanySelectionSkipped(customerActivity) && !UserStatus.isCustomerReconnecting() && !PersistenceHelper.isExpertModeActive()) {
                    // The reconnecting flag is raised before the connection starts, so a second
                    // call arriving in the same state fails the guard instead of starting a
                    // parallel connection.
                    UserStatus.setCustomerReconnecting(true);
                    Customer2 defaultCustomer = PersistenceHelper.getDefaultCustomer();
                    // Without a stored default customer the activity falls back to a guest
                    // connection; otherwise it connects with the saved customer.
                    if (defaultCustomer == null) {
                        customerActivity.connectAsGuest();
                        return;
                    } else {
                        customerActivity.startConnection(defaultCustomer);
                        return;
                    }
                }
                return;
            }
            case 13: {
                CustomerActivity customerActivity = (CustomerActivity) obj;
                // Does nothing while a permission request, an assistance activity, Google sign-in,
                // guest mode or expert mode is active.
                if (!CustomerActivity.isPermissionRequestPending(customerActivity) && !customerActivity.isAssistanceActivityOpen() && !CustomerActivity.isGoogleSignInInProgress(customerActivity) && !customerActivity.isGuestMode() && !PersistenceHelper.isExpertModeActive()) {
                    // A connection in progress only flags permissions for refresh; an established
                    // connection instead marks company selection skipped and clears session state,
                    // which lets case 12's guard pass later. If neither holds, no flag changes.
                    if (CustomerActivity.isConnecting(customerActivity)) {
                        CustomerActivity.markPermissionsRefreshPending(customerActivity);
                    } else if (UserStatus.isCustomerConnected()) {
                        CustomerActivity.markCompanySelectionSkipped(customerActivity);
                        customerActivity.clearSessionState();
                    }
                    // Independently of the branch above, a pending assistance launch turns the
                    // voice feature on and reports back through CustomerActivityEventBlock event
                    // 6.
                    if (CustomerActivity.isLaunchingAssistance(customerActivity)) {
                        customerActivity.toggleThirdEyeVoice(true, new CustomerActivityEventBlock(customerActivity, 6));
                        return;
                    }
                    return;
                }
                return;
            }
            case 14: {
                CustomerActivity customerActivity = (CustomerActivity) obj;
                int unsetCode = CustomerActivity.UNSET_CODE;
                customerActivity.showSignInMode();
                return;
            }
            case 15: {
                CustomerActivity customerActivity = (CustomerActivity) obj;
                // Id 24 has no case label in CustomerUiAction, so the posted runnable takes its
                // default branch and updates the drawer items on the UI thread.
                customerActivity.runOnUiThread(new CustomerUiAction(customerActivity, 24));
                return;
            }
            case 16: {
                CustomerActivity customerActivity = (CustomerActivity) obj;
                int unsetCode = CustomerActivity.UNSET_CODE;
                customerActivity.openWorkflows(null, null);
                return;
            }
            case 17:
                CustomerActivity.startLocationRequest((CustomerActivity) obj);
                return;
            case 18: {
                CustomerActivity customerActivity = (CustomerActivity) obj;
                // Ids 18 and 19 both clear the selected company with null arguments first; 18 then
                // reports an error with no throwable, while 19 returns to the customer home
                // screen.
                CustomerActivity.selectCompany(customerActivity, null, null);
                customerActivity.onError(null);
                return;
            }
            case 19: {
                CustomerActivity customerActivity = (CustomerActivity) obj;
                CustomerActivity.selectCompany(customerActivity, null, null);
                customerActivity.showCustomerHome();
                return;
            }
            case 20:
                ((androidx.appcompat.app.ActionBarDrawerToggle) obj).syncState();
                return;
            case 22:
                ((BaseDrawerActivity) obj).closeDrawerIfOpen();
                return;
            case 23:
                ((BaseDrawerActivity) obj).onTopBarReady();
                return;
            case 24:
                ((BaseDrawerActivity) obj).onBodyReady();
                return;
            case 25: {
                BaseDrawerActivity baseDrawerActivity = (BaseDrawerActivity) obj;
                baseDrawerActivity.runOnUiThread(new ActivityRefreshTask(baseDrawerActivity, 1));
                return;
            }
            default: {
                BaseDrawerActivity baseDrawerActivity = (BaseDrawerActivity) obj;
                baseDrawerActivity.runOnUiThread(new ActivityRefreshTask(baseDrawerActivity, 0));
                return;
            }
        }
    }

    @Override
    public void onActivityResult(Object obj) {
        // Only a performance trace mark is recorded; the cast makes a non-ActivityResult argument
        // throw ClassCastException.
        ActivityResult expertSignInResult = (ActivityResult) obj;
        PerformanceTrace.mark();
    }

    @Override
    public void h(Throwable error, boolean flag) {
        int unsetState = ExpertActivity.UNSET_STATE;
    }

    @Override
    public void i(Throwable error) {
        int unsetCode = CustomerActivity.UNSET_CODE;
        // Builds the same dialog for every caseId: an error dialog for the throwable with no
        // title, a single OK button whose label comes from the application context's string
        // resources, and no negative button.
        LabeledBlock okButton = new LabeledBlock(BaseApplication.getAppContext().getString(R.string.general_ok), null);
        Operation.QueuePriority priority = DialogManager.HIGH_PRIORITY;
        ErrorDialogModel request = new ErrorDialogModel(error);
        request.title = null;
        request.positiveButton = okButton;
        request.negativeButton = null;
        request.blockIndex = 0;
        // The dialog is handed to DialogManager's queue at high priority instead of being shown
        // here, which is why only the application context is needed.
        DialogManager.enqueue(new DialogTask(request, 0), priority);
    }

    @Override
    public Object j(Object obj) {
        // Each case returns a new object bound to the given activity; unlisted ids, for example 1
        // or 11, fall to the default and expect an ExpertActivity.
        switch (this.caseId) {
            // The fragment registry gets the activity as its listener before it is returned; case
            // 6 does the same on the customer side.
            case 0: {
                ExpertSignInActivity expertSignInActivity = (ExpertSignInActivity) obj;
                String pushExtraOperator = ExpertSignInActivity.PUSH_EXTRA_OPERATOR;
                FragmentRegistry expertFragments = new ExpertFragments();
                expertFragments.setListener(expertSignInActivity);
                return expertFragments;
            }
            case 3:
                return new CustomerActivityObserver((CustomerActivity) obj);
            case 6: {
                CustomerActivity customerActivity = (CustomerActivity) obj;
                int unsetCode = CustomerActivity.UNSET_CODE;
                FragmentRegistry customerFragments = new CustomerFragments();
                customerFragments.setListener(customerActivity);
                return customerFragments;
            }
            case 7:
                return new SessionObserver((CustomerActivity) obj);
            case 8:
                return new DeepLinkObserver((CustomerActivity) obj);
            case 9:
                return new IdentityHostObserver((CustomerActivity) obj);
            case 10:
                return new CustomerObserver((CustomerActivity) obj);
            case 27:
                return new ExpertSettingsObserver((ExpertActivity) obj);
            default:
                return new ExpertActivityObserver((ExpertActivity) obj);
        }
    }
}
