/*
 * Carries a caseId, a boolean and two untyped values, first and second, whose real types depend on
 * the id. a_4 uses them for customer messaging, guest sign-up and login, and sign-out steps, and
 * writeFields uses them to fill socket request JSON. Ids 0 to 2 and 8 to 10 have their own a_4
 * branch, ids 3 to 5 have writeFields branches, and every other id takes each method's default.
 * Cases chain into one another: case 10 schedules a new case-9 task on an executor. The first
 * constructor fixes the id at 2, and the others differ only in argument order.
 */
package com.dorvano.client.layout.activities;


import com.dorvano.core.deeplinks.OperationRunnable;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.BaseObserver;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Utilities;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import agreement.AgreementEntry;
import agreement.AgreementTree;
import agreement.CompanyAgreement;
import agreement.PrivacyEntry;
import app.auth.ConnectFailureBlock;
import app.auth.ConnectionBlock;
import app.auth.CustomerNetworkManager;
import app.auth.NetworkManager;
import app.auth.SignInBlock;
import app.callback2.FlagCallback;
import app.callback2.TaskRunnable;
import app.device.HmacSigner;
import app.device.JsonUtils;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ChannelOperationBlock;
import com.dorvano.core.managers.CustomerWrapper;
import com.dorvano.core.managers.ServerHostBlock;
import com.dorvano.data.AgreementData;
import com.dorvano.data.BandwidthAnswer;
import com.dorvano.data.BandwidthAnswer2;
import com.dorvano.data.BandwidthVideoEnabled;
import com.dorvano.data.Customer2;
import com.dorvano.data.StreamQualityPreset;
import com.dorvano.network.socket.ExpertSocketEmitter;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.network.socket.SocketMessageWriter;
import com.dorvano.roots.BaseApplication;

public final class PayloadTask implements BaseObserver.ExecutionBlock, Executor.ExecutorBlock, SocketMessageWriter, Blocks.SuccessBlock {
    // Selects which of the bundled callbacks this instance runs.
    public final int caseId;
    /**
     * Its meaning depends on caseId: for example, it is sent as "marketing" in case 3 and as
     * "arcoresupported" in case 5.
     */
    public final boolean flag;
    /**
     * Each case casts first and second to its own types, so a value of the wrong type throws
     * ClassCastException.
     */
    public final Object first;
    public final Object second;

    /**
     * Fixes caseId 2, the branch that forwards the agreement data, message and flag to
     * CustomerCoreManager.sendMessage.
     */
    public PayloadTask(AgreementData first, String second, boolean flag) {
        this.caseId = 2;
        this.first = first;
        this.second = second;
        this.flag = flag;
    }

