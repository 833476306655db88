/*
 * Another callback object keyed by kind with a single payload. It covers camera frame analysis,
 * task completion, text-input dialogs, location and push-token forwarding, workflow fetches, phone
 * dialing and failure logging. analyze, onComplete, g and e never read kind and always cast
 * payload to one fixed type, so an instance used for them must be built with that type. a_4 and i
 * switch on kind and cast the payload and the callback input per branch.
 */
package com.dorvano.client.layout.activities;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.EditText;

import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.fragments.customer.CustomerWebHomeFragment;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.data.ProfileInfo;
import com.dorvano.data.Workflow;
import com.dorvano.data.WorkflowExecution;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.BaseObserver;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.Locale;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;

public final class TaggedBlock implements ImageAnalysis.Analyzer, OnCompleteListener, Blocks.BlockWithArray, Utilities.IfLetBlock, Blocks.SuccessBlock, Blocks.FailureBlock, Blocks.BlockWithBoolean, Blocks.BlockWithObject, BaseObserver.ExecutionBlock {

    public final int kind;
    public final Object payload;

    public TaggedBlock(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public void analyze(ImageProxy imageProxy) {
        // Each frame goes to the scanner activity's static analyzer; payload must be that
        // activity.
        BarcodeScannerActivity.analyzeImage((BarcodeScannerActivity) payload, imageProxy);
    }

    @Override
    public void onComplete(Task task) {
        ImageProxy imageProxy = (ImageProxy) payload;
        // The frame proxy is closed once the task completes, whatever its outcome, which frees
        // CameraX to deliver the next frame.
        imageProxy.close();
    }

    @Override
    public void g(Object[] input2) {
        Blocks.BlockWithObject completion = (Blocks.BlockWithObject) payload;
        EditText[] args = (EditText[]) input2;
        // Only the first EditText is read, and its text is trimmed of surrounding whitespace
        // before reaching the completion; the array must hold at least one field.
        completion.a_4(args[0].getText().toString().trim());
    }

    @Override
    public void a_4(Object input) {
        switch (kind) {
            case 3: {
                Location location = (Location) payload;
                CustomerWebHomeFragment customerWebHomeFragment = (CustomerWebHomeFragment) input;
                String gpsUpdate = "";
                if (location != null) {
                  // Locale.US keeps a dot as the decimal separator. For example, latitude 48.8566
                  // and longitude 2.3522 give "+48.8566 +2.352/", because the longitude is padded
                  // to width 7 and rounded to three places.
                  gpsUpdate = String.format(Locale.US, "%+7.4f%+7.3f/", location.getLatitude(), location.getLongitude());
                }
                // The coordinates are embedded as a single-quoted JavaScript string argument.
                customerWebHomeFragment.evaluateScriptWhenReady("ACTYObjSetGPS('" + gpsUpdate + "');");
                return;
            }
            case 4: {
                Intent intent = (Intent) payload;
                String token = (String) input;
                // Stores the token under the PushToken extra, which the default branch later reads
                // back as the pushtoken query parameter.
                intent.putExtra("PushToken", token);
                return;
            }
            case 8: {
                boolean completed[] = (boolean[]) payload;
                Blocks.Block completion = (Blocks.Block) input;
                // Synchronizing on the shared one-element array lets only the first caller run the
                // completion; later or racing callers find the flag already set and do nothing.
                synchronized (completed) {
                    if (!completed[0]) {
                        completed[0] = true;
                        completion.b();
                    }
                }
                return;
            }
            case 9: {
                WorkflowExecution workflowExecution = (WorkflowExecution) payload;
                CustomerActivity customerActivity = (CustomerActivity) input;
                // A submitted execution is rejected with a warning and a delayed error message.
                // Otherwise its details are fetched with the workflows JWT, success goes to
                // ActivityBlock mode 3 and failure to CustomerCallback mode 10.
                if (workflowExecution.submitted) {
                    String errMsg = "Workflow execution has already been submitted.";
                    AppLog.warnTagged(customerActivity, errMsg);
                    customerActivity.runDelayed(R.string.chat_message_error_workflow_execution_already_submitted);
                } else {
                    String executionId = workflowExecution.executionId;
                    CustomerCoreManager coreManager = CustomerCoreManager.getInstance();
                    ActivityBlock completion = new ActivityBlock(3, customerActivity, workflowExecution, executionId);
                    CustomerCallback failure = new CustomerCallback(customerActivity, 10);
                    coreManager.fetchWorkflowsDetails(new Blocks.Completion<>(completion, failure), coreManager.getWorkflowsJwtToken(), executionId);
                }
                return;
            }
            case 10: {
                Workflow workflow = (Workflow) payload;
                CustomerActivity customerActivity = (CustomerActivity) input;
                String workflowId = workflow.id;
                CustomerCoreManager coreManager = CustomerCoreManager.getInstance();
                WorkflowSuccessBlock completion = new WorkflowSuccessBlock(customerActivity, workflowId, 0);
                CustomerCallback failure = new CustomerCallback(customerActivity, 11);
                // Fetches the workflow's data with the workflows JWT; success goes to
                // WorkflowSuccessBlock mode 0 and failure to CustomerCallback mode 11.
                coreManager.fetchWorkflowsData(new Blocks.Completion<>(completion, failure), coreManager.getWorkflowsJwtToken(), workflowId);
                return;
            }
            case 11: {
                ProfileInfo profile = (ProfileInfo) payload;
                ExpertActivity expertActivity = (ExpertActivity) input;
                // Profile and core manager updates are both handed to ActivityDispatchRunnable on
                // the UI thread, with modes 9 and 12 respectively.
                Runnable runnable = new ActivityDispatchRunnable(expertActivity, profile, 9);
                expertActivity.runOnUiThread(runnable);
                return;
            }
            case 12: {
                ExpertCoreManager coreManager = (ExpertCoreManager) payload;
                ExpertActivity expertActivity = (ExpertActivity) input;
                Runnable runnable = new ActivityDispatchRunnable(expertActivity, coreManager, 11);
                expertActivity.runOnUiThread(runnable);
                return;
            }
            default: {
                // Builds the web URI from the intent's extras; each part is added only when
                // non-empty.
                Uri.Builder builder = (Uri.Builder) payload;
                Intent parameters = (Intent) input;
                String uriPath = parameters.getStringExtra("UriPath");
                if (!TextUtils.isEmpty(uriPath)) {
                    builder.appendPath(uriPath);
                }
                // AutologonEnabled defaults to true when absent. False yields null, which
                // TextUtils.isEmpty treats as empty, so the parameter only ever appears as
                // autologon=true. For example, UriPath "home" and PushToken "abc" with no other
                // extras give a path ending in home?autologon=true&pushtoken=abc.
                String autologonEnabled = parameters.getBooleanExtra("AutologonEnabled", true) ? "true" : null;
                if (!TextUtils.isEmpty(autologonEnabled)) {
                    builder.appendQueryParameter("autologon", autologonEnabled);
                }
                String pushToken = parameters.getStringExtra("PushToken");
                if (!TextUtils.isEmpty(pushToken)) {
                    builder.appendQueryParameter("pushtoken", pushToken);
                }
                String ringingCustomerCode = parameters.getStringExtra("RingingCustomerCode");
                if (!TextUtils.isEmpty(ringingCustomerCode)) {
                    builder.appendQueryParameter("ringingcustomercode", ringingCustomerCode);
                }
                return;
            }
        }
    }

    @Override
    public void e(boolean accepted) {
        String phoneNumber = (String) payload;
        // Both dial paths share a completion whose failure path is ActivityActionBlock mode 5.
        Blocks.FailureBlock fallback = new ActivityActionBlock(5);
        Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(null, fallback);
        // Acceptance uses ACTION_CALL, which places the call directly. Otherwise ACTION_DIAL only
        // opens the dialer with the number filled in.
        if (accepted) {
            AppDelegate.getSharedInstance().dialPhoneNumber("android.intent.action.CALL", phoneNumber, completion);
            return;
        }
        AppDelegate.getSharedInstance().dialPhoneNumber("android.intent.action.DIAL", phoneNumber, completion);
    }

    @Override
    public void i(Throwable err) {
        switch (kind) {
            case 5: {
                // Kind 5 ignores the error and just runs the stored block.
                Blocks.Block context = (Blocks.Block) payload;
                context.b();
                return;
            }
            case 6: {
                LogTagSupplier logTagged = (LogTagSupplier) payload;
                String errMsg = "Failed to notify skin installed.";
                AppLog.errorTagged(logTagged, errMsg);
                return;
            }
            case 13: {
                ExpertFullScreenImageGalleryActivity imageGalleryActivity = (ExpertFullScreenImageGalleryActivity) payload;
                AppLog.errorTagged(imageGalleryActivity, "Failed to download image.");
                // Both gallery failures log and then post an ActivityRunnable on the UI thread:
                // mode 3 for the full-screen gallery and mode 4 for the grid.
                Runnable runnable = new ActivityRunnable(3, imageGalleryActivity);
                imageGalleryActivity.runOnUiThread(runnable);
                return;
            }
            default: {
                ExpertImageGalleryActivity imageGalleryActivity = (ExpertImageGalleryActivity) payload;
                AppLog.errorTagged(imageGalleryActivity, "Failed to download image.");
                Runnable runnable = new ActivityRunnable(4, imageGalleryActivity);
                imageGalleryActivity.runOnUiThread(runnable);
                return;
            }
        }
    }
}
