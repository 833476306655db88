/*
 * Customer-side assistance screen built on AssistanceActivity. Its manager lookup, observer
 * registration and translation settings all go through the CustomerCoreManager singleton. Log
 * files and image uploads are sent with the stored customer's code and web token on the network
 * client's executor. Results come back through completion blocks. Incoming chat messages go to the
 * customer message handler, and translation status changes are applied on the main thread.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.auth.CustomerNetworkManager;
import app.auth.LocatedRequestBlock;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.callbacks.LogcatMonitor;
import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.client.core.CustomerIncomingChatMessageHandler;
import com.dorvano.core.managers.ServerConnectionManager;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ManagerListener;
import com.dorvano.core.managers.SimpleCompletionHandler;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.data.Customer2;
import com.dorvano.data.TranslationSettings;
import com.dorvano.persistence.PersistenceHelper;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Utilities;
import app.device.MainThreadHandlers;
import errors.ErrorCode;
import errors.ErrorFactory;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CustomerAssistanceActivity extends AssistanceActivity implements ManagerListener {

    public static final int DEFAULT_FLAG = 0;

    @Override
    public final boolean isExpert() {
        return false;
    }

    @NonNull
    @Override
    public final String getTagName() {
        return "CustomerAssistanceActivity";
    }

    @Override
    public final ServerConnectionManager getAuthManager() {
        return CustomerCoreManager.getInstance();
    }

    // - Control

    @Override
    public final void stopObservingManager() {
        // The base class is stopped first and this observer removed after; startObservingManager
        // does the reverse order on the same singleton.
        super.stopObservingManager();
        CustomerCoreManager.getInstance().removeObserver(this);
    }

    @Override
    public final void startObservingManager() {
        super.startObservingManager();
        CustomerCoreManager.getInstance().addObserver(this);
    }

    // - Life

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // translationManager is inherited; this line relies on it being set once super.onCreate
        // has returned.
        translationManager.setTranslationSettings(CustomerCoreManager.getInstance().getWorkflowsStatus());
    }

    // - Operate

    @Override
    public final void sendLogs() {
        final CustomerCoreManager manager = CustomerCoreManager.getInstance();
        final LogTagSupplier logTag = CustomerAssistanceActivity.this.getLogTag();

        // -- validate customer
        final Customer2 customer = manager.getCustomerData();
        if (customer == null) {
            AppLog.errorTagged(logTag, "Failed to send logs: missing customer.");
            return;
        }
        final String code = customer.code;
        if (TextUtils.isEmpty(code)) {
            AppLog.errorTagged(logTag, "Failed to send logs: missing customer code.");
            return;
        }
        final String webToken = customer.webToken;
        if (TextUtils.isEmpty(webToken)) {
            AppLog.errorTagged(logTag, "Failed to send logs: missing webToken.");
            return;
        }

        // -- validate files
        final File logsFile = AppLog.getLogFile();
        if (logsFile == null) {
            AppLog.errorTagged(logTag, "Failed to send logs: missing logs file.");
            return;
        }

        final List<File> files = new ArrayList<>();
        files.add(logsFile);

        final LogcatMonitor monitor = LogcatMonitor.getInstance();
        final List<File> logcat = monitor.getLogFiles();
        // The main log file always comes first in the list; if the monitor returns no files, only
        // that file is sent.
        files.addAll(logcat);

        // -- prepare
        AppLog.infoTagged(logTag, "Sending logs.");

        final CustomerNetworkManager client = (CustomerNetworkManager) manager.getClient();

        // CompletionAction kind 0 and AssistanceFailureBlock kind 1 only log against the tag; the
        // same SimpleCompletion goes both to the request block and to the executor's completion
        // handler.
        final CompletionAction success = new CompletionAction(0, logTag);
        final AssistanceFailureBlock failure = new AssistanceFailureBlock(logTag, 1);
        final Blocks.SimpleCompletion complete
                = new Blocks.SimpleCompletion(success, failure);

        client.getExecutor().execute(new QueuePinFailureBlock(code, webToken, files, complete, 11), new SimpleCompletionHandler(complete, 1));
    }

    @Override
    public final void uploadImage(
            @NonNull final Utilities.Getter bytes
            , @Nullable final Date oldDate
            , @Nullable final Location oldLocation
            , final int attempts
            , @NonNull final Blocks.Completion completion
    ) {
        final CustomerCoreManager manager = CustomerCoreManager.getInstance();
        final LogTagSupplier logTag = CustomerAssistanceActivity.this.getLogTag();

        // -- validate customer
        final String sessionId = CustomerAssistanceActivity.this.getAssistanceId();

        if (sessionId == null) {
            AppLog.errorTagged(logTag, "Failed to upload image: missing assistance ID.");
            completion.b(
                    ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing assistance ID.", null)
                    , true);
            return;
        }

        final Customer2 customer = manager.getCustomerData();

        if (customer == null) {
            AppLog.errorTagged(logTag, "Failed to upload image: missing customer.");
            completion.b(
                    ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing customer.", null)
                    , true);
            return;
        }
        final String code = customer.code;
        if (TextUtils.isEmpty(code)) {
            AppLog.errorTagged(logTag, "Failed to upload image: missing customer code.");
            completion.b(
                    ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing customer code.", null)
                    , true);
            return;
        }
        final String webToken = customer.webToken;
        if (TextUtils.isEmpty(webToken)) {
            AppLog.errorTagged(logTag, "Failed to upload image: missing webToken.");
            completion.b(
                    ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing webToken.", null)
                    , true);
            return;
        }

        // -- prepare
        AppLog.infoTagged(logTag, String.format(Locale.US, "Uploading image. [attempts = '%d/3']", attempts));

        // The failure handler gets the same bytes getter, date, location, attempt count and
        // original completion that this call got, plus this weak reference.
        final WeakReference logTagRef = Utilities.r(
                CustomerAssistanceActivity.this
        );

        final CustomerNetworkManager client = (CustomerNetworkManager) manager.getClient();

        final UploadSuccessCallback success
                = new UploadSuccessCallback(logTag, completion, 0);
        final ImageUploadFailureHandler failure = new ImageUploadFailureHandler(
                logTag
                , attempts
                , logTagRef
                , bytes
                , oldDate
                , oldLocation
                , completion
                , 0
        );
        // One completion joins the kind 0 success and failure handlers. It is given both to
        // LocatedRequestBlock kind 0 and to SpeechResponseBlock 1.
        final Blocks.Completion upload = new Blocks.Completion(success, failure);

        client.getExecutor().execute(new LocatedRequestBlock(code, webToken, sessionId, bytes, oldDate, oldLocation, upload, 0), new SpeechResponseBlock(1, upload));
    }

    // - ManagerListener

    /**
     * A chat message of a company goes to the customer's incoming message handler, which shows it
     * over the call, as the expert's screen hands its own to the expert's handler.
     */
    @Override
    public final void onMessageReceived(ServerConnectionManager manager, ChatRoomMessage message, String sender, boolean local) {
        // The sender's first field is matched against the default company's code. For example,
        // code "X" with a stored company of code "X" passes the stored company. Any other code, or
        // no stored company, builds a new Company from the code alone.
        final String code = message.getSenderInfo().first;
        final Company company = PersistenceHelper.getDefaultCompany();
        CustomerIncomingChatMessageHandler.getInstance().handleMessage(message, false,
                company != null && code.equals(company.code) ? company : new Company(code));
    }

    @Override
    public final void onStatusChanged(TranslationSettings settings) {
        // The settings are applied through ActivityActionRunnable kind 0 on the main thread rather
        // than inside this callback.
        MainThreadHandlers.runOnMainThread(new ActivityActionRunnable(this, 0, settings));
    }
}