    @Override
    public void a_4(Object obj) {
        int caseId = this.caseId;
        Object first = this.first;
        Object second = this.second;
        boolean flag = this.flag;
        switch (caseId) {
            case 0: {
                String message = (String) second;
                OperationRunnable operation = (OperationRunnable) first;
                CustomerActivity customerActivity = (CustomerActivity) obj;
                customerActivity.runOnUiThread(new TaskRunnable(customerActivity, message, flag, operation));
                return;
            }
            case 1: {
                Blocks.SimpleCompletion completion = (Blocks.SimpleCompletion) second;
                Executor executor = (Executor) first;
                CustomerCoreManager manager = (CustomerCoreManager) obj;
                LogTagSupplier logTag = manager.getLogTag();
                CustomerWrapper customer = manager.getCustomer();
                // Without a customer, the completion is called with false right away and nothing
                // is sent.
                if (customer == null) {
                    AppLog.log(logTag, "No customer to sign out.");
                    completion.b(false);
                } else {
                    // The customer's code identifies both the channel operation and the sign-out
                    // step created for it.
                    String identifier = CustomerWrapper.getCustomer(customer).code;
                    ChannelOperationBlock signOutBlock = new ChannelOperationBlock(identifier, logTag, completion, 0);
                    DispatchBlock2 signOutStep = new DispatchBlock2(logTag, identifier, executor, completion, signOutBlock, 10);
                    // With flag set, the sign-out step runs at once; otherwise a status update
                    // with false is requested first, and a completion built from the step and the
                    // channel block handles its result.
                    if (flag) {
                        signOutStep.b();
                    } else {
                        ((CustomerNetworkManager) manager.getClient()).requestStatusUpdate(false, new Blocks.SimpleCompletion(signOutStep, signOutBlock));
                    }
                }
                return;
            }
            case 2: {
                AgreementData agreementData = (AgreementData) first;
                String message = (String) second;
                ((CustomerCoreManager) obj).sendMessage(agreementData, message, flag);
                return;
            }
            case 8: {
                LogTagSupplier logTag = (LogTagSupplier) second;
                Blocks.Completion completion = (Blocks.Completion) first;
                SocketEmitter socketEmitter = ((CustomerNetworkManager) obj).createSocketHandler();
                Blocks.Completion signUpCompletion = new Blocks.Completion(new SignInBlock(logTag, completion, 1), new SignInBlock(logTag, completion, 2));
                int defaultFlags = HmacSigner.DEFAULT_FLAGS;
                // BigInteger(130, SecureRandom) is uniform over 0 to 2^130 − 1; in base 32 each
                // digit holds 5 bits, so the token has at most 26 characters (130 / 5).
                String randomToken = new BigInteger(130, new SecureRandom()).toString(32);
                // The same token goes into the sign-up request and to ServerHostBlock, so the
                // response handler receives the token that was sent before signUpCompletion runs.
                socketEmitter.sendRequestWithOptions(SocketCommand.CUSTOMER_GUEST_SIGN_UP, new SignInRequest(flag, randomToken, 2), String.class, null, new Blocks.Completion(new ServerHostBlock(randomToken, signUpCompletion, 2), new SpeechResponseBlock(1, signUpCompletion)));
                return;
            }
            case 9: {
                Customer2 customer = (Customer2) second;
                Blocks.Completion completion = (Blocks.Completion) first;
                ((CustomerNetworkManager) obj).loginGuest(customer, flag, completion);
                return;
            }
            case 10: {
                Executor executor = (Executor) second;
                Blocks.Completion completion = (Blocks.Completion) first;
                Customer2 customer = (Customer2) obj;
                // Builds a case-9 task through the (second, flag, first, id) constructor, so the
                // new task's second is the customer and its first is the completion, which is how
                // case 9 casts them; the same completion also backs the SpeechResponseBlock passed
                // to execute.
                executor.execute(new PayloadTask(customer, flag, completion, 9), new SpeechResponseBlock(1, completion));
                return;
            }
            default: {
                LogTagSupplier logTag = (LogTagSupplier) second;
                Blocks.SimpleCompletion completion = (Blocks.SimpleCompletion) first;
                // The sign-out branch for every id not listed above sends SIGN_OUT with a
                // FlagCallback carrying the flag in mode 11, and reports through ConnectionBlock
                // or ConnectFailureBlock, both mode 0.
                SocketEmitter socketEmitter = ((NetworkManager) obj).createSocketHandler();
                Blocks.SimpleCompletion signOutCompletion = new Blocks.SimpleCompletion(new ConnectionBlock(logTag, completion, 0), new ConnectFailureBlock(logTag, completion, 0));
                socketEmitter.sendRequestSimple(SocketCommand.SIGN_OUT, new FlagCallback(flag, 11), signOutCompletion);
                return;
            }
        }
    }

