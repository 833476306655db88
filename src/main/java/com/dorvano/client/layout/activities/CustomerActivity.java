package com.dorvano.client.layout.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.application.AppSkin;
import com.dorvano.client.core.CustomerIncomingChatMessageHandler;
import com.dorvano.client.dependencies.webrtc.activities.CustomerAssistanceActivity;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutCallbacks;
import com.dorvano.client.layout.LayoutResources;
import com.dorvano.client.layout.drawer.HeaderData;
import com.dorvano.client.layout.drawer.MenuEntry;
import com.dorvano.client.layout.drawer.MenuSection;
import com.dorvano.client.layout.fragments.common.AgreementCallbacks;
import com.dorvano.client.layout.fragments.common.AgreementFragment;
import com.dorvano.client.layout.fragments.common.CompanyAgreementFragment;
import com.dorvano.client.layout.fragments.common.SettingsFragment;
import com.dorvano.client.layout.fragments.common.UrlContent;
import com.dorvano.client.layout.fragments.common.WebViewFragment;
import com.dorvano.client.layout.fragments.common.WelcomeFragment;
import com.dorvano.client.layout.fragments.customer.CustomerFragmentMarker;
import com.dorvano.client.layout.fragments.customer.CustomerHomeMarker;
import com.dorvano.client.layout.fragments.customer.CustomerIdentitySelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerQueueSelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerChatRoomFragment;
import com.dorvano.client.layout.fragments.customer.CustomerWebHomeFragment;
import com.dorvano.client.workflows.ThemeParameters;
import com.dorvano.client.workflows.WorkflowsActivity;
import com.dorvano.client.workflows.WorkflowsParameters;
import com.dorvano.core.managers.ClientTaskBlock;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.CustomerFilter;
import com.dorvano.core.managers.ManagerListener2;
import com.dorvano.core.managers.ResultHandlerBlock;
import com.dorvano.core.managers.ServerConnectionManager;
import com.dorvano.core.managers.ServerHostBlock2;
import com.dorvano.core.notifications.NotificationDispatcher;
import com.dorvano.core.notifications.RingingNotifications;
import com.dorvano.core.utilities.BackgroundStateMonitor;
import com.dorvano.core.utilities.BranchDeepLinks;
import com.dorvano.core.utilities.PermissionsHelper;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.data.Customer2;
import com.dorvano.data.ErrorInfo;
import com.dorvano.data.ErrorInfo2;
import com.dorvano.data.ServerEnvironment;
import com.dorvano.network.utilities.ApiEndpoints;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageManager;
import com.dorvano.roots.ViewAddItem;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.core.operations.BlockOperation;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.dorvano.client.application.DeepLinkFetchBlock;
import com.dorvano.client.application.SwitchedBlock;
import com.dorvano.client.layout.fragments.customer.MultiActionBlock;
import com.dorvano.core.deeplinks.DeepLinkTask;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Optional;
import com.syvonia.jfkit.utilities.ParameterizedLazy;
import com.syvonia.jfkit.utilities.Utilities;

import agreement.CompanyAgreement;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import app.auth.CustomerNetworkManager;
import app.callback2.FlagCallback;
import app.consumers.ActivityConsumer;
import app.device.DeviceModel;
import app.device.ResourceCache;
import app.dialogs.DialogManager;
import app.dialogs.LabeledTextBlock;
import app.auth.SendBlock;
import app.callbacks.AppLog;
import app.callbacks.BlockDispatcher;
import app.callbacks.TaskRunner;
import app.chat.CreationListener;
import app.chat.CustomerFragments;
import app.chat.IndicatorFragment;
import app.chat.ImageViewerFragment;
import app.calls.IncomingExpertCallData;
import com.dorvano.core.voip.VoIPService;
import errors.ErrorCode;
import content.ContentPage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The customer lobby and the app's launcher.
 * <p>
 * It connects the customer (the stored identity, or else a new guest), shows the customer screens
 * (welcome, sign-in, company selection, home, queues) and starts the assistance sessions, the
 * workflows and the expert screens. The customer screens reach it through LayoutCallbacks and the
 * methods below; its single steps run in the helper classes of this package, which it creates and
 * hands on.
 */
