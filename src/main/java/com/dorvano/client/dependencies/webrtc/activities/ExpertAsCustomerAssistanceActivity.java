/*
 * Assistance screen for an expert acting on the customer side, built on AssistanceActivity. It
 * reports isExpert as true and takes its manager, observer registration and current expert from
 * the ExpertCoreManager singleton. On creation it calls deleteMessage for the expert's customer
 * code. It uploads images with the expert's name and web token, like the customer screen but with
 * kind 1 handlers. Translation settings changes are applied on the main thread.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.auth.ExpertNetworkManager;
import app.auth.LocatedRequestBlock;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.core.managers.ServerConnectionManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.ManagerObserver;
import com.dorvano.data.Expert;
import com.dorvano.data.TranslationSettings;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Utilities;
import app.device.MainThreadHandlers;
import errors.ErrorCode;
import errors.ErrorFactory;

import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Locale;

public class ExpertAsCustomerAssistanceActivity extends AssistanceActivity implements ManagerObserver {

    public static final int DEFAULT_FLAG = 0;

    @Override
    public final boolean isExpert() {
        return true;
    }

    @NonNull
    @Override
    public final String getTagName() {
        return "ExpertAsCustomerAssistanceActivity";
    }

    @Override
    public final ServerConnectionManager getAuthManager() {
        return ExpertCoreManager.getInstance();
    }

    @Override
    public final void stopObservingManager() {
        // The base class is stopped before this observer is removed; startObservingManager adds it
        // back after starting the base class.
        super.stopObservingManager();

        ExpertCoreManager.getInstance().removeObserver(this);
    }

    @Override
    public final void startObservingManager() {
        super.startObservingManager();

        ExpertCoreManager.getInstance().addObserver(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ExpertCoreManager manager = ExpertCoreManager.getInstance();

        // Nothing is sent when there is no current expert or its customer code is null. An empty
        // code is not null, so it is still passed to deleteMessage.
        final Expert expert = manager.getCurrentExpert();
        if (expert != null) {
            final String expertCode = expert.customerCode;
            if (expertCode != null) {
                final LogTagSupplier logTag = getLogTag();
                final ExpertNetworkManager networkManager = (ExpertNetworkManager) manager.getClient();
                // CallbackHandler kind 1 with the log tag handles success and
                // AssistanceFailureBlock kind 2 handles failure. Neither result reaches any other
                // part of onCreate.
                final Blocks.Completion success
                        = new Blocks.Completion(
                                new CallbackHandler(this, 1, logTag)
                                , new AssistanceFailureBlock(logTag, 2)
                );
                networkManager.deleteMessage(success, expertCode);
            }
        }
    }

    @Override
    public final void uploadImage(
            @NonNull final Utilities.Getter bytes
            , @Nullable final Date oldDate
            , @Nullable final Location oldLocation
            , final int attempts
            , @NonNull final Blocks.Completion completion
    ) {
        final ExpertCoreManager manager = ExpertCoreManager.getInstance();
        final LogTagSupplier logTag = ExpertAsCustomerAssistanceActivity.this.getLogTag();

        // -- validate expert
        final String sessionId = ExpertAsCustomerAssistanceActivity.this.getAssistanceId();
        if (sessionId == null) {
            AppLog.errorTagged(logTag, "Failed to upload image: missing assistance ID.");
            completion.b(
                    ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing assistance ID.", null)
                    , true);
            return;
        }

        final Expert expert = manager.getCurrentExpert();

        if (expert == null) {
            AppLog.errorTagged(logTag, "Failed to upload image: missing expert.");
            completion.b(
                    ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing expert.", null)
                    , true);
            return;
        }
        final String name = expert.name;
        if (TextUtils.isEmpty(name)) {
            AppLog.errorTagged(logTag, "Failed to upload image: missing expert name.");
            completion.b(
                    ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing expert name.", null)
                    , true);
            return;
        }
        final String webToken = expert.webToken;
        if (TextUtils.isEmpty(webToken)) {
            AppLog.errorTagged(logTag, "Failed to upload image: missing webToken.");
            completion.b(
                    ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing webToken.", null)
                    , true);
            return;
        }

        // -- prepare
        AppLog.infoTagged(logTag, String.format(Locale.US, "Uploading image. [attempts = '%d/3']", attempts));

        final WeakReference logTagRef = Utilities.r(
                ExpertAsCustomerAssistanceActivity.this
        );

        final ExpertNetworkManager client = (ExpertNetworkManager) manager.getClient();

        // Kind 1 is used for the success handler, the failure handler and LocatedRequestBlock,
        // where the customer screen uses kind 0 for all three.
        final UploadSuccessCallback success = new UploadSuccessCallback(
                logTag
                , completion
                , 1
        );
        final ImageUploadFailureHandler failure = new ImageUploadFailureHandler(
                logTag
                , attempts
                , logTagRef
                , bytes
                , oldDate
                , oldLocation
                , completion
                , 1
        );
        final Blocks.Completion upload = new Blocks.Completion(success, failure);

        client.getExecutor().execute(new LocatedRequestBlock(name, webToken, sessionId, bytes, oldDate, oldLocation, upload, 1), new SpeechResponseBlock(1, upload));
    }

    @Override
    public final void onAssistanceSettingsChanged(final TranslationSettings settings) {
        // ActivityActionRunnable kind 1 applies the settings on the main thread; the customer
        // screen uses kind 0 for the same job.
        MainThreadHandlers.runOnMainThread(new ActivityActionRunnable(this, 1, settings));
    }
}