    @Override
    public void writeFields(String messageId, JSONObject json) throws JSONException {
        switch (this.caseId) {
            case 3: {
                String companyCode = (String) this.second;
                String smsCode = (String) this.first;
                // Country and language come from the JVM default locale at call time, for example
                // "US" and "en".
                Locale locale = Locale.getDefault();
                json.put("country", locale.getCountry());
                json.put("language", locale.getLanguage());
                BaseApplication.getInstance();
                json.put("appid", "com.example.client.glasses");
                json.put("marketing", this.flag);
                json.put("companycode", companyCode);
                // Both the value from HmacSigner.sign and the raw SMS code are sent.
                json.put("hashid", HmacSigner.sign(smsCode));
                json.put("smscode", smsCode);
                return;
            }
            case 4: {
                String name = (String) this.second;
                ArrayList operators = (ArrayList) this.first;
                json.put("msgid", messageId);
                json.put("name", name);
                // Operators are converted by ExpertSocketEmitter.toEmailJsonArray; messageId is
                // used only in this case.
                json.put("operators", ExpertSocketEmitter.toEmailJsonArray(operators));
                json.put("public", this.flag);
                return;
            }
            case 5: {
                String username = (String) this.second;
                StreamQualityPreset streamQualityPreset = (StreamQualityPreset) this.first;
                json.put("arcoresupported", this.flag);
                json.put("username", username);
                JSONObject videoParams = new JSONObject();
                BandwidthAnswer2 bandwidthConfig = streamQualityPreset.getBandwidthConfig();
                // putOpt skips null values, so a missing part is omitted rather than sent as null.
                // With a bandwidth config holding pcScreen but no video, answer becomes
                // {"pcscreen":{"max":..,"min":..}} with no videoEnabled key; with no config at
                // all, there is no answer key.
                JSONObject answerJson = null;
                if (bandwidthConfig != null) {
                    JSONObject configJson = new JSONObject();
                    BandwidthAnswer pcScreen = bandwidthConfig.getPcScreen();
                    JSONObject pcScreenJson;
                    if (pcScreen == null) {
                        pcScreenJson = null;
                    } else {
                        pcScreenJson = new JSONObject();
                        pcScreenJson.put("max", pcScreen.getMax());
                        pcScreenJson.put("min", pcScreen.getMin());
                    }
                    configJson.putOpt("pcscreen", pcScreenJson);
                    BandwidthVideoEnabled video = bandwidthConfig.getVideo();
                    JSONObject videoJson = null;
                    if (video != null) {
                        videoJson = new JSONObject();
                        videoJson.put("max", video.getMax());
                        videoJson.put("min", video.getMin());
                    }
                    configJson.putOpt("videoEnabled", videoJson);
                    answerJson = configJson;
                }
                videoParams.putOpt("answer", answerJson);
                videoParams.put("audioBitRate", streamQualityPreset.getAudioBitRate());
                videoParams.put("googCpuOveruseDetection", streamQualityPreset.isCpuOveruseDetection());
                videoParams.put("height", streamQualityPreset.getHeight());
                // The quality label also goes through putOpt, so a null label leaves out "level".
                videoParams.putOpt("level", streamQualityPreset.getQualityLabel());
                videoParams.put("max", streamQualityPreset.getMaxBitrate());
                videoParams.put("min", streamQualityPreset.getMinBitrate());
                videoParams.put("startBitRate", streamQualityPreset.getStartBitRate());
                videoParams.put("videoBitRate", streamQualityPreset.getVideoBitRate());
                videoParams.put("width", streamQualityPreset.getWidth());
                json.put("videoParm", videoParams);
                return;
            }
            default: {
                String operatorName = (String) this.second;
                // A null first passes the cast and leaves out privacy_options; a non-null value
                // that is not a CompanyAgreement throws ClassCastException.
                AgreementTree agreementTree = (CompanyAgreement) this.first;
                json.putOpt("arcoresupported", this.flag);
                json.putOpt("operatorName", operatorName);
                JSONArray privacyOptions = null;
                if (agreementTree != null) {
                    privacyOptions = new JSONArray();
                    Iterator<AgreementEntry> it = agreementTree.entries.iterator();
                    while (it.hasNext()) {
                        AgreementEntry next = it.next();
                        // Entries that safeCast does not return as a PrivacyEntry produce no
                        // option and are skipped, so a tree with none of them yields an empty
                        // array rather than a missing key.
                        PrivacyEntry privacyEntry = (PrivacyEntry) Utilities.safeCast(PrivacyEntry.class, next);
                        JSONObject option = null;
                        if (privacyEntry != null) {
                            option = new JSONObject();
                            JsonUtils.putSafely(option, "id", privacyEntry.identifier);
                        }
                        if (option != null) {
                            // Each kept option pairs the entry's identifier with the tree's
                            // acceptance status for that entry, e.g. {"id": ..., "status": true}.
                            JsonUtils.putSafely(option, "status", agreementTree.isAccepted(next));
                            privacyOptions.put(option);
                        }
                    }
                }
                json.putOpt("privacy_options", privacyOptions);
                return;
            }
        }
    }

    // The task continuation that the shrinker had merged into this class belongs to Firebase
    // Messaging, which runs it itself.

    public PayloadTask(Object second, Object first, boolean flag, int caseId) {
        // The three explicit-id constructors store the same four values and differ only in
        // parameter order, so a caller must match the order it uses to the types its case casts,
        // as case 10 does.
        this.caseId = caseId;
        this.second = second;
        this.first = first;
        this.flag = flag;
    }

    public PayloadTask(Object second, boolean flag, Object first, int caseId) {
        this.caseId = caseId;
        this.second = second;
        this.flag = flag;
        this.first = first;
    }

    public PayloadTask(boolean flag, Object second, Object first, int caseId) {
        this.caseId = caseId;
        this.flag = flag;
        this.second = second;
        this.first = first;
    }
}