public class CustomerActivity extends BaseDrawerActivity
        implements LayoutCallbacks, CreationListener, CustomerHomeMarker, CustomerFragmentMarker, ManagerListener2, AgreementCallbacks {

    /** The state value and request code that nothing uses. */
    public static final int UNSET_CODE = 0;
    /** Runs the deep link steps one at a time, off the main thread (the Branch step waits). */
    private static final OperationQueue DEEP_LINKS_QUEUE = OperationQueue.n(1, "AppLinks");

    /** Use this request code to launch an assistance session. */
    protected static final int REQUEST_CODE_ASSISTANCE = 100;

    /** The customer fragments, built on first use; their creation is reported to onCreated. */
    private final ParameterizedLazy<CustomerFragments, CustomerActivity> lazyFragments = ParameterizedLazy.b(new ActivityActionBlock(6));
    /** Forwards content events (workflows, chat records, images) to this activity. */
    private final ParameterizedLazy<CustomerActivityObserver, CustomerActivity> lazyContentListener = ParameterizedLazy.b(new ActivityActionBlock(3));
    /** Refreshes the drawer when the chat channels change. */
    private final ParameterizedLazy<SessionObserver, CustomerActivity> lazySessionObserver = ParameterizedLazy.b(new ActivityActionBlock(7));
    /** The host handed to the customer web home. */
    private final ParameterizedLazy<CustomerObserver, CustomerActivity> lazyWebHomeHost = ParameterizedLazy.b(new ActivityActionBlock(10));

    /** Reconnects when the app returns to the foreground, and suspends when it leaves it. */
    private final ActivityObserver2 appStateObserver = new ActivityObserver2(this);
    /** Applies the settings chosen on the settings screen. */
    private final CustomerSettingsObserver settingsListener = new CustomerSettingsObserver(this);
    /** The host of the identity selection screen. */
    private final IdentityHostObserver identityHost = new IdentityHostObserver(this);
    /** Takes the company and customer of a deep link. */
    private DeepLinkObserver deepLinkObserver;

    private final ActivityResultLauncher<Intent> companyScannerLauncher;
    private final ActivityResultLauncher<Intent> identityScannerLauncher;
    private final ActivityResultLauncher<Intent> googleSignInLauncher;
    private final ActivityResultLauncher<Intent> workflowsLauncher;
    private final ActivityResultLauncher<Intent> expertLauncher;

    /** True from the start of an assistance connection until the session is over. */
    private boolean assistanceActive = false;
    /** True while the assistance activity is open. */
    private boolean assistanceActivityOpen = false;
    /** True between the permission request of a session and the start of its activity. */
    private boolean launchingAssistance = false;
    private boolean connecting = false;
    private boolean guestMode = false;
    /** Set once the company selection was passed; a foreground return then reconnects. */
    private boolean companySelectionSkipped = false;
    private boolean permissionRequestPending = false;
    private boolean permissionsRefreshPending = false;
    private boolean googleSignInInProgress = false;
    private boolean locationRequestActive = false;
    private boolean finishOnDisconnect = false;
    private boolean fetchingChatFile = false;
    private boolean rejoiningAssistance = false;
    private boolean savedAssistancePending = false;
    private boolean toolbarHighlighted = false;
    private boolean drawerHighlighted = false;
    private boolean restartRequested = false;
    private int lastOrientation2 = Configuration.ORIENTATION_UNDEFINED;

    /** A session waiting for the customer to be connected. */
    private Object pendingAssistance = null;
    /** The session the assistance screen saved, rejoined from the chat room. */
    private Object savedAssistance = null;
    private String ringingCustomer = null;
    private String unreadBadge = null;
    /** The e-mail entered before the sign-up form. */
    private String signUpEmail = null;
    /** The company and QR code of the last scanned company code (onError); entering that company's queue sends the code, until a company is selected again. */
    private com.dorvano.data.StringPair scannedQrCode = null;
    private Location lastLocation = null;

    public CustomerActivity() {
        super();
        final WeakReference<CustomerActivity> ref = new WeakReference<>(this);
        final ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        companyScannerLauncher = registerForActivityResult(contract, new WeakActivityBlock(ref, 1));
        identityScannerLauncher = registerForActivityResult(contract, new WeakActivityBlock(ref, 2));
        googleSignInLauncher = registerForActivityResult(contract, new WeakActivityBlock(ref, 3));
        workflowsLauncher = registerForActivityResult(contract, new WeakActivityBlock(ref, 4));
        expertLauncher = registerForActivityResult(contract, new WeakActivityBlock(ref, 5));
    }

    /* - STATIC STEPS - */

    /**
     * Stores the settings of the settings screen, then connects to the entered host when it is not
     * the stored one; the same host only returns to the settings screen.
     */
    public static void connectToServer(final CustomerActivity activity, final SettingsFragment settings, final String host,
                                       final Object environment, final boolean marketingEnabled,
                                       final boolean locationSharingEnabled, final boolean arCoreEnabled) {
        if (settings != null) {
            // The screen hands its privacy, ARCore and see-through options in that order (its second,
            // first and third); each is stored under the key the screen reads back, with the environment.
            StorageManager.checkCondition(new FlagCallback(marketingEnabled, 19));
            StorageManager.checkCondition(new FlagCallback(locationSharingEnabled, 14));
            StorageManager.checkCondition(new FlagCallback(arCoreEnabled, 20));
            StorageManager.checkCondition(new NotificationDispatcher(11, environment != null ? environment : ServerEnvironment.PRODUCTION));
        }
        String connectedHost = StorageManager.getString("settings.server_host");
        if (connectedHost == null) {
            connectedHost = "";
        }
        final int protoSep = connectedHost.indexOf("://");
        if (protoSep > -1) {
            connectedHost = connectedHost.substring(protoSep + 3);
        }
        if (settings != null && TextUtils.equals(host, connectedHost)) {
            activity.backStack.popUntil(settings, true);
            return;
        }
        if (settings != null) {
            settings.setIndicatorVisible(false);
        }
        AppLog.infoTagged(activity, String.format(Locale.US, "Connecting to server. [host = '%s']", host));
        // A new host means a new session, once it has answered: the switch has left the old host, so the
        // stored customer is dropped here and the start screen opens (CustomerUiAction 4). A refused host
        // keeps the session and is reported (CustomerCallback 5). Either way the indicator goes.
        CustomerCoreManager.getInstance().connectToHost(host, new Blocks.SimpleCompletion(() -> activity.runOnUiThread(
                () -> activity.resetSessionAndRun(() -> new CustomerUiAction(activity, 4).run())),
                new CustomerCallback(activity, 5), new ActivityActionBlock2(activity, 0, settings)));
    }

    /** The welcome screen tells that the customer is being connected. */
    public static void showConnectingMessage(final CustomerActivity activity, final Customer2 customer) {
        new ActivityDispatchRunnable(activity, 2, activity.getString(R.string.connection_in_progress)).run();
    }

    /**
     * The customer is signed in: the start screen is shown, then a session that waited for the
     * connection is joined.
     */
    public static void handleConnectionResult(final CustomerActivity activity, final Customer2 customer) {
        activity.connecting = false;
        activity.guestMode = customer != null && customer.guest;
        AppLog.infoTagged(activity, "Customer connected.");
        activity.runOnUiThread(new CustomerUiAction(activity, 2));
        if (activity.permissionsRefreshPending) {
            activity.permissionsRefreshPending = false;
            activity.runOnUiThread(new CustomerUiAction(activity, 24));
        }
        final Object assistance = activity.pendingAssistance;
        if (assistance != null) {
            activity.pendingAssistance = null;
            activity.requestAssistance(assistance);
        }
        // A queued invitation read before the connection (CallbackDispatcher 1) is dispatched now,
        // as the connected branch does at once.
        final Object saved = activity.savedAssistance;
        if (saved != null) {
            activity.savedAssistance = null;
            activity.runOnUiThread(new ActivityDispatchRunnable(activity, 6, saved));
        }
    }

    public static void handleCustomerConnectedDuringSignIn(final CustomerActivity activity, final Customer2 customer) {
        activity.companySelectionSkipped = false;
        handleConnectionResult(activity, customer);
    }

    public static void handleCustomerConnected(final CustomerActivity activity, final Customer2 customer) {
        activity.companySelectionSkipped = true;
        handleConnectionResult(activity, customer);
    }

    /**
     * A sign-up whose e-mail waits for its validation shows the validation screen over the e-mail
     * sign-in screen, which holds the new account: the validation's button goes back to it.
     */
    public static void showEmailValidationResult(final CustomerActivity activity, final Customer2 customer) {
        activity.connecting = false;
        final CustomerFragments fragments = activity.getFragments();
        final Fragment check = fragmentOf(fragments.identityEmailCheck);
        if (activity.backStack.containsFragment(check)) {
            activity.backStack.popUntil(check, true);
        }
        final com.dorvano.client.layout.fragments.customer.CustomerSignInEmailFragment signIn = fragments.identitySignInEmail.get();
        signIn.setAccount(customer);
        activity.showFragment(signIn);
        activity.backStack.push(fragmentOf(fragments.identityEmailValidation));
    }

    /**
     * Shows why the sign-in failed. A refused customer (denied, banned, busy or unknown) gets its
     * reason; any other failure the general one.
     */
    public static void handleLoginError(final CustomerActivity activity, final Customer2 customer, final Throwable error) {
        activity.connecting = false;
        UserStatus.setCustomerConnecting(false);
        int reason = R.string.network_connection_issues;
        // The server's reason sits under the sign-in steps' own errors: the first known code wins.
        for (Throwable cause = error; cause instanceof com.syvonia.jfkit.data.Error && reason == R.string.network_connection_issues; cause = cause.getCause()) {
            switch (ErrorCode.fromCode(((com.syvonia.jfkit.data.Error) cause).b())) {
                case ASSISTANCE_DENIED:
                    reason = R.string.error_acd_start_session_failure_reason_denied;
                    break;
                case CUSTOMER_BANNED:
                    reason = R.string.error_acd_start_session_failure_reason_user_banned;
                    break;
                case CUSTOMER_BUSY:
                    reason = R.string.error_acd_start_session_failure_reason_user_busy;
                    break;
                case INVALID_CUSTOMER:
                    reason = R.string.error_acd_start_session_failure_reason_no_user;
                    break;
                case WRONG_PASSWORD:
                    reason = R.string.error_login_operator_failure_reason_wrong_password;
                    break;
                default:
                    break;
            }
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.error_login_email_description);
        builder.setMessage(reason);
        builder.setPositiveButton(R.string.general_ok, null);
        builder.create().show();
        // A wrong password keeps the e-mail sign-in screen, for the right one.
        if (reason != R.string.error_login_operator_failure_reason_wrong_password) {
            activity.showStartScreen();
        }
    }

    public static void handleCustomerError(final CustomerActivity activity, final com.syvonia.jfkit.data.Error error, final Customer2 customer) {
        handleLoginError(activity, customer, error);
    }

    public static void onConnectionSuccess(final CustomerActivity activity) {
        activity.showStartScreen();
    }

    public static void resumeAfterConnectFailure(final CustomerActivity activity) {
        activity.connecting = false;
        UserStatus.setCustomerConnecting(false);
        UserStatus.setCustomerReconnecting(false);
        activity.showStartScreen();
    }

    /** Connects the stored customer again, or a new guest when there is none. */
    public static void resumeAfterConnect(final CustomerActivity activity) {
        final Customer2 customer = PersistenceHelper.getDefaultCustomer();
        if (customer != null) {
            activity.startConnection(customer);
        } else {
            activity.connectAsGuest();
        }
    }

    public static void resetAssistanceState(final CustomerActivity activity) {
        activity.assistanceActive = false;
        activity.assistanceActivityOpen = false;
        activity.launchingAssistance = false;
        activity.rejoiningAssistance = false;
    }

    public static void resetAndRefresh(final WeakReference activityRef) {
        final CustomerActivity activity = (CustomerActivity) activityRef.get();
        if (activity != null) {
            resetAssistanceState(activity);
            activity.runOnUiThread(new CustomerUiAction(activity, 14));
        }
    }

    public static boolean isCompanySelectionSkipped(final CustomerActivity activity) {
        return activity.companySelectionSkipped;
    }

    public static void markCompanySelectionSkipped(final CustomerActivity activity) {
        activity.companySelectionSkipped = true;
    }

    public static boolean isConnecting(final CustomerActivity activity) {
        return activity.connecting;
    }

    public static boolean isGoogleSignInInProgress(final CustomerActivity activity) {
        return activity.googleSignInInProgress;
    }

    public static boolean isLaunchingAssistance(final CustomerActivity activity) {
        return activity.launchingAssistance;
    }

    public static void clearLaunchingAssistance(final CustomerActivity activity) {
        activity.launchingAssistance = false;
    }

    public static boolean isPermissionRequestPending(final CustomerActivity activity) {
        return activity.permissionRequestPending;
    }

    public static void markPermissionsRefreshPending(final CustomerActivity activity) {
        activity.permissionsRefreshPending = true;
    }

    /** Ends the activity when the last session asked to finish once disconnected. */
    public static void finishIfRequested(final CustomerActivity activity) {
        if (activity.finishOnDisconnect) {
            activity.finishOnDisconnect = false;
            activity.finish();
        }
    }

    public static void setFinishOnDisconnect(final CustomerActivity activity, final boolean value) {
        activity.finishOnDisconnect = value;
    }

    public static void setSavedAssistancePending(final CustomerActivity activity) {
        activity.savedAssistancePending = true;
    }

    public static void setSavedAssistance(final CustomerActivity activity, final Object assistance) {
        activity.savedAssistance = assistance;
        activity.savedAssistancePending = false;
    }

    public static void setPendingAssistance(final CustomerActivity activity, final Object assistance) {
        activity.pendingAssistance = assistance;
    }

    /** Opens the assistance screen for the session; its permissions are asked first. */
    public static void launchAssistanceActivity(final CustomerActivity activity, final Object assistance) {
        final Intent intent = new Intent(activity, CustomerAssistanceActivity.class);
        if (assistance instanceof Parcelable) {
            intent.putExtra("com.dorvano.client.configuration", (Parcelable) assistance);
        }
        if (assistance instanceof ErrorInfo) {
            // The company's camera choice, which the call screen reads as the expert's app hands it on.
            intent.putExtra("com.dorvano.client.useBackCamera", ((ErrorInfo) assistance).useBackCamera);
        }
        new CustomerLaunchBlock(activity, intent, 0).b();
    }

    /** Asks the call permissions; once granted, ActionBlock 7 starts the assistance screen. */
    public static void launchAssistanceIntent(final Intent intent, final CustomerActivity activity) {
        activity.launchingAssistance = true;
        PermissionsHelper.requestAssistancePermissions(activity, new ActionBlock(activity, intent, 7));
    }

    public static void startAssistanceActivity(final Intent intent, final CustomerActivity activity) {
        activity.launchingAssistance = false;
        activity.assistanceActive = true;
        activity.assistanceActivityOpen = true;
        activity.startActivityForResult(intent, REQUEST_CODE_ASSISTANCE);
    }

    public static void showAssistanceEndedDialog(final CustomerActivity activity, final Object data) {
        resetAssistanceState(activity);
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.general_error);
        builder.setMessage(R.string.customer_assistance_ended);
        builder.setPositiveButton(R.string.general_ok, null);
        builder.create().show();
    }

    public static void launchIdentityScanner(final CustomerActivity activity) {
        activity.identityScannerLauncher.launch(new Intent(activity, CustomerIdentityScannerActivity.class));
    }

    public static void launchCompanyQrScanner(final CustomerActivity activity) {
        activity.companyScannerLauncher.launch(new Intent(activity, CompanyQRCodeScannerActivity.class));
    }

    public static void clearGoogleApiClient(final CustomerActivity activity) {
        activity.googleSignInInProgress = false;
    }

    /**
     * The end of Google's sign-in: a signed-in account's ID token signs the customer up
     * (registersocial, CallbackDispatcher 5), and the account is then connected (CustomerCallback
     * 0); a cancelled sign-in keeps the sign-in choice.
     */
    public static void handleGoogleSignInResult(final Object result, final CustomerActivity activity) {
        activity.runOnUiThread(new CustomerUiAction(activity, 21));
        final ActivityResult signIn = (ActivityResult) result;
        final GoogleSignInAccount account = GoogleSignIn.getSignedInAccount(signIn.getResultCode(), signIn.getData());
        if (account == null) {
            AppLog.infoTagged(activity, "Google sign-in cancelled.");
            activity.showSignInMode();
            return;
        }
        final Blocks.Completion completion = new Blocks.Completion<>(new CustomerCallback(activity, 0), new CustomerCallback(activity, 1));
        final CustomerNetworkManager client = (CustomerNetworkManager) CustomerCoreManager.getInstance().getClient();
        client.getExecutor().b(new com.dorvano.client.dependencies.webrtc.views.CallbackDispatcher(account.getIdToken(), activity.getLogTag(), false, completion, 5),
                error -> completion.b(error, true));
    }

    public static void onActivityResultOk(final Object result, final CustomerActivity activity) {
        activity.runOnUiThread(new CustomerUiAction(activity, 14));
    }

    public static void onRestartRequested(final CustomerActivity activity) {
        activity.restartRequested = true;
    }

    /** Opens the workflows screen of the current company. */
    public static void launchWorkflows(final CustomerActivity activity, final Object parameters, final Object workflows) {
        final Intent intent = new Intent(activity, WorkflowsActivity.class);
        if (parameters instanceof WorkflowsParameters) {
            // WorkflowsActivity reads this extra back as the parameters' JSON.
            try {
                intent.putExtra("parameters", ((WorkflowsParameters) parameters).toJson().toString());
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        activity.workflowsLauncher.launch(intent);
    }

    public static void startLocationRequest(final CustomerActivity activity) {
        activity.locationRequestActive = true;
        activity.runOnUiThread(new CustomerUiAction(activity, 1));
    }

    public static void clearLocationRequest(final CustomerActivity activity) {
        activity.locationRequestActive = false;
    }

    /** A refused location permission ends the request through the event block (case 0). */
    public static void onLocationPermissionResult(final CustomerActivity activity, final Blocks.Block eventBlock, final boolean granted) {
        if (!granted) {
            eventBlock.b();
            new CustomerActivityEventBlock(activity, 2).b();
        }
    }

    public static void onLocationUpdateComplete(final CustomerActivity activity, final Blocks.BlockWithBoolean busyBlock, final boolean succeeded) {
        busyBlock.e(false);
        new CustomerActivityEventBlock(activity, 2).b();
    }

    public static void onQueueJoined(final CustomerActivity activity, final Object ticket, final Object info) {
        AppLog.infoTagged(activity, "Queue joined.");
        // The waiting screen shows the company and the group or expert that was entered.
        final QueueOwner owner = (QueueOwner) ticket;
        final com.dorvano.client.layout.fragments.customer.CustomerAssistanceQueueFragment waiting = activity.getFragments().aboutFragment.get();
        waiting.setActivity(activity);
        waiting.setQueueState(owner.company);
        waiting.setQueueEntry(owner.queueGroup);
        waiting.setAgentInfo(owner.queueExpert);
        activity.showFragment(waiting);
    }

    public static void onQueueExited(final CustomerActivity activity) {
        AppLog.infoTagged(activity, "Queue exited.");
        activity.showCustomerHome();
    }

    public static void handleQueueJoinFailure(final WeakReference activityRef, final QueueOwner owner, final Throwable error) {
        final CustomerActivity activity = (CustomerActivity) activityRef.get();
        if (activity != null) {
            AppLog.errorTagged(owner, "Failed to enter queue. [error = '" + error + "']");
            activity.runOnUiThread(() -> new AlertDialog.Builder(activity).setTitle(R.string.error_acd_start_session_description)
                    .setPositiveButton(R.string.general_ok, null).show());
        }
    }

    /**
     * Calls the number when the call permission is granted, else opens the dialer (TaggedBlock), then ends the activity: a return
     * to the app starts it on the home, not on the queue screen whose next fetch would call again. A failure's error shows once
     * the user is back (DialogManager holds a dialog back from a finishing activity).
     */
    public static void callPhoneAndFinish(final CustomerActivity activity, final String phoneNumber) {
        new TaggedBlock(7, phoneNumber).e(activity.checkSelfPermission("android.permission.CALL_PHONE") == android.content.pm.PackageManager.PERMISSION_GRANTED);
        activity.finish();
    }

    public static String formatExpertLabel(final String name, final String fallback) {
        return TextUtils.isEmpty(name) ? fallback : name;
    }

    /**
     * An intent from a ringing notification: the call is answered by joining its session. An
     * expert's call, answered through VoIPService (its call data) or from the ringing
     * notification, selects the expert's company and enters its queue for that expert.
     */
    public static void handleRingingNotification(final Intent intent, final CustomerActivity activity) {
        final Object call = RingingNotifications.getIncomingCustomerCall(intent, activity);
        if (call != null) {
            RingingNotifications.cancelIncomingCall(activity);
            activity.requestAssistance(call);
        }
        IncomingExpertCallData expertCall = VoIPService.getCallData(intent);
        if (expertCall == null) {
            expertCall = RingingNotifications.getIncomingExpertCall(intent, activity);
        }
        if (expertCall != null) {
            AppLog.infoTagged(activity, "Expert call answered.");
            selectCompany(activity, expertCall.companyCode, expertCall.companyName);
            final com.dorvano.data.AssistanceQueueExpertData expert = new com.dorvano.data.AssistanceQueueExpertData(
                    expertCall.expertEmail, expertCall.getExpertFullName(), "", com.dorvano.data.PresenceStatus.ONLINE);
            activity.requestAssistance(new QueueOwner(PersistenceHelper.getDefaultCompany(), expert, expertCall.companyCode));
        }
    }

    /**
     * Stores the company as the default one (null clears it), then fetches its skin. A company
     * already stored under that code (one picked from a list is stored whole) keeps its flags.
     */
    public static void selectCompany(final CustomerActivity activity, final String companyCode, final String companyName) {
        AppLog.infoTagged(activity, String.format(Locale.US, "Company selected. [code = '%s'; name = '%s']", companyCode, companyName));
        activity.scannedQrCode = null;
        Company company = null;
        if (companyCode != null) {
            company = PersistenceHelper.getDefaultCompany();
            if (company == null || !companyCode.equals(company.code)) {
                company = new Company(companyCode);
            }
            company.name = companyName;
        }
        PersistenceHelper.saveDefaultCompany(company);
        activity.fetchConfiguration(companyCode, true, null);
    }

    public static void routeToCompanyCustomer(final Company company, final String channelInfo, final Object message, final CustomerActivity activity) {
        activity.runOnUiThread(() -> new CustomerActivityBlock(0, new WeakReference<>(activity), company, channelInfo).b());
    }

    /* - PROPERTIES - */

    public final CustomerFragments getFragments() {
        return lazyFragments.a(this);
    }

    /** The fragment of a registry slot, built on first use. */
    private static Fragment fragmentOf(final Optional<?> slot) {
        return (Fragment) slot.get();
    }

    public final DeepLinkObserver getDeepLinkObserver() {
        if (deepLinkObserver == null) {
            deepLinkObserver = new DeepLinkObserver(this);
        }
        return deepLinkObserver;
    }

    public final boolean isAssistanceActive() {
        return assistanceActive;
    }

    public final void setAssistanceActive(final boolean value) {
        assistanceActive = value;
    }

    public final boolean isAssistanceActivityOpen() {
        return assistanceActivityOpen;
    }

    public final boolean isGuestMode() {
        return guestMode;
    }

    public final void setFetchingChatFile(final boolean value) {
        fetchingChatFile = value;
        setProgressHidden(!value);
    }

    public final void setRejoiningAssistance(final boolean value) {
        rejoiningAssistance = value;
    }

    public final void setToolbarHighlighted(final boolean value) {
        toolbarHighlighted = value;
        refreshToolbar();
    }

    public final void setDrawerHighlighted(final boolean value) {
        drawerHighlighted = value;
        refreshToolbar();
    }

    public final void setUnreadBadge(final String badge) {
        unreadBadge = badge;
        updateDrawerItems();
    }

    public final void saveRingingCustomer(final String label) {
        ringingCustomer = label;
    }

    /** Keeps the customer whose sign-up is pending, and shows where it stands. */
    public final void saveCustomerSession(final Customer2 customer) {
        PersistenceHelper.notifyDefaultCustomer(customer);
        runOnUiThread(new CustomerActivityRunnable(this, customer, 7));
    }

    /* - CONNECTION - */

    /**
     * Signs the customer in. The result comes back to CustomerCallback 4 (signed in) or 3
     * (failed).
     */
    public final void startConnection(final Customer2 customer) {
        AppLog.infoTagged(this, "Connecting the customer.");
        connecting = true;
        UserStatus.setCustomerConnecting(true);
        runOnUiThread(new CustomerActivityRunnable(this, customer, 0));
        final Blocks.Completion completion = new Blocks.Completion<>(new CustomerCallback(this, 4), new CustomerCallback(this, 3));
        final CustomerCoreManager manager = CustomerCoreManager.getInstance();
        // The sign-in goes over the customer socket: the stored server is connected first (a new
        // host replaces the network manager, so the client is read once connected). The
        // signed-in customer becomes the manager's (SignInSuccessBlock 0), which lets its requests go.
        final Blocks.Completion signedIn = new Blocks.Completion<>(
                new com.dorvano.core.managers.SignInSuccessBlock(manager.getLogTag(), manager.getExecutor(), completion, 0), new CustomerCallback(this, 3));
        // A member (signed up with e-mail or Google) signs in with the account's e-mail and password.
        manager.connectToServer(new Blocks.SimpleCompletion(() -> {
            if (customer.guest) {
                ((CustomerNetworkManager) manager.getClient()).loginGuest(customer, false, signedIn);
            } else {
                signInMember(customer.username, customer.password, new CustomerCallback(this, 3));
            }
        }, new CustomerCallback(this, 3)));
    }

    /** Connects a new guest. */
    public final void connectAsGuest() {
        final Customer2 guest = new Customer2();
        guest.guest = true;
        startConnection(guest);
    }

    public final void connectWithSession(final Customer2 customer) {
        startConnection(customer);
    }

    /**
     * The connection failed: the start screen is shown again, with an alert that offers to try
     * again (ActionClickListener 0) with the same customer, else the stored one, else a new guest.
     */
    public final void handleConnectionFailure(final Throwable error, final Customer2 customer) {
        AppLog.errorTagged(this, "Failed to connect. [error = '" + error + "']");
        connecting = false;
        UserStatus.setCustomerConnecting(false);
        UserStatus.setCustomerConnected(false);
        if (finishOnDisconnect) {
            new CustomerActivityEventBlock(this, 5).b();
            return;
        }
        Customer2 retry = customer != null ? customer : PersistenceHelper.getDefaultCustomer();
        if (retry == null) {
            retry = new Customer2();
            retry.guest = true;
        }
        final Customer2 retryCustomer = retry;
        runOnUiThread(() -> {
            showStartScreen();
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.general_error);
            builder.setMessage(R.string.network_connection_issues);
            builder.setPositiveButton(R.string.general_retry, new ActionClickListener(this, retryCustomer, 0));
            builder.setNegativeButton(R.string.general_cancel, null);
            builder.create().show();
        });
    }

    /** Disconnects the customer; CustomerCallback 14 then shows the start screen. */
    public final void clearSessionState() {
        UserStatus.setCustomerConnected(false);
        CustomerCoreManager.getInstance().requestUpdate(true, false, new Blocks.SimpleCompletion(new CustomerCallback(this, 14)));
    }

    public final void resetSessionAndRun(final Blocks.Block block) {
        UserStatus.setCustomerConnected(false);
        PersistenceHelper.notifyDefaultCustomer(null);
        block.b();
    }

    public final void deleteCustomer(final Customer2 customer, final Runnable runsAfter) {
        final String code = customer != null ? customer.code : null;
        PersistenceHelper.notifyDefaultCustomer(null);
        new CustomerCompletionBlock(this, code, 0).b();
        if (runsAfter != null) {
            runsAfter.run();
        }
    }

    /**
     * Fetches the skin of the company (the default one without a code; none removes it) while the
     * top bar is highlighted. Once installed, the screens take it and the block runs
     * (CustomerActivityBlock 1, ErrorDialogTask 4), no earlier than the interval's end; a failed
     * fetch runs the block at once.
     */
    public final void fetchConfiguration(final String companyCode, final boolean fresh, final Blocks.Block block) {
        final String code = companyCode != null ? companyCode : PersistenceHelper.getDefaultCompanyCode();
        AppLog.infoTagged(this, String.format(Locale.US, "Fetching the company configuration. [code = '%s'; fresh = '%s']", code, fresh));
        runOnUiThread(new CustomerUiAction(this, 13));
        final com.syvonia.jfkit.utilities.TimeInterval interval = new com.syvonia.jfkit.utilities.TimeInterval();
        AppSkin.fetchSkin(new Blocks.Completion<>(installed -> new CustomerActivityBlock(1, this, interval, block).b(), error -> {
            AppLog.warnTagged(this, "Failed to fetch the company skin. [error = '" + error + "']");
            runOnUiThread(new CustomerUiAction(this, 22));
            if (block != null) {
                block.b();
            }
        }), code);
    }

    /* - SCREENS - */

    /**
     * The first screen after the welcome one: the customer home once the customer is connected,
     * otherwise the sign-in choice.
     */
    public final void showStartScreen() {
        if (UserStatus.isCustomerConnected()) {
            showCustomerHome();
        } else {
            showSignInMode();
        }
    }

    /** On the UI thread: the web home's page reaches it from a thread of the web view. */
    public final void showCustomerHome() {
        runOnUiThread(() -> backStack.setStack(new Fragment[]{fragmentOf(getFragments().getHomeFragment())}));
        runOnUiThread(new CustomerUiAction(this, 24));
    }

    public final void showSignInMode() {
        backStack.setStack(new Fragment[]{fragmentOf(getFragments().identitySignInMode)});
    }

    public final void showCompanyMenu(final boolean mandatory) {
        final Fragment fragment = fragmentOf(getFragments().chatFragment);
        if (mandatory) {
            backStack.setStack(new Fragment[]{fragment});
        } else {
            showFragment(fragment);
        }
    }

    /** A fragment already on top stays as it is (the queue screen shows itself on each fetch of a number's lists). */
    public final void showFragment(final Fragment fragment) {
        if (backStack.getTop() == fragment) {
            return;
        }
        if (!backStack.containsFragment(fragment)) {
            backStack.push(fragment);
        }
        backStack.reattachTop();
    }

    /**
     * The queue screen's close button: the customer leaves the company's queue (acdexitqueue), then
     * the home shows (CustomerActivityEventBlock 4).
     */
    public final void selectCustomerFragment(final Fragment fragment) {
        final Executor executor = CustomerCoreManager.getInstance().getExecutor();
        final Blocks.FailureBlock failure = error -> AppLog.errorTagged(this, "Failed to exit queue. [error = '" + error + "']");
        executor.b(manager -> CustomerCoreManager.exitCompanyQueue(new ClientTaskBlock(3, new CustomerActivityEventBlock(this, 4)),
                executor, failure, (CustomerCoreManager) manager), failure);
    }

    public final void refreshCustomerFragment() {
        backStack.reattachTop();
    }

    public final void showLocation(final Location location, final String error) {
        lastLocation = location;
        new CustomerActivityEventBlock(this, 2).b();
        if (error != null) {
            AppLog.warnTagged(this, "Location not available. [reason = '" + error + "']");
        }
    }

    public final void showMessage(final String message, final Object target) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public final void runDelayed(final int messageId) {
        postDelayed(() -> Toast.makeText(this, messageId, Toast.LENGTH_LONG).show(), 0L);
    }

    /**
     * Asks the PIN of a protected queue (a masked field, ChatInputStyler 1). OK hands the field to
     * ActivityBlock, which checks the PIN (validatequeuepin) and enters the owner's queue; a refused PIN
     * shows the PIN error (QueuePinFailureBlock), whose retry asks again.
     */
    public final void showPinDialog(final QueueOwner owner) {
        DialogManager.enqueueInputDialog(getString(R.string.customer_queue_pin_title), owner.company.queuePinDialogText,
                java.util.Collections.singletonList(new ChatInputStyler(1)),
                new LabeledTextBlock(getString(R.string.general_ok), new ActivityBlock(4, new WeakReference<>(this), owner.company, owner)),
                new LabeledTextBlock(getString(R.string.general_cancel), null));
    }

    /**
     * Enters the owner's queue (acdenterqueue) through the manager, which keeps the queue for its
     * exit; the result goes to QueueJoinCallback.
     */
    public final void enterQueue(final QueueOwner owner, final String qrCode) {
        final String companyCode = owner.company != null ? owner.company.code : null;
        final String groupId = owner.queueGroup != null ? owner.queueGroup.groupId : null;
        final String expertEmail = owner.queueExpert != null ? owner.queueExpert.expertId : null;
        final QueueJoinCallback callback = new QueueJoinCallback(new WeakReference<>(this), owner);
        final Blocks.Completion completion = new Blocks.Completion<>(callback, callback);
        final String scanned = scannedQrCode != null && scannedQrCode.first.equals(companyCode) ? scannedQrCode.second : null;
        CustomerCoreManager.getInstance().runCompanyTask(new CustomerFilter(companyCode, groupId, expertEmail, null), qrCode != null ? qrCode : scanned, completion);
    }

    /** Asks the call permission, then calls (CustomerCompletionBlock 1). */
    public final void requestCallPermission(final String phoneNumber) {
        permissionRequestPending = true;
        PermissionsHelper.requestPermission(this, "android.permission.CALL_PHONE", granted -> {
            permissionRequestPending = false;
            new CustomerCompletionBlock(this, phoneNumber, 1).b();
        });
    }

    public final void requestLocationPermission(final Blocks.BlockWithBoolean block) {
        PermissionsHelper.requestPermission(this, "android.permission.ACCESS_FINE_LOCATION", block);
    }

    /** Asks the camera permission of the workflows, then opens the workflow (WorkflowSuccessBlock 0). */
    public final void requestWorkflowPermissions(final String number, final String id, final String name) {
        PermissionsHelper.requestPermission(this, "android.permission.CAMERA", granted -> {
            if (granted) {
                new WorkflowSuccessBlock(this, id, 0).a_4(number);
            }
        });
    }

    /**
     * The ThirdEye glasses' own voice commands are off during a session. Other devices have none,
     * so only the next step runs.
     */
    public final void toggleThirdEyeVoice(final boolean enabled, final Blocks.Block then) {
        then.b();
    }

    /* - ASSISTANCE, EXPERTS, WORKFLOWS - */

    /**
     * Enters the queue of a pending assistance (an invitation's or an answered expert call's) now
     * when connected and this screen's connection has answered, else once it has; the expert then starts the session.
     */
    public final void requestAssistance(final Object assistance) {
        if (UserStatus.isCustomerConnected() && !connecting) {
            pendingAssistance = null;
            if (assistance instanceof QueueOwner) {
                enterQueue((QueueOwner) assistance, null);
            } else {
                launchAssistanceActivity(this, assistance);
            }
        } else {
            pendingAssistance = assistance;
        }
    }

    /** Opens the expert side: the expert sign-in screen. */
    public final void launchExpertAssistance(final Uri uri, final boolean immediately) {
        final Intent intent = new Intent(this, ExpertSignInActivity.class);
        if (uri != null) {
            intent.setData(uri);
        }
        expertLauncher.launch(intent);
    }

    /**
     * Opens the workflows screen with a workflows JWT token fetched for the default company; the
     * camera permission is asked first, and its results go to ActionBlock kind 5, which launches.
     */
    public final void openWorkflows(final String workflowId, final String executionId) {
        CustomerCoreManager.getInstance().requestWorkflowsToken(new Blocks.Completion<String>(token -> {
            final Company company = PersistenceHelper.getDefaultCompany();
            final WorkflowsParameters parameters = new WorkflowsParameters(
                    ApiEndpoints.buildUrl(ServerConnectionManager.getServerUri(), ApiEndpoints.WORKFLOW_CHANNEL_PREFIX),
                    Locale.getDefault().getLanguage(), token, workflowId, executionId,
                    new ThemeParameters(company != null ? company.primaryColor : null, company != null ? company.secondaryColor : null));
            runOnUiThread(() -> PermissionsHelper.requestPermissions(this,
                    java.util.Collections.singleton(android.Manifest.permission.CAMERA), new ActionBlock(this, parameters, 5)));
        }, error -> {
            AppLog.errorTagged(this, "Failed to fetch workflows JWT token.");
            runDelayed(R.string.chat_message_error_workflow_start_failed);
        }));
    }

    public final void openChannel(final String name, final String screenName) {
        AppLog.infoTagged(this, String.format(Locale.US, "Opening channel. [name = '%s'; screen = '%s']", name, screenName));
        showCustomerHome();
    }

    /** A tapped or opened chat picture shows on the registry's picture screen, as the expert's onMessageReady does. */
    public final void handleMessage(final Object data) {
        if (data instanceof ChatRoomMessage) {
            final ImageViewerFragment viewer = getFragments().imageViewer.get();
            viewer.setPicture((ChatRoomMessage) data);
            showFragment(viewer);
            return;
        }
        runOnUiThread(new CustomerUiAction(this, 24));
    }

    /** Reads a launch intent: a ringing call, then the deep links. */
    public final void handleLaunchIntent(final Intent intent) {
        if (intent == null) {
            return;
        }
        handleRingingNotification(intent, this);
        BranchDeepLinks.checkActivityIntent(this, false);
        processDeepLinks(intent);
    }

    /**
     * Takes the invitation of a deep link, one step after the other on the app links queue: the
     * link is read from the intent's app link, from Branch and, on the first launch only, from the
     * Play Store install referrer; then turned into an invitation, whose company becomes the default
     * one, whose identity becomes the default customer, and whose company configuration is fetched;
     * a queued invitation (start=queue, or the parameters of an expert's invitation) then asks for assistance.
     * A step with nothing to do finishes at once, so the later ones find their hooks empty.
     */
    public final void processDeepLinks(final Intent intent) {
        final DeepLinkObserver observer = getDeepLinkObserver();
        final Hook deepLinkHook = new Hook();
        final Hook invitationHook = new Hook();
        final Hook freshHook = new Hook();
        final List<Operation> operations = new ArrayList<>();

        operations.add(new BlockOperation(new com.dorvano.assistance.speech.ActionBlock(deepLinkHook, 5, intent)));
        operations.add(new BlockOperation(new com.dorvano.assistance.speech.ActionBlock(deepLinkHook, 6, new MultiActionBlock(17))));
        if (!StorageManager.getBoolean("install_referrer_data_fetched", false)) {
            operations.add(asyncStep(new Hook(), hook -> new DeepLinkFetchBlock(deepLinkHook, hook, 1)));
        }
        operations.add(asyncStep(new Hook(), hook -> new DeepLinkTask(deepLinkHook, hook, invitationHook, observer, 1)));
        operations.add(asyncStep(new Hook(), hook -> new DeepLinkTask(invitationHook, freshHook, hook, observer, 2)));
        operations.add(asyncStep(new Hook(), hook -> new SwitchedBlock(8, invitationHook, hook, observer)));
        operations.add(asyncStep(new Hook(), hook -> new DeepLinkTask(invitationHook, hook, freshHook, observer, 0)));
        operations.add(new BlockOperation(new com.dorvano.assistance.speech.ActionBlock(invitationHook, 7, observer)));

        DEEP_LINKS_QUEUE.f(operations, false);
    }

    /** An asynchronous step whose block finishes the operation through the hook holding it. */
    private static Operation asyncStep(final Hook operationHook, final java.util.function.Function<Hook, Blocks.Block> step) {
        final AsynchronousBlockOperation operation = new AsynchronousBlockOperation(step.apply(operationHook));
        operationHook.b(operation);
        return operation;
    }

    /** A company whose queue needs a PIN has it asked first (the PIN dialog enters the queue). */
    public final void onGroupSelected(final Fragment fragment, final Company company, final Object group, final String companyCode) {
        if (company.queuePinNeeded) {
            showPinDialog(new QueueOwner(company, (com.dorvano.data.AssistanceQueueGroupData) group, null, companyCode, null));
            return;
        }
        enterQueue(new QueueOwner(company, (com.dorvano.data.AssistanceQueueGroupData) group, null, companyCode, null), null);
    }

    public final void onExpertSelected(final Fragment fragment, final Company company, final Object expert, final String companyCode) {
        if (company.queuePinNeeded) {
            showPinDialog(new QueueOwner(company, (com.dorvano.data.AssistanceQueueExpertData) expert, companyCode));
            return;
        }
        enterQueue(new QueueOwner(company, (com.dorvano.data.AssistanceQueueExpertData) expert, companyCode), null);
    }

    public final void selectCompanyExpert(final Fragment fragment, final Company company, final String companyCode) {
        if (company.queuePinNeeded) {
            showPinDialog(new QueueOwner(company, companyCode));
            return;
        }
        enterQueue(new QueueOwner(company, companyCode), null);
    }

    /* - LAYOUT CALLBACKS - */

    /** Signs a member in with e-mail and password (the e-mail sign-in screen). */
    @Override
    public final void onNotify(final String email, final String password) {
        connecting = true;
        UserStatus.setCustomerConnecting(true);
        // A refused sign-in shows the server's reason (ErrorDialogTask kind 3), not a connection failure.
        signInMember(email, password, error -> runOnUiThread(
                new ErrorDialogTask(this, errors.ErrorFactory.create(ErrorCode.SIGN_IN_FAILED, "Failed to sign in.", error), null)));
    }

    /** Signs a member in (connectuser); the result comes back to CustomerCallback 4, a failure to the given block. */
    private void signInMember(final String email, final String password, final Blocks.FailureBlock refused) {
        final Blocks.Completion completion = new Blocks.Completion<>(new CustomerCallback(this, 4), refused);
        final CustomerCoreManager manager = CustomerCoreManager.getInstance();
        final CustomerNetworkManager client = (CustomerNetworkManager) manager.getClient();
        // The SignInResult keeps its flags and hands on its customer (ChatChannelCompletion 2), who
        // becomes the manager's (SignInSuccessBlock 0) as a guest does in startConnection.
        final Blocks.Completion signedIn = new Blocks.Completion<>(
                new com.dorvano.core.managers.SignInSuccessBlock(manager.getLogTag(), manager.getExecutor(), completion, 0), refused);
        final Blocks.Completion member = new Blocks.Completion<>(
                new com.dorvano.core.managers.ChatChannelCompletion(2, signedIn), refused);
        client.getExecutor().b(new SendBlock(email, password, getLogTag(), member, 0), error -> completion.b(error, true));
    }

    /** The e-mail of a sign-up was entered: the sign-up form follows. */
    @Override
    public final void onMessage(final String email) {
        signUpEmail = email;
        showFragment(fragmentOf(getFragments().identitySignUp));
    }

    /**
     * Signs a member up; the pending customer comes back to CustomerCallback 2, which shows the
     * e-mail validation screen. SignUpBlock sends its slots as username, password, first name.
     */
    @Override
    public final void onAlert(final String name, final String password) {
        // The refusal comes to CustomerCallback 9 under the activity's own error, as a sign-in's does (onNotify).
        final Blocks.FailureBlock refused = new CustomerCallback(this, 9);
        final Blocks.Completion completion = new Blocks.Completion<>(new CustomerCallback(this, 2),
                (Blocks.FailureBlock) error -> refused.i(errors.ErrorFactory.create(ErrorCode.SIGN_UP_FAILED, "Failed to sign up.", error)));
        final CustomerNetworkManager client = (CustomerNetworkManager) CustomerCoreManager.getInstance().getClient();
        client.getExecutor().b(new app.auth.SignUpBlock(signUpEmail, password, name, "", false, getLogTag(), completion), error -> completion.b(error, true));
    }

    /** The password recovery choice of the e-mail sign-in screen. */
    @Override
    public final void onDetach() {
        showFragment(fragmentOf(getFragments().identityPasswordRecovery));
    }

    /**
     * The e-mail choice of the sign-in screen: as Google's choice signs up (registersocial), it
     * starts the sign-up by e-mail with the e-mail check; the e-mail sign-in screen follows the
     * sign-up, filled with the new account (showEmailValidationResult).
     */
    @Override
    public final void onCancel() {
        showFragment(fragmentOf(getFragments().identityEmailCheck));
    }

    /**
     * The Google choice of the sign-in screen: Google's sign-in screen opens (its result comes back
     * to handleGoogleSignInResult); a client that cannot reach the service ends the attempt
     * (ConnectionFailedListener, CustomerUiAction 21).
     */
    @Override
    public final void onOpen() {
        googleSignInInProgress = true;
        googleSignInLauncher.launch(GoogleSignIn.getSignInIntent(this, new ConnectionFailedListener(new WeakReference<>(this))));
    }

    /** The validated e-mail: the customer is connected again. */
    @Override
    public final void onHide() {
        resumeAfterConnect(this);
    }

    /** The chat button of the home screen. */
    @Override
    public final void onShow() {
        showFragment(fragmentOf(getFragments().callFragment));
    }

    /** The company button of the home screen. */
    @Override
    public final void onResumed() {
        showCompanyMenu(false);
    }

    /**
     * Without a message, the support queues of the default company (the queue button of the home
     * screen, or a company just selected). A message is the QR code of a scanned company, which
     * CompanyInfoCallback has just stored as the default one: it is selected as a picked company is
     * (its skin), its queues follow, and entering them sends the code.
     */
    @Override
    public final void onError(final String message) {
        if (message != null) {
            final Company scanned = PersistenceHelper.getDefaultCompany();
            new CompanySelectBlock(1, scanned.code, scanned.name).a_4(this);
            scannedQrCode = new com.dorvano.data.StringPair(scanned.code, message);
            return;
        }
        final CustomerQueueSelectionFragment fragment = (CustomerQueueSelectionFragment) getFragments().acceptFragment.get();
        fragment.setCompanyCode(PersistenceHelper.getDefaultCompanyCode());
        // The queue lists are fetched for the session's company (the default one, when chosen).
        final Company company = PersistenceHelper.getDefaultCompany();
        if (company != null) {
            fragment.setCustomerSession(company);
        }
        // On the UI thread, as the web home's page reaches it from a thread of the web view.
        runOnUiThread(() -> showFragment(fragment));
    }

    /** The account row of the home screen: the customer identities. */
    @Override
    public final void onClose() {
        showFragment(fragmentOf(getFragments().identityLocation));
    }

    /** The welcome screen connects the customer when nothing else does; the home refreshes the drawer. */
    @Override
    public final void onRefresh() {
        if (!connecting && !UserStatus.isCustomerConnected()) {
            resumeAfterConnect(this);
        }
        // The home's pending items (the company's workflows) show in the drawer.
        runOnUiThread(new CustomerUiAction(this, 24));
    }

    @Override
    public final void onEvent(final ChatMessage message) {
        handleMessage(message);
    }

    @Override
    public final void onSelected(final Company company) {
        // The picked company is stored whole, with the flags of its reply (chat, queue, PIN).
        if (company != null) {
            PersistenceHelper.saveDefaultCompany(company);
        }
        new CompanySelectBlock(0, company != null ? company.code : null, company != null ? company.name : null).a_4(this);
    }

    @Override
    public final void onResult(final ErrorInfo2 errorInfo) {
        refreshCustomerFragment();
    }

    @Override
    public final void onDismiss() {
        simulateBackPress(false);
    }

    /** Wires each customer fragment to its host when the registry creates it. */
    @Override
    public final void onCreated(final IndicatorFragment fragment) {
        final Object created = fragment;
        if (created instanceof SettingsFragment) {
            ((SettingsFragment) created).setListener(settingsListener);
        } else if (created instanceof AgreementFragment) {
            ((AgreementFragment) created).setListener(this);
        } else if (created instanceof CustomerQueueSelectionFragment) {
            ((CustomerQueueSelectionFragment) created).attachHost(this);
        } else if (created instanceof CustomerIdentitySelectionFragment) {
            ((CustomerIdentitySelectionFragment) created).setHost(identityHost);
        } else if (created instanceof CustomerWebHomeFragment) {
            ((CustomerWebHomeFragment) created).setHost(lazyWebHomeHost.a(this));
        } else if (created instanceof CustomerChatRoomFragment) {
            ((CustomerChatRoomFragment) created).setHost(lazyContentListener.a(this));
        }
    }

    /* - ASSISTANCE START - */

    /** An expert asks to start an assistance: the company's privacy agreement is shown first (TaskRunner 4). */
    @Override
    public final void onConnectResult(final ServerConnectionManager manager, final CompanyAgreement agreement,
                                      final ResultHandlerBlock handlerBlock, final ServerHostBlock2 hostBlock) {
        runOnUiThread(new TaskRunner(this, agreement, handlerBlock, hostBlock, 4));
    }

    @Override
    public final void onStatusChanged(final ServerConnectionManager manager, final BlockDispatcher connectionState) {
        PermissionsHelper.requestAssistancePermissions(this, connectionState);
    }

    @Override
    public final void onDisconnected(final ServerConnectionManager manager) {
        AppLog.infoTagged(this, "Disconnected from the service.");
    }

    /** The assistance started: its screen opens (ActivityDispatchRunnable 5). */
    @Override
    public final void onErrorReceived(final ServerConnectionManager manager, final ErrorInfo error) {
        runOnUiThread(new ActivityDispatchRunnable(this, 5, error));
    }

    /** Accepting hands the agreement to its block (ActivityBlock 7); refusing runs the pending block, which denies. */
    @Override
    public final void onAgreeClicked(final AgreementFragment fragment) {
        final CompanyAgreementFragment company = getFragments().agreementFragment.a();
        if (fragment != company) {
            return;
        }
        final Blocks.SuccessBlock<CompanyAgreement> block = company.companyBlock;
        if (block != null) {
            block.a_4(Utilities.b(CompanyAgreement.class, company.getSelection()));
        }
        backStack.popTop();
    }

    @Override
    public final void onDisagreeClicked(final AgreementFragment fragment) {
        final CompanyAgreementFragment company = getFragments().agreementFragment.a();
        if (fragment != company) {
            return;
        }
        final Blocks.Block block = company.pendingBlock;
        if (block != null) {
            block.b();
        }
        backStack.popTop();
    }

    @Override
    public final void onTextEntered(final AgreementFragment fragment, final String url) {
        backStack.push(WebViewFragment.newInstance(new UrlContent(url.contains("://") ? url : "http://" + url), true, 0));
    }

    /* - DRAWER - */

    /** A drawer entry whose action runs on this activity while it lives (ActivityRunnable 0). */
    public final MenuEntry createDrawerItem(final String name, final String description, final ActivityConsumer consumer) {
        final WeakReference<CustomerActivity> ref = new WeakReference<>(this);
        return new MenuEntry(name, description, new ActivityActionBlock2(ref, 3, new ActivityRunnable(ref, consumer, 0)));
    }

    /**
     * The customer's screens: company, its QR scanner, the workflows (when the company has some and
     * the device runs them), the identity sharing and scanner, and the expert side.
     */
    @Override
    public final MenuSection getDrawerHeader() {
        if (DeviceModel.isFocusable) {
            return null;
        }
        final LayoutResources resources = LayoutResources.getInstance();
        final HeaderData header = new HeaderData(resources.getActyLogo(this, false), resources.getTopBarColor(this, false));
        final ArrayList<MenuEntry> items = new ArrayList<>();
        items.add(createDrawerItem(getString(R.string.home_button_company), getString(R.string.home_button_company), new ActivityActionConsumer(1)));
        items.add(createDrawerItem(getString(R.string.customer_menu_company_qr_code), getString(R.string.customer_menu_company_qr_code), new ActivityActionConsumer(0)));
        if (CustomerCoreManager.getInstance().getWorkflowsCount() > 0 && (!DeviceModel.isKnownDevice || DeviceModel.hasWorkflowsReady)) {
            items.add(createDrawerItem(getString(R.string.customer_menu_workflows), getString(R.string.customer_menu_workflows),
                    activity -> new ActivityActionBlock(16).a_4(activity)));
        }
        items.add(createDrawerItem(getString(R.string.customer_menu_identity_sharing), getString(R.string.customer_menu_identity_sharing), new ActivityActionConsumer(4)));
        items.add(createDrawerItem(getString(R.string.customer_menu_identity_scanner), getString(R.string.customer_menu_identity_scanner), new ActivityActionConsumer(5)));
        items.add(createDrawerItem(getString(R.string.customer_menu_expert), getString(R.string.customer_menu_expert), new ActivityActionConsumer(2)));
        return new MenuSection(header, items);
    }

    /** Settings, the help and about pages, privacy, terms, and a fresh company configuration. */
    @Override
    public final MenuSection getDrawerFooter() {
        if (DeviceModel.isFocusable) {
            return null;
        }
        final HeaderData header = new HeaderData(null, ResourceCache.getColor(this, R.color.drawer_background));
        final ArrayList<MenuEntry> items = new ArrayList<>();
        items.add(createDrawerItem(getString(R.string.menu_button_options), getString(R.string.menu_button_options), new ActivityActionConsumer(3)));
        items.add(createDrawerItem(getString(R.string.general_help), getString(R.string.general_help), new ActivityActionConsumer(6)));
        items.add(createDrawerItem(getString(R.string.menu_button_about), getString(R.string.voice_command_menu_about), new ActivityActionConsumer(7)));
        items.add(createDrawerItem(getString(R.string.menu_button_privacy), getString(R.string.menu_button_privacy), new ActivityActionConsumer(8)));
        items.add(createDrawerItem(getString(R.string.menu_button_terms_and_conditions), getString(R.string.voice_command_menu_terms), new ActivityActionConsumer(9)));
        items.add(createDrawerItem(getString(R.string.customer_menu_refresh), getString(R.string.customer_menu_refresh), new ActivityActionConsumer(10)));
        return new MenuSection(header, items);
    }

    /* - ACTIVITY - */

    @Override
    public final ContentPage getToolbarProvider() {
        final FrameLayout container = new FrameLayout(this);
        container.setId(R.id.fragment_container);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new ViewAddItem(container);
    }

    /**
     * The back button: an open drawer is closed, else the top screen is popped; on the last screen
     * the activity ends.
     */
    @Override
    public final boolean isVoipCallActivity() {
        if (closeDrawerIfOpen()) {
            return true;
        }
        if (backStack.getFragmentArray().length < 2) {
            finish();
            return true;
        }
        backStack.popTop();
        return true;
    }

    @Override
    public final boolean isDarkTheme() {
        return false;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BackgroundStateMonitor.getInstance().addListener(appStateObserver);
        lazyContentListener.a(this);
        // An expert's start request and the started assistance come to this screen.
        CustomerCoreManager.getInstance().setListener(this);

        // The welcome screen shows while the customer is connected.
        backStack.push(fragmentOf(getFragments().defaultFragment));

        // A call or link read before this screen's connection answers waits for it (requestAssistance), as on a first start.
        connecting = true;
        handleLaunchIntent(getIntent());
        resumeAfterConnect(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        BackgroundStateMonitor.getInstance().removeListener(appStateObserver);
    }

    @Override
    public final void onStart() {
        super.onStart();
        PersistenceHelper.addListener(lazySessionObserver.a(this));
    }

    @Override
    public final void onStop() {
        PersistenceHelper.removeListener(lazySessionObserver.a(this));
        super.onStop();
    }

    @Override
    public final void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        runOnUiThread(new CustomerActivityTask(this, intent, 0));
    }

    @Override
    public final void onResume() {
        super.onResume();
        CustomerIncomingChatMessageHandler.getInstance().setActive(UserStatus.isCustomerConnected());
        if (restartRequested) {
            restartRequested = false;
            resumeAfterConnect(this);
        }
    }

    @Override
    public final void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != lastOrientation2) {
            lastOrientation2 = newConfig.orientation;
            backStack.reattachTop();
        }
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ASSISTANCE) {
            // The session is over: its state is cleared, and the customer can end the app
            // (CustomerActivityEventBlock 5) when the session asked for it.
            new WeakBlock(new WeakReference<>(this), 1).b();
            new CustomerActivityEventBlock(this, 5).b();
            if (resultCode == RESULT_OK) {
                // A session that ended (its screen's result) is rated first; the feedback
                // screen's buttons and skip go back (onDismiss) to the home below it.
                backStack.setStack(new Fragment[]{fragmentOf(getFragments().getHomeFragment()), fragmentOf(getFragments().backFragment)});
            }
            runOnUiThread(new CustomerUiAction(this, 14));
        } else if (requestCode == ImageEditorActivity.REQUEST_CODE && resultCode == RESULT_OK) {
            // The edited picture, kept in SessionStore by the editor, goes to the chat room.
            final android.graphics.Bitmap bitmap = (android.graphics.Bitmap) SessionStore.get(ImageEditorActivity.BITMAP_KEY, android.graphics.Bitmap.class);
            SessionStore.clear();
            if (bitmap != null) {
                getFragments().callFragment.get().setImage(bitmap);
            }
        }
    }

    /** The top bar shows its home button, as the expert screen's does. */
    @Override
    public final void prepareLayout() {
        super.prepareLayout();
        setNavigationEnabled(false);
    }

    /**
     * The drawer is unlocked only on the stack's root (the home, or the sign-in screens shown alone), where the home
     * button shows the menu icon (ActivityActionBlock2 kind 2); above it, the home button goes back.
     */
    @Override
    public final void onActiveFragmentChanged(final Fragment fragment) {
        super.onActiveFragmentChanged(fragment);
        setDrawerLocked(backStack.getFragmentArray().length > 1);
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        // The drawer toggle takes the home button first, as the expert screen's does.
        if (handleMenuItem(item)) {
            return true;
        }
        if (item.getItemId() == android.R.id.home) {
            hideKeyboard();
            simulateBackPress(false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsHelper.onPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public final String getLogName() {
        return "CustomerActivity";
    }
}
