/*
 * Routes many different callbacks through one object. Each instance holds an integer kind, a
 * target and a payload, all fixed at construction. Whichever callback method is invoked switches
 * on kind and casts target, payload and the callback argument to the types that branch expects.
 * The object-argument method a_4 launches workflows, selects or deletes customers and loads
 * gallery images. e reacts to boolean outcomes such as permission results. i handles failures, and
 * its sign-in and expert branches tear down the connection and either schedule a follow-up or show
 * an error dialog. The creator must pair each kind with matching target and payload types, or the
 * cast fails at callback time.
 */
package com.dorvano.client.layout.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;

import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.fragments.customer.DelayedRunnable;
import com.dorvano.client.workflows.WorkflowsParameters;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.Customer2;
import com.dorvano.data.Expert;
import com.dorvano.persistence.StorageManager;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Error;
import com.syvonia.jfkit.data.Image;
import com.syvonia.jfkit.utilities.BaseObserver;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import alerts.AlertDialogModel;
import app.dialogs.DialogManager;
import app.dialogs.DialogTask;
import app.dialogs.LabeledBlock;
import errors.ErrorCode;
import app.callbacks.AppLog;
import app.callbacks.LogTagged;
import app.callbacks.LogcatMonitor;
import app.device.MainThreadHandlers;

public final class ActionBlock implements Blocks.FailureBlock, Blocks.BlockWithBoolean, Blocks.BlockWithObject, BaseObserver.ExecutionBlock, Blocks.SuccessBlock {

    /**
     * Chooses the branch in a_4, e and i; each method has its own default branch, which catches
     * every kind it does not list.
     */
    public final int kind;
    /**
     * The object the branch acts on, usually an activity or a customer; its runtime type must
     * match what the chosen branch casts it to.
     */
    public final LogTagged target;
    /**
     * Branch-specific extra such as a follow-up runnable, an intent or parameters; it is cast the
     * same way as target.
     */
    public final Object payload;

