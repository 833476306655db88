/*
 * Dispatches callbacks for several customer and expert activity flows through one class whose
 * three untyped slots, context, value and extra, hold different things for each caseId. Each
 * branch casts the slots to the types its creator stored, so a mismatch throws ClassCastException.
 * For the queue PIN, g turns the dialog's input fields into a case 4 instance, case 4 checks and
 * submits the PIN, and case 5 shows the PIN error dialog. Case 7 creates a case 8 instance for the
 * location permission request, and e reads that instance's slots in the order case 7 fills them.
 * build and h read the slots as their own creators fill them, whatever the caseId.
 */
package com.dorvano.client.layout.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.EditText;

import agreement.CompanyAgreement;

import alerts.AlertDialogModel;
import alerts.DialogBuilderFactory;
import alerts.OptionsDialogModel;

import com.dorvano.client.dependencies.webrtc.activities.QueuePinFailureBlock;
import com.dorvano.client.glasses.R;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.ResultHandlerBlock;
import com.dorvano.core.managers.ServerHostBlock2;
import com.dorvano.core.managers.SimpleCompletionHandler;
import com.dorvano.data.Company;
import com.dorvano.data.ErrorInfo;
import com.dorvano.data.ErrorInfo2;
import com.dorvano.data.Expert;
import com.dorvano.data.SessionCode;
import com.dorvano.data.WorkflowExecution;
import com.dorvano.network.data.customer.AssistanceValidateQueuePINError;
import com.dorvano.network.socket.JsonFieldResolver;
import com.dorvano.persistence.ImageStore;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageManager;
import com.dorvano.roots.BaseActivity;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Image;
import com.syvonia.jfkit.utilities.Utilities;

import app.dialogs.DialogManager;
import app.dialogs.DialogOption;
import app.dialogs.DialogTask;
import app.dialogs.LabeledBlock;

import errors.ErrorCode;
import errors.ErrorFactory;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;

import app.auth.CustomerNetworkManager;
import app.auth.ChatActionBlock;

import models.QueueItem;


import app.dispatch.StringUtils;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Callback shared by several activity flows; caseId selects which flow the stored values belong to.
 */