    public ActionBlock(LogTagged target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void a_4(Object input) {
        switch (kind) {
            case 5: {
                CustomerActivity customerActivity = (CustomerActivity) target;
                WorkflowsParameters parameters = (WorkflowsParameters) payload;
                // The callback input carries the fetched workflows, which are passed on with the
                // stored parameters to the activity's static launcher.
                Map workflows = (Map) input;
                CustomerActivity.launchWorkflows(customerActivity, parameters, workflows);
                return;
            }
            case 8: {
                Customer2 customer = (Customer2) target;
                DelayedRunnable runnable = (DelayedRunnable) payload;
                CustomerActivity customerActivity = (CustomerActivity) input;

                String customerCode = customer.code;
                String defaultCustomerCode = StorageManager.getString("default_customer");
                // Objects.equals counts two nulls as equal, so a customer with no code matches
                // when no default customer is stored.
                boolean isDefaultCustomer = Objects.equals(customerCode, defaultCustomerCode);

                // The stored default customer needs no switch, so the deferred action runs at
                // once. Any other customer first has its session reset, and the action then runs
                // through a CustomerSwitchBlock of mode 2.
                if (isDefaultCustomer) {
                    runnable.run();
                } else {
                    CustomerSwitchBlock chatRoomsService = new CustomerSwitchBlock(customerActivity, customer, runnable, 2);
                    customerActivity.resetSessionAndRun(chatRoomsService);
                }
                return;
            }
            case 9: {
                Customer2 customer = (Customer2) target;
                DelayedRunnable runsAfter = (DelayedRunnable) payload;
                CustomerActivity customerActivity = (CustomerActivity) input;
                // Deletion is left to the activity, which receives the runnable to call
                // afterwards.
                customerActivity.deleteCustomer(customer, runsAfter);
                return;
            }
            case 13: {
                ExpertFullScreenImageGalleryActivity activity = (ExpertFullScreenImageGalleryActivity) target;
                ImageView imageView = (ImageView) payload;
                Image image = (Image) input;
                // Views must be touched on the UI thread, so the bitmap task is posted there; the
                // full-screen gallery uses task mode 0.
                Runnable runnable = new ImageBitmapTask(imageView, image, 0);
                activity.runOnUiThread(runnable);
                return;
            }
            default: {
                // Every kind not listed above lands here and assumes the grid gallery, which uses
                // task mode 1.
                ExpertImageGalleryActivity activity = (ExpertImageGalleryActivity) target;
                ImageView imageView = (ImageView) payload;
                Image image = (Image) input;
                Runnable runnable = new ImageBitmapTask(imageView, image, 1);
                activity.runOnUiThread(runnable);
                return;
            }
        }
    }

    @Override
    public void e(boolean result) {
        switch (kind) {
            case 2: {
                Context context = (Context) target;
                Runnable runnable = (Runnable) payload;
                // A granted camera permission is logged and the waiting action runs. A refusal is
                // logged as a warning and a dialog with one OK button is queued at normal priority
                // instead, so the action never runs.
                if (result) {
                    Object[] argsA = new Object[]{Manifest.permission.CAMERA};
                    String msg = "%s: permission granted.";
                    // Locale.US keeps the log text independent of the device locale.
                    String rcode = String.format(Locale.US, msg, argsA);
                    AppLog.infoTagged(context, rcode);
                    runnable.run();
                } else {
                    Object[] argsB = new Object[]{Manifest.permission.CAMERA};
                    String msg = "%s: permission not granted.";
                    AppLog.warnFormatted(context, msg, argsB);
                    AlertDialogModel model = new AlertDialogModel();
                    model.title = context.getString(R.string.general_error);
                    model.message = context.getString(R.string.barcode_scanner_error_camera_permission_not_granted);
                    model.positiveButton = new LabeledBlock(context.getString(R.string.general_ok), null);
                    Operation.QueuePriority priority = DialogManager.NORMAL_PRIORITY;
                    DialogManager.enqueue(new DialogTask(model, 1), priority);
                }
                return;
            }
            case 4: {
                CustomerActivity customerActivity = (CustomerActivity) target;
                CustomerActivityEventBlock eventBlock = (CustomerActivityEventBlock) payload;
                // The boolean permission result is forwarded unchanged, together with the event
                // block, to the activity's static handler.
                CustomerActivity.onLocationPermissionResult(customerActivity, eventBlock, result);
                return;
            }
            case 6: {
                CustomerActivity customerActivity = (CustomerActivity) target;
                Blocks.BlockWithBoolean busyBlock = (Blocks.BlockWithBoolean) payload;
                CustomerActivity.onLocationUpdateComplete(customerActivity, busyBlock, result);
                return;
            }
            case 7: {
                CustomerActivity customerActivity = (CustomerActivity) target;
                Intent data = (Intent) payload;
                // Only a true result continues: log monitoring resumes, CustomerUiAction mode 15
                // is posted to the UI thread, and voice is turned off with a CustomerLaunchBlock
                // that carries the original intent as its follow-up. A false result ends here with
                // no action.
                if (result) {
                    LogcatMonitor monitor = LogcatMonitor.getInstance();
                    monitor.resume();
                    Runnable runnable = new CustomerUiAction(customerActivity, 15);
                    customerActivity.runOnUiThread(runnable);
                    customerActivity.toggleThirdEyeVoice(false, new CustomerLaunchBlock(customerActivity, data, 1));
                }
                return;
            }
            case 10: {
                ExpertActivity expertActivity = (ExpertActivity) target;
                ChatMessage2 chatMessage = (ChatMessage2) payload;
                // The boolean result is ignored here; the chat message goes to an
                // ActivityDispatchRunnable of mode 8 on the UI thread.
                Runnable runnable = new ActivityDispatchRunnable(expertActivity, chatMessage, 8);
                expertActivity.runOnUiThread(runnable);
                return;
            }
            default: {
                ExpertActivity expertActivity = (ExpertActivity) target;
                Intent data = (Intent) payload;
                ExpertActivity.startCustomerAssistance(expertActivity, data, result);
                return;
            }
        }
    }

    @Override
    public void i(Throwable err) {
        switch (kind) {
            case 0: {
                ExpertSignInActivity signInActivity = (ExpertSignInActivity) target;
                Blocks.SimpleCompletion completion = (Blocks.SimpleCompletion) payload;
                // A failed sign-out is only logged; the completion then receives the error and
                // false.
                String errMsg = "Failed to sign out properly.";
                AppLog.warnTagged(signInActivity, errMsg);
                completion.d(err, false);
                return;
            }
            case 1: {
                Expert expert;
                ExpertSignInActivity signInActivity = (ExpertSignInActivity) target;
                expert = (Expert) payload;
                ExpertCoreManager coreManager = ExpertCoreManager.getInstance();
                // Tears down the connection attempt: disconnect with an empty completion, then
                // clear both the connected and the connecting flags.
                coreManager.disconnect(new Blocks.SimpleCompletion(null, null));
                UserStatus.setExpertConnected(false);
                UserStatus.setExpertConnecting(false);
                // SignInRunnable kind 3 re-enables the submit button and the fields, so the form
                // is usable again whatever the error turns out to be.
                Runnable runnable = new SignInRunnable(signInActivity, 3);
                signInActivity.runOnUiThread(runnable);
                // Walks the cause chain. If err3.b() equals the SOCKET_OPEN_FAILED code, an
                // ActivityDispatchRunnable of mode 12 carrying the expert is posted after 1000 ms
                // and no dialog is shown. Otherwise a dialog appears only if err, its cause and
                // the next two causes all pass the Error lookup; any shorter chain ends silently.
                __block_2: {
                    Error err2 = (Error) Utilities.b(Error.class, err);
                    if (err2 != null) {
                        Error err3 = (Error) Utilities.b(Error.class, err2.getCause());
                        if (err3 != null) {
                            if (err3.b() == ErrorCode.SOCKET_OPEN_FAILED.getCode()) {
                                Runnable runnable2 = new ActivityDispatchRunnable(signInActivity, 12, expert);
                                MainThreadHandlers.postDelayed(runnable2, 1000L);
                                // Leaves the labeled block, so the dialog lookup below is skipped
                                // for this error.
                                break __block_2;
                            }
                            Error err4 = (Error) Utilities.b(Error.class, err3.getCause());
                            if (err4 != null) {
                                Error err5 = (Error) Utilities.b(Error.class, err4.getCause());
                                if (err5 != null) {
                                    // The dialog task receives both the outermost error and the
                                    // deepest one found, three causes down.
                                    Runnable runnable3 = new ErrorDialogTask(1, signInActivity, err, err5);
                                    signInActivity.runOnUiThread(runnable3);
                                }
                            }
                        }
                    }
                }
                return;
            }
            case 3: {
                CustomerActivity customerActivity = (CustomerActivity) target;
                Customer2 customer = (Customer2) payload;
                // The queue-join error is passed on unchanged, together with the customer it
                // concerns.
                CustomerActivity.onQueueJoined(customerActivity, customer, err);
                return;
            }
            default: {
                ExpertActivity expertActivity = (ExpertActivity) target;
                Expert expert = (Expert) payload;
                ExpertCoreManager coreManager = ExpertCoreManager.getInstance();
                // Same teardown as the sign-in branch, and it also clears the reconnecting flag;
                // no form needs re-enabling here.
                coreManager.disconnect(new Blocks.SimpleCompletion(null, null));
                UserStatus.setExpertConnected(false);
                UserStatus.setExpertConnecting(false);
                UserStatus.setExpertReconnecting(false);
                __block_3: {
                    Error err6 = (Error) Utilities.b(Error.class, err);
                    if (err6 != null) {
                        Error err7 = (Error) Utilities.b(Error.class, err6.getCause());
                        if (err7 != null) {
                            // A SOCKET_OPEN_FAILED code on the first cause schedules
                            // ExpertActivityTask mode 0 after one second instead of showing a
                            // dialog.
                            if (err7.b() == ErrorCode.SOCKET_OPEN_FAILED.getCode()) {
                                Runnable runnable4 = new ExpertActivityTask(expertActivity, expert, 0);
                                MainThreadHandlers.postDelayed(runnable4, 1000L);
                                break __block_3;
                            }
                            Error err8 = (Error) Utilities.b(Error.class, err7.getCause());
                            if (err8 != null) {
                                Error err9 = (Error) Utilities.b(Error.class, err8.getCause());
                                if (err9 != null) {
                                    // Uses dialog mode 0 here, where the sign-in branch uses mode
                                    // 1, with the same outer and deepest errors.
                                    Runnable runnable5 = new ErrorDialogTask(0, expertActivity, err, err9);
                                    expertActivity.runOnUiThread(runnable5);
                                }
                            }
                        }
                    }
                }
                return;
            }
        }
    }
}