public final class ActivityBlock implements Blocks.SimpleCompletionBlock,
        DialogBuilderFactory,
        Blocks.BlockWithArray,
        Blocks.SuccessBlock,
        Utilities.IfLetBlock,
        Blocks.BlockWithBoolean
{
    /**
     * Selects the a_4 branch only; e, g, build and h never read it.
     */
    public final int caseId;
    public final Object context;
    public final Object value;
    public final Object extra;

    public ActivityBlock(int caseId, Object context, Object value, Object extra)
    {
        this.caseId = caseId;
        this.context = context;
        this.value = value;
        this.extra = extra;
    }

    @Override
    public void a_4(Object result)
    {
        switch (caseId)
        {
            case 3:
            {
                CustomerActivity activity = (CustomerActivity) this.context;
                WorkflowExecution execution = (WorkflowExecution) this.value;
                String title = (String) this.extra;
                Boolean exists = (Boolean) result;

                int requestCode = CustomerActivity.UNSET_CODE;

                // The if unboxes result, so it must be a non-null Boolean. When the execution
                // exists, its workflow info is fetched with the current workflows JWT token, and a
                // failure goes to CustomerCallback case 13, which logs and shows the resume-failed
                // message.
                if (exists)
                {
                    CustomerCoreManager manager = CustomerCoreManager.getInstance();
                    String id = execution.executionId;
                    manager.fetchWorkflowsInfo(
                            new Blocks.Completion<>(new WorkflowSuccessBlock(activity, title, 1), new CustomerCallback(activity, 13)),
                            manager.getWorkflowsJwtToken(), id);
                }
                else
                {
                    // A missing execution is reported through runDelayed with the not-found
                    // message, and nothing is fetched.
                    AppLog.errorTagged(activity, "Workflow execution doesn't exist.");
                    activity.runDelayed(R.string.chat_message_error_workflow_execution_not_found);
                }
                return;
            }

            case 4:
            {
                Company company = (Company) this.context;
                EditText[] inputs = (EditText[]) this.value;
                QueueOwner owner = (QueueOwner) this.extra;
                // Here result must be a CustomerActivity; it supplies the log tag and is held
                // weakly from here on.
                BaseActivity activity = (CustomerActivity) result;

                int requestCode = CustomerActivity.UNSET_CODE;

                // Trimming turns a PIN of only spaces, such as "   ", into an empty string, which
                // is then rejected as missing.
                String code = inputs[0].getText().toString().trim();

                // The completion reaches the activity only through this weak reference, so a
                // pending request does not keep it reachable. On success the lambda passes
                // whatever reference.get() returns to Utilities.i together with a consumer that
                // enters the queue for owner.
                WeakReference reference = new WeakReference<>(activity);
                LogTagSupplier logTag = activity.getLogTag();
                Object service = CustomerCoreManager.getInstance().getClient();
                String companyCode = company.code;
                Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(
                        () -> Utilities.i((CustomerActivity) reference.get(), entering -> entering.enterQueue(owner, null), null),
                        new QueuePinFailureBlock(logTag, reference, company, owner));
                // getClient() must return a CustomerNetworkManager, or this cast throws.
                CustomerNetworkManager networkManager = (CustomerNetworkManager) service;

                // The PIN is checked before the company code, so when both are empty only the
                // missing-PIN error is reported. Neither error case sends anything to the network.
                if (TextUtils.isEmpty(code))
                {
                    completion.d(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing queue PIN.", null), true);
                }
                else if (TextUtils.isEmpty(companyCode))
                {
                    completion.d(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing company code.", null), true);
                }
                else
                {
                    LogTagSupplier managerLogTag = networkManager.getLogTag();
                    // The request goes to the manager's executor as a ChatActionBlock carrying the
                    // company code and the trimmed PIN, and both it and the
                    // SimpleCompletionHandler get the same completion.
                    networkManager.getExecutor().b(
                            new ChatActionBlock(companyCode, code, managerLogTag, completion),
                            new SimpleCompletionHandler(completion, 1));
                }
                return;
            }

            case 5:
            {
                Company company = (Company) this.context;
                QueueOwner owner = (QueueOwner) this.value;
                Throwable error = (Throwable) this.extra;
                Context activity = (CustomerActivity) result;

                int requestCode = CustomerActivity.UNSET_CODE;

                AssistanceValidateQueuePINError parsed = AssistanceValidateQueuePINError.findInChain(error);

                WeakReference reference = new WeakReference<>(activity);
                // The Cancel button has no action. Retry re-runs the PIN flow for the same queue
                // (the group or expert chosen, if any).
                LabeledBlock cancelButton = new LabeledBlock(activity.getString(R.string.general_cancel), null);
                LabeledBlock retryButton = new LabeledBlock(activity.getString(R.string.general_retry),
                        () -> Utilities.i((CustomerActivity) reference.get(), retrying -> retrying.showPinDialog(owner), null));

                // When findInChain returns null, a plain alert shows the generic title and text
                // with Retry and Cancel and no option list.
                if (parsed == null)
                {
                    DialogManager.showAlert(activity.getString(R.string.av_queue_pin_error_dialog_title),
                            activity.getString(R.string.av_queue_pin_error_dialog_text), retryButton, null, cancelButton, 0);
                }
                else
                {
                    // The title comes from parsed.queueId and the text from parsed.pin, and each
                    // falls back to the generic string when it is empty or null.
                    String dialogTitle = parsed.queueId;
                    if (TextUtils.isEmpty(dialogTitle))
                    {
                        dialogTitle = activity.getString(R.string.av_queue_pin_error_dialog_title);
                    }
                    String dialogText = parsed.pin;
                    if (TextUtils.isEmpty(dialogText))
                    {
                        dialogText = activity.getString(R.string.av_queue_pin_error_dialog_text);
                    }
                    ArrayList list = new ArrayList<>();
                    // Each detail becomes a selectable option whose ActivityRunnable kind 0 opens
                    // that item's URI through AppDelegate.openPushUrl.
                    for (QueueItem option : parsed.details)
                    {
                        list.add(new DialogOption(option.text, option.icon, new ActivityRunnable(0, option)));
                    }
                    Operation.QueuePriority priority = DialogManager.queuePriority;
                    OptionsDialogModel model = new OptionsDialogModel(list);
                    model.message = dialogText;
                    model.negativeButton = cancelButton;
                    model.neutralButton = null;
                    model.positiveButton = retryButton;
                    model.title = dialogTitle;
                    DialogManager.schedule(new DialogTask(model, 0), priority);
                }
                return;
            }

            case 6:
            {
                Reference weakActivity = (WeakReference) this.context;
                String id = (String) this.value;
                String name = (String) this.extra;
                String number = (String) result;

                int requestCode = CustomerActivity.UNSET_CODE;

                // result is the number, and the permissions request runs only while the weakly
                // held activity is still alive; otherwise it is dropped silently.
                CustomerActivity activity = (CustomerActivity) weakActivity.get();

                if (activity != null)
                {
                    int code = CustomerActivity.UNSET_CODE;
                    activity.requestWorkflowPermissions(number, id, name);
                }
                return;
            }

            case 7:
            {
                CustomerActivity activity = (CustomerActivity) this.context;
                ResultHandlerBlock block = (ResultHandlerBlock) this.value;
                ServerHostBlock2 serverHostBlock2 = (ServerHostBlock2) this.extra;
                CompanyAgreement agreement = (CompanyAgreement) result;

                int requestCode = CustomerActivity.UNSET_CODE;

                // The new case 8 instance holds the handler, the agreement received here and the
                // ServerHostBlock2, in the slot order that e reads them.
                activity.requestLocationPermission(new ActivityBlock(8, block, agreement, serverHostBlock2));
                return;
            }

            case 9:
            {
                String deviceUid = (String) this.context;
                ErrorInfo2 info2 = (ErrorInfo2) this.value;
                Reference weakActivity2 = (WeakReference) this.extra;
                ErrorInfo info = (ErrorInfo) result;

                int state = ExpertActivity.UNSET_STATE;
                // The session code records the device UID, the current time and the display name
                // from info2. It is serialized and enqueued for storage before the activity check,
                // so it is stored even when the ExpertActivity is gone.
                SessionCode code2 = new SessionCode(deviceUid, new Date(), info2.getDisplayName());
                int state2 = PersistenceHelper.DEFAULT_STATE;

                JSONObject data = code2.toJson();
                StorageManager.enqueue(new JsonFieldResolver(data, 1));

                ExpertActivity activity2 = (ExpertActivity) weakActivity2.get();

                if (activity2 != null)
                {
                    // info reaches the UI thread through an ExpertActivityDataRunnable, and only
                    // while the activity is alive.
                    activity2.runOnUiThread(new ExpertActivityDataRunnable(activity2, info, 1));
                }
                return;
            }

            case 10:
            {
                Bitmap[] holder = (Bitmap[]) this.context;
                Activity activity = (Activity) this.value;
                String customerId = (String) this.extra;
                Image image = (Image) result;

                String key = ImageEditorActivity.BITMAP_KEY;
                Bitmap bitmap = image.a();
                // holder is a one-element array that passes the bitmap out, and holder[0] is
                // written even when the bitmap is null, so a reader sees null after a failed
                // conversion.
                holder[0] = bitmap;
                if (bitmap == null)
                {
                    AppLog.error("ImageEditorActivity", "Failed to convert downloaded data to image.");
                }
                else
                {
                    // Saved under the "chatO2O" tag; the default branch uses "chat" and a
                    // BaseDrawerActivity instead.
                    ImageStore.saveImage(activity, bitmap, customerId, "chatO2O");
                }
                return;
            }

            default:
            {
                // Every caseId not handled above ends here, so context must be a Bitmap[] of
                // length at least one and value a BaseDrawerActivity.
                Bitmap[] holder = (Bitmap[]) this.context;
                BaseDrawerActivity baseDrawerActivity = (BaseDrawerActivity) this.value;
                String customerId = (String) this.extra;
                Image image = (Image) result;

                String key = ImageEditorActivity.BITMAP_KEY;
                Bitmap bitmap = image.a();
                holder[0] = bitmap;
                if (bitmap == null)
                {
                    AppLog.error("ImageEditorActivity", "Failed to convert downloaded data to image.");
                }
                else
                {
                    ImageStore.saveImage(baseDrawerActivity, bitmap, customerId, "chat");
                }
                return;
            }
        }
    }

    @Override
    public AlertDialogModel build()
    {
        // context must be a CustomerActivity and is used only for strings. The message is the
        // call-number string, a newline and then phone. Call runs a CustomerActivityTextBlock with
        // the weak activity and phone, and Cancel has no action.
        Context activity = (CustomerActivity) this.context;
        String phone = (String) this.value;
        WeakReference weakActivity = (WeakReference) this.extra;

        int requestCode = CustomerActivity.UNSET_CODE;
        AlertDialogModel model = new AlertDialogModel();
        model.title = activity.getString(R.string.av_queue_no_answer_error_dialog_title);
        model.message = StringUtils.concat(activity.getString(R.string.av_queue_call_number), "\n", phone);

        String text = activity.getString(R.string.general_call);
        LabeledBlock block = new LabeledBlock(text, new CustomerActivityTextBlock(weakActivity, phone, 0));
        model.positiveButton = block;

        text = activity.getString(R.string.general_cancel);
        block = new LabeledBlock(text, null);
        model.negativeButton = block;
        return model;
    }

    @Override
    public void e(boolean call)
    {
        ResultHandlerBlock block = (ResultHandlerBlock) this.context;
        CompanyAgreement agreement = (CompanyAgreement) this.value;
        ServerHostBlock2 block2 = (ServerHostBlock2) this.extra;

        int requestCode = CustomerActivity.UNSET_CODE;

        // true forwards the stored agreement to the handler's a_4, and false calls b on the
        // ServerHostBlock2 instead; exactly one of the two runs.
        if (call)
        {
            block.a_4(agreement);
            return;
        }
        block2.b();
    }

    @Override
    public void g(Object[] items)
    {
        Reference weakReference = (WeakReference) this.context;
        Company company = (Company) this.value;
        QueueOwner owner = (QueueOwner) this.extra;
        EditText[] inputs = (EditText[]) items;

        int requestCode = CustomerActivity.UNSET_CODE;

        // items must be the dialog's EditText array with the PIN in element 0, as case 4 reads it.
        // The new instance goes to Utilities.i along with weakReference.get(), which is null once
        // the activity has been collected.
        ActivityBlock block = new ActivityBlock(4, company, inputs, owner);
        Utilities.i((CustomerActivity) weakReference.get(), block, null);
    }

    @Override
    public void h(Throwable error, boolean result)
    {
        ExpertSignInActivity activity = (ExpertSignInActivity) this.context;
        LogTagSupplier supplier = (LogTagSupplier) this.value;
        Expert operator = (Expert) this.extra;

        String temp = ExpertSignInActivity.PUSH_EXTRA_OPERATOR;
        // error is never read. Only result picks the log line, and the expert is requested either
        // way, with success going to ExpertSignInSuccessBlock and failure to ActionBlock case 1.
        if (result)
        {
            AppLog.infoTagged(supplier, "Current customer signed out.");
        }
        else
        {
            AppLog.errorTagged(supplier, "Failed to sign out current customer.");
        }

        ExpertCoreManager.getInstance().requestExpert(operator,
                new Blocks.Completion<>(new ExpertSignInSuccessBlock(activity), new ActionBlock(activity, operator, 1)));
    }
}
