/*
 * Runs the expert's side of a live video assistance call: it reads the assistance record from the
 * launching intent, builds the RtcClient and connection, keeps the chat room, meeting and camera
 * state in step with the call, and finally hands a result Intent back when the call ends. Network
 * work goes through the ExpertNetworkManager taken from ExpertCoreManager; callbacks from WebRTC,
 * the remote channel and the HUD mostly post numbered UI actions to the main thread instead of
 * touching views directly. Shared state is guarded by two locks: the instance monitor for the
 * assistance record and the active flag, and timerLock for the call timer and the time the call
 * connected. readExtras must succeed before setUpConnection can build a connection, because that
 * step needs the RtcClient and the assistance record it stores.
 */
package com.dorvano.client.dependencies.webrtc.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentTransaction;

import com.dorvano.assistance.BandwidthIndicator;
import com.dorvano.assistance.BandwidthParameters;
import com.dorvano.assistance.CompletionBlock;
import com.dorvano.assistance.ConnectionQuality;
import com.dorvano.assistance.DefaultRtcObserver;
import com.dorvano.assistance.MeetingController;
import com.dorvano.assistance.MeetingHandler;
import com.dorvano.assistance.MeetingState;
import com.dorvano.assistance.ShareMode;
import com.dorvano.assistance.drawings.shapes.flat.BaseShape;
import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.client.core.ExpertIncomingChatMessageHandler;
import com.dorvano.client.databinding.VideoBindingBase;
import com.dorvano.client.dependencies.webrtc.AssistanceProtocolHandler;
import com.dorvano.client.dependencies.webrtc.CaptureFormat;
import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceHudFragment;
import com.dorvano.client.dependencies.webrtc.fragments.ExpertAssistanceHost;
import com.dorvano.client.dependencies.webrtc.fragments.ExpertAssistanceHudFragment;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.layout.activities.ExpertImageGalleryActivity;
import com.dorvano.core.managers.ServerConnectionManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.ManagerListener3;
import com.dorvano.core.managers.SimpleCompletionHandler;
import com.dorvano.data.AgreementData;
import com.dorvano.data.AssistanceData;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.data.ErrorInfo;
import com.dorvano.data.Expert;
import com.dorvano.data.MessageDirection;
import com.dorvano.data.StringPair;
import com.dorvano.data.StringPair2;
import com.dorvano.data.TranslationLanguage;
import com.dorvano.data.TranslationSettings;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.video.InputManager;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.callbacks.SwitchTask;
import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;
import commands.DrawingCommand;
import errors.ErrorCode;
import errors.ErrorFactory;
import app.auth.ExpertNetworkManager;
import app.auth.LocatedRequestBlock;
import app.rtc.RtcClient;
import app.device.DeviceModel;
import app.device.JsonUtils;
import app.device.MainThreadHandlers;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.StatsReport;

/**
 * Expert-side call screen; it is also the ExpertAssistanceHost for its HUD fragment and an
 * observer of ExpertCoreManager while registered.
 */
public class ExpertAssistanceActivity extends WebRtcActivity implements ExpertAssistanceHost, ManagerListener3
{
    public static final int DEFAULT_VALUE = 0;

    /**
     * Accent color cached across all instances and guarded by the class monitor; finishCall resets
     * it to null so the next call works it out again from its own assistance record.
     */
    private static Integer cachedColor;

    /**
     * Guards timer and connectedAtMillis, which are written from onIceConnected and replaceTimer
     * and read through getConnectedAt, possibly on different threads.
     */
    private final Object timerLock = new Object();

    /**
     * Assistance record parsed from the intent; read and written only under the instance monitor,
     * through getAssistance and readExtras.
     */
    private AssistanceData assistance;

    /**
     * Whether the call counts as active for power handling; it starts true, so the screen is kept
     * on from the first updatePowerMode.
     */
    private boolean active = true;

    private Timer timer;

    /**
     * Wall-clock millis at the latest ICE connect; it stays 0 until onIceConnected first runs.
     */
    private long connectedAtMillis;


    public ExpertAssistanceActivity()
    {
        // The remote channel is marked active as soon as the activity object exists, before
        // onCreate or readExtras.
        getRemoteChannel().setSessionActive(true);
    }

    @Override public final JSONObject getVideoParameters()
    {
        // Preset 1 is the same one onSignalingChange sends as "videoParm" when the call is not in
        // demo mode.
        return BandwidthParameters.getPreset(1);
    }

    @Override public final void onConnected()
    {
        // Both steps run on the UI thread; the event gets the time since the call started, so a
        // call started 12,000 ms before connecting reports 12000.
        runOnUiThread(new ActivityActionTask(this, 21));

        long delay = System.currentTimeMillis() - getCallStartTime();
        runOnUiThread(new CallEventTask(this, delay, 2));

    }

    /**
     * Returns false, and the call is not set up, when the base class rejects the extras, the
     * assistance JSON is missing or unparsable, or the parsed record lacks an id or customer code.
     */
    @Override public final boolean readExtras(Bundle extras)
    {
        if(!super.readExtras(extras))
        {
            return false;
        }

        JSONObject object = null;

        // An empty or missing string leaves object null, which is reported by the same "Incorrect
        // assistance data" branch as a parse failure.
        String string = extras.getString("com.dorvano.client.assistanceOperator");
        if(!TextUtils.isEmpty(string))
        {
            try
            {
                object = new JSONObject(string);
            }
            catch(JSONException e)
            {
                AppLog.errorTagged(this, "Failed to convert string to JSON object. [string = '" + string + "']");
            }
        }

        if(object == null)
        {
            AppLog.errorTagged(this, "Incorrect assistance data in intent!");

            return false;
        }

        AssistanceData a = new AssistanceData(object);

        String assistanceID = a.id;
        if(TextUtils.isEmpty(assistanceID))
        {
            AppLog.errorTagged(this, "Incorrect assistance ID in intent!");

            return false;
        }

        String customerCode = a.customerCode;
        if(TextUtils.isEmpty(customerCode))
        {
            AppLog.errorTagged(this, "Incorrect customer code in intent!");

            return false;
        }

        // Chat routing is updated in the same locked step that swaps the record, so getAssistance
        // and the incoming-message handler see the same assistance.
        synchronized(this)
        {
            if(assistance != a)
            {
                assistance = a;

                ExpertIncomingChatMessageHandler.getInstance().setExpertChat(a);
            }
        }

        // The id is stored only after both checks pass, so a rejected intent leaves the previous
        // id in place.
        setAssistanceId(assistanceID);

        LogTagSupplier logTag = getLogTag();
        ExpertNetworkManager client = (ExpertNetworkManager) ExpertCoreManager.getInstance().getClient();
        // Message deletion is keyed by the customer code and reports both outcomes through the
        // activity's log tag; readExtras does not wait for it.
        client.deleteMessage(new Blocks.Completion<>(new CallbackHandler(this, 3, logTag), new AssistanceFailureBlock(logTag, 3)), customerCode);

        // The RtcClient callbacks get only this weak reference, so the client object does not
        // itself keep the activity reachable.
        WeakReference<ExpertAssistanceActivity> wRef = new WeakReference<>(this);

        setRtcClient(new RtcClient
                (
                        customerCode,
                        this,
                        new DefaultRtcObserver(),
                        new ActivityWeakCallback(wRef, 12),
                        new ActivityWeakCallback(wRef, 13),
                        new WeakActivityBlock(wRef, 2)
                ));

        // Meetings are flagged by the literal string "true"; for a "lurker" role the handler is
        // forced into MEETING_STARTED, so such a user joins at once instead of waiting for a
        // start.
        if("true".equals(a.meeting))
        {
            MeetingController.setCurrent(meetingHandler);

            if("lurker".equals(a.role))
            {
                meetingHandler.setState(MeetingState.MEETING_STARTED);
            }

            if(meetingHandler.getState() == MeetingState.MEETING_STARTED)
            {
                joinMeeting(a.customerCode);
            }
        }

        return true;
    }



    /**
     * Each missing piece (RtcClient, assistance record, connection info) makes this return
     * silently after the base setup, leaving no connection and no delegate set.
     */
    @Override public final void setUpConnection()
    {
        super.setUpConnection();

        RtcClient rtcClient = getRtcClient();
        if(rtcClient == null)
        {
            return;
        }

        AssistanceData assistance = getAssistance();
        if(assistance == null)
        {
            return;
        }

        ErrorInfo turnInfo = getConnectionInfo();
        if(turnInfo == null)
        {
            return;
        }

        rtcClient.createConnection(turnInfo, true);
        // The delegate is set only after createConnection, so core-manager events reach a client
        // that already has a connection.
        ExpertCoreManager.getInstance().setDelegate(rtcClient);
    }

    @Override public final void registerObservers()
    {
        super.registerObservers();

        ExpertCoreManager.getInstance().addObserver(this);
    }

    @Override public final void unregisterObservers()
    {
        super.unregisterObservers();

        ExpertCoreManager.getInstance().removeObserver(this);
    }

    @Override public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        int cameraCount = InputManager.getCameraCount();
        // Picks camera 1 when there are at least two cameras; one camera gives 0, and zero cameras
        // give -1.
        int cameraID = Math.min(1, cameraCount - 1);
        InputManager.setActiveCamera(cameraID, null);

        // The gallery is cleared so attachments of an earlier call don't appear in this one.
        ExpertImageGalleryActivity.clearImages();
    }

    @Override public final void onDestroy()
    {
        String msg = this + " onDestroy";
        AppLog.debugTagged(this, msg);

        // endCall runs before the timer is cancelled and before the base teardown; a null timer
        // stops the per-second task started in onIceConnected.
        endCall(false);

        replaceTimer(null);

        super.onDestroy();
    }

    @Override public final void onPause()
    {
        super.onPause();

        // The flag is dropped right after the base pause, so switchCamera stops acting on the
        // local camera while paused.
        resumed = false;

        AssistanceData assistance = getAssistance();
        // Leaving the chat room is skipped when there is no assistance yet or its customer code is
        // empty; onResume enters the same room by the same rule.
        String customerCode = (assistance == null) ? null : assistance.customerCode;
        if(!TextUtils.isEmpty(customerCode))
        {
            LogTagSupplier logTag = getLogTag();

            ExpertNetworkManager client = (ExpertNetworkManager) ExpertCoreManager.getInstance().getClient();

            client.exitChatRoom
            (
                customerCode,
                new Blocks.SimpleCompletion(new ChatRoomCallback(logTag, customerCode))
            );
        }
    }

    @Override public final void onResume()
    {
        super.onResume();

        resumed = true;

        AssistanceData assistance = getAssistance();
        String customerCode = (assistance == null) ? null : assistance.customerCode;
        if(!TextUtils.isEmpty(customerCode))
        {
            LogTagSupplier logTag = getLogTag();

            ExpertNetworkManager client = (ExpertNetworkManager) ExpertCoreManager.getInstance().getClient();

            client.enterChatRoom
            (
                new Blocks.Completion<>(new ChatRoomCallback(logTag, customerCode)),
                customerCode
            );
        }
    }

    @Override public final void endCall(boolean forceFeedback)
    {
        // The caller details are read here, on the calling thread, and passed by value, so the
        // delayed runnable does not read them later.
        String companyCode = getCompanyCode();
        String companyName = getCompanyName();
        String firstName = getFirstName();
        String lastName = getLastName();
        String operator = getOperator();

        runOnUiThread(new ActivityActionRunnable2(this, 14));

        ActivityRunnable runnable =
        new ActivityRunnable(this, companyCode, companyName, operator, firstName, lastName, forceFeedback, 1);

        // The runnable runs 1,000 ms later when needsDelayedFinish() is true, and at once (0 ms)
        // otherwise; UI action 14 is posted first.
        MainThreadHandlers.runOnMainThreadWithDelay(runnable, needsDelayedFinish() ? 1_000L : 0L);
    }

    /**
     * Tears the call down and builds the result Intent: the peer connection is closed and cleared,
     * the assistance record is put back as JSON, and each caller field is added only when it is
     * not empty.
     */
    public static void finishCall
    (
        ExpertAssistanceActivity instance,
        String companyID,
        String companyName,
        String operator,
        String firstName,
        String lastName,
        boolean forceFeedback
    )
    {
        synchronized(ExpertAssistanceActivity.class)
        {
            // Clearing the class-wide color here means the next ExpertAssistanceActivity reads its
            // own assistance color instead of this call's.
            cachedColor = null;
        }

        instance.resumed = false;

        PeerConnectionClient peerClient = instance.getPeerConnectionClient();
        if(peerClient != null)
        {
            peerClient.close();

            instance.setPeerConnectionClient(null);
        }

        AssistanceData a = instance.getAssistance();

        Intent data = new Intent();
        if(a != null)
        {
            try
            {
                // A serialization failure is only logged; the Intent is still built without the
                // assistance extra.
                data.putExtra("com.dorvano.client.assistanceOperator", a.toJson().toString());
            }
            catch(JSONException e)
            {
                AppLog.errorTagged(instance, "Failed to serialize assistance object.");
            }
        }

        if(!TextUtils.isEmpty(companyID))
        {
            data.putExtra("com.dorvano.client.companyCode", companyID);
        }

        if(!TextUtils.isEmpty(companyName))
        {
            data.putExtra("com.dorvano.client.companyName", companyName);
        }

        if(!TextUtils.isEmpty(operator))
        {
            data.putExtra("com.dorvano.client.operator", operator);
        }

        if(!TextUtils.isEmpty(firstName))
        {
            data.putExtra("com.dorvano.client.firstName", firstName);
        }

        if(!TextUtils.isEmpty(lastName))
        {
            data.putExtra("com.dorvano.client.lastName", lastName);
        }

        // The paused and reconnect flags are added only when true, so a reader of the Intent must
        // treat a missing extra as false.
        if(instance.isPaused())
        {
            data.putExtra("com.dorvano.client.paused", true);
        }

        if(instance.reconnecting)
        {
            data.putExtra("com.dorvano.client.reconnect", true);
        }

        RtcClient rtcClient = instance.getRtcClient();

        FinishBlock finish = new FinishBlock(instance, rtcClient, data, 1);

        // Three paths: a live, unpaused client gets requestCallback with forceFeedback and the
        // FinishBlock; a paused call closes the client without that request; no client at all goes
        // straight to the FinishBlock.
        if(rtcClient != null)
        {
            if(!instance.isPaused())
            {
                rtcClient.requestCallback(forceFeedback, finish);
            }
            else
            {
                rtcClient.closeAndNotify();

                finish.b();
            }
        }
        else
        {
            finish.b();
        }
    }

    /**
     * Sends silently nothing when there is no current expert or the expert's name or web token is
     * empty; the message must be an AgreementData, as any other ChatRoomMessage subtype fails the
     * cast below.
     */
    public final void sendMessage(final ChatRoomMessage message)
    {
        Expert expert = ExpertCoreManager.getInstance().getCurrentExpert();
        if(expert == null)
        {
            return;
        }

        final String expertId = expert.name;
        if(TextUtils.isEmpty(expertId))
        {
            return;
        }

        final String webToken = expert.webToken;
        if(TextUtils.isEmpty(webToken))
        {
            return;
        }

        LogTagSupplier logTag = getLogTag();

        WeakReference<ExpertAssistanceActivity> owner = new WeakReference<>(this);
        ExpertNetworkManager client = (ExpertNetworkManager) ExpertCoreManager.getInstance().getClient();
        AgreementData agreementMessage = (AgreementData) message;
        client.sendChatRoomMessage
        (
            expertId,
            webToken,
            agreementMessage,
            new Blocks.Completion<>(null, new FailureHandler(agreementMessage, logTag, owner, 1))
        );
    }

    /**
     * text must not be null, since trim() is called on it; whitespace-only text such as "   "
     * trims to empty and is dropped.
     */
    @Override public final void submitChatText(String text)
    {
        String trimmed = text.trim();
        if(TextUtils.isEmpty(trimmed))
        {
            return;
        }

        AssistanceData assistance = getAssistance();
        if(assistance == null)
        {
            return;
        }

        String customerCode = assistance.customerCode;
        if(customerCode == null)
        {
            return;
        }

        // The company code comes from the persisted default expert, while sendMessage
        // authenticates with ExpertCoreManager's current expert; both must exist for the text to
        // go out.
        Expert expert = PersistenceHelper.getDefaultExpert();
        if(expert == null)
        {
            return;
        }

        Company company = expert.company;
        if(company == null)
        {
            return;
        }

        // company.code is not checked, so the room pair can carry a null company code with the
        // customer code.
        String companyCode = company.code;
        Date date = new Date();

        AgreementData message = AgreementData.fromText(trimmed);
        message.setDate(date);
        message.setCustomerCode(customerCode);
        message.setRoomIdentifier(new StringPair(companyCode, customerCode));
        // Date and message id come from the same Date object, so the id matches the timestamp set
        // on the message.
        message.setIdentifier(ChatRoomMessage.buildMessageId(date));

        sendMessage(message);
    }


    @Override public final void onAssistanceSettingsChanged(TranslationSettings settings)
    {
        // Settings changes may arrive off the UI thread; the update is posted to the main thread
        // as action 2 with the new settings.
        MainThreadHandlers.runOnMainThread(new ActivityActionRunnable(this, 2, settings));
    }

    @Override public final boolean onBackRequested()
    {
        // Back is always consumed: it ends the call without forced feedback and returns true so
        // the base class does nothing more.
        endCall(false);

        return true;
    }

    @Override public final boolean canFocus(boolean autoFocus)
    {
        return true;
    }

    @Override public final void onArStopped()
    {
        runOnUiThread(new ActivityActionRunnable2(this, 14));
    }

    @Override public final void showError(String errorMessage)
    {
        runOnUiThread(new ActivityMessageRunnable(this, errorMessage, 2));
    }

    @Override public final void onMessageReceived
    (
        ServerConnectionManager manager,
        ChatRoomMessage message,
        String currentChatRoomID,
        boolean shouldNotify
    )
    {
        ExpertCoreManager expertCoreManager = (ExpertCoreManager) manager;

        DispatchBlock dispatch = new DispatchBlock(6, message);

        // The manager must be an ExpertCoreManager, because any other ServerConnectionManager fails the cast.
        Utilities.i(expertCoreManager.getCurrentExpert(), dispatch, null);
    }

    /**
     * Returns the base HUD fragment as an ExpertAssistanceHudFragment; prepareLayout installs that
     * type.
     */
    @Override public final ExpertAssistanceHudFragment getHudFragment()
    {
        return (ExpertAssistanceHudFragment) Utilities.b(ExpertAssistanceHudFragment.class, super.getHudFragment());
    }

    @Override public final TranslationLanguage getLanguage(MessageDirection direction)
    {
        TranslationSettings settings = translationManager.getTranslationSettings();

        // Only INCOMING_FROM_CUSTOMER maps to the customer language; every other direction gets
        // the company language.
        return direction == MessageDirection.INCOMING_FROM_CUSTOMER ? settings.customerLanguage : settings.companyLanguage;
    }

    @Override public final boolean isDarkTheme()
    {
        return true;
    }


    /**
     * The HUD is created only when a binding exists; it is given its host and this observer before
     * being added to tertiaryFrame, and commit() applies the transaction asynchronously.
     */
    @Override public final void prepareLayout()
    {
        super.prepareLayout();

        VideoBindingBase b = getBinding();
        if(b != null)
        {
            AssistanceHudFragment f =
            new ExpertAssistanceHudFragment(translationManager, speechController);
            f.registerListeners();

            setHudFragment(f);

            f.setHost(this);
            f.addObserver(this);

            View container = b.tertiaryFrame;
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(container.getId(), f, null);
            transaction.commit();
        }
    }

    /**
     * Reads under the same monitor readExtras writes with; null until readExtras has stored a
     * record.
     */
    public final AssistanceData getAssistance()
    {
        synchronized(this)
        {
            return assistance;
        }
    }

    @Override public final AssistanceData getAssistanceData()
    {
        return getAssistance();
    }

    /**
     * Every failure path logs with the shared suffix, passes a MISSING_DATA error to the
     * completion and returns before any request is made; for example a missing web token produces
     * "Missing webToken.".
     */
    public final void downloadImage
    (
        final String assistanceID,
        final String attachmentID,
        final boolean thumbnail,
        Blocks.Completion completion
    )
    {
        // The suffix is reused by every log line and by the callbacks, e.g. "[attachmentID = 'a1';
        // thumbnail = 'true]" for a thumbnail of attachment a1.
        String suffix = "[attachmentID = '" + attachmentID + "'; thumbnail = '" + thumbnail + "]";

        LogTagSupplier logTag = getLogTag();

        ExpertCoreManager expertCoreManager = ExpertCoreManager.getInstance();

        Expert expert = expertCoreManager.getCurrentExpert();
        if(expert == null)
        {
            AppLog.errorTagged(logTag, "Failed to download image: missing expert. " + suffix);

            completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing expert.", null), true);

            return;
        }

        String expertId = expert.name;
        if(TextUtils.isEmpty(expertId))
        {
            AppLog.errorTagged(logTag, "Failed to download image: missing expert name. " + suffix);

            completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing expert name.", null), true);

            return;
        }

        String webToken = expert.webToken;
        if(TextUtils.isEmpty(webToken))
        {
            AppLog.errorTagged(logTag, "Failed to download image: missing webToken. " + suffix);

            completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing webToken.", null), true);

            return;
        }

        AppLog.infoTagged(logTag, "Downloading image. " + suffix);

        ExpertNetworkManager client = (ExpertNetworkManager) expertCoreManager.getClient();
        client.sendTextMessage
        (
            expertId,
            webToken,
            assistanceID,
            attachmentID,
            thumbnail,
            new Blocks.Completion<>
            (
                new ImageDownloadCallback(logTag, suffix, completion),
                new ImageDownloadCallback(logTag, suffix, completion)
            )
        );
    }


    /**
     * Lookup order is the cached value, then the assistance's color, then the ActyRed resource; if
     * all three are null, null is cached, so the next call tries again.
     */
    @Override public final Integer getAccentColor()
    {
        synchronized(ExpertAssistanceActivity.class)
        {
            Integer color = cachedColor;
            if(color == null)
            {
                AssistanceData assistance = getAssistance();
                if(assistance != null)
                {
                    color = assistance.color;
                }

                if(color == null)
                {
                    Resources res = getResources();
                    if(res != null)
                    {
                        color = ResourcesCompat.getColor(res, com.dorvano.client.glasses.R.color.ActyRed, null);
                    }
                }

                cachedColor = color;
            }

            return color;
        }
    }


    @Override public final boolean supportsAugmentedReality()
    {
        return true;
    }


    @Override public final boolean supportsChat()
    {
        return true;
    }

    @Override public final String getLogName()
    {
        return "ExpertAssistanceActivity";
    }

    /**
     * Both handlers wrap the same completion c, whose success action is CompletionAction 1 and
     * whose failure is AssistanceFailureBlock 4, each tagged with this activity's log tag.
     */
    public final void stopMeetingAndNotify()
    {
        LogTagSupplier logTag = getLogTag();

        ExpertNetworkManager client = (ExpertNetworkManager) ExpertCoreManager.getInstance().getClient();

        Blocks.SimpleCompletion
        c =
        new Blocks.SimpleCompletion
        (
            new CompletionAction(1, logTag),
            new AssistanceFailureBlock(logTag, 4)
        );

        client.getExecutor().b(new CompletionBlock(c, 13), new SimpleCompletionHandler(c, 1));
    }

    /**
     * Adding 0.5 before rounding gives floor(average) + 1: an average of 3.2 becomes round(3.7) =
     * 4, and 3.0 becomes round(3.5) = 4.
     */
    public final void checkBandwidth()
    {
        int bandwidth = (int) Math.round(getBandwidthMonitor().getAverageBandwidth() + 0.5);
        // When the meeting handler refuses to start for this bandwidth, an alert with a single OK
        // button is shown, passing 7000 as its last argument.
        if(!meetingHandler.startMeeting(bandwidth))
        {
            DialogManager.showAlert
            (
                getString(com.dorvano.client.glasses.R.string.meeting_alert_title_low_bandwidth),
                getString(com.dorvano.client.glasses.R.string.meeting_alert_message_low_bandwidth),
                null,
                new LabeledBlock(getString(com.dorvano.client.glasses.R.string.general_ok), null),
                null,
                7000
            );
        }
    }


    @Override public final ServerConnectionManager getAuthManager()
    {
        return ExpertCoreManager.getInstance();
    }

    /**
     * The retry of a chat message that could not be sent.
     */
    public final void handleAgreement(AgreementData agreement)
    {
        sendMessage(agreement);
    }

    /**
     * The screen stays on while the call is active (kept through the activity's own window state, which a resume
     * applies again).
     */
    public final void updatePowerMode()
    {
        // The flag is read on the UI thread when the runnable runs, so a setActive between posting
        // and running is taken into account.
        runOnUiThread(() -> setKeepScreenOn(isPowerActive()));
    }

    /**
     * The active camera is not one of the phone's own (the first backend's cameras).
     */
    public final boolean isExternalCamera()
    {
        // Camera indices at or above BACKEND_MAX_CAMS count as external; canUseNativeCapture
        // depends on this.
        return InputManager.getActiveCamera() >= InputManager.BACKEND_MAX_CAMS;
    }

    /**
     * The HUD's toolbar shows the sharing controls.
     */
    public final void setShareControlsVisible(boolean visible)
    {
        ExpertAssistanceHudFragment hud = getHudFragment();
        if(hud != null)
        {
            hud.setToolbarVisible(visible);
        }
    }

    /**
     * The HUD's bandwidth bar shows the connection's quality.
     */
    public final void showConnectionQuality(ConnectionQuality quality)
    {
        runOnUiThread(() ->
        {
            ExpertAssistanceHudFragment hud = getHudFragment();
            if(hud != null)
            {
                // The bar gets the quality's threshold value, not the raw percent from
                // onBandwidthChanged.
                hud.setBandwidthPercent(quality.threshold);
            }
        });
    }

    /**
     * The attachment is added to the gallery before its thumbnail download starts, so it is listed
     * even if the download fails.
     */
    @Override public final void onAttachmentReceived(String assistanceID, String attachmentID)
    {
        runOnUiThread(new ActivityActionRunnable2(this, 13));

        ExpertImageGalleryActivity.addImage(new StringPair2(assistanceID, attachmentID));

        downloadImage
        (
            assistanceID,
            attachmentID,
            true,
            new Blocks.Completion<>
            (
                new AssistanceStateCallback(this, 1),
                new FailureHandler(this, assistanceID, attachmentID, 0)
            )
        );
    }


    /**
     * Read under the instance monitor that setActive writes with.
     */
    public final boolean isActive()
    {
        synchronized(this)
        {
            return active;
        }
    }


    @Override public final void onSignalingChange(PeerConnection.SignalingState s)
    {
        super.onSignalingChange(s);

        // On reaching STABLE the remote side gets, in order, the demo flag, the video preset (0 in
        // demo mode, 1 otherwise) and the exposure.
        if(s == PeerConnection.SignalingState.STABLE)
        {
            sendParameter(isDemoMode(), "demo");
            sendParameter(isDemoMode() ? BandwidthParameters.getPreset(0) : BandwidthParameters.getPreset(1), "videoParm");
            sendParameter(exposure, "exposure");

            // Exposure is scaled by 1/100 for the local camera, so an exposure of 50 sets 0.5F.
            InputManager.setCameraExposure(exposure / 100.0F);

            // An active meeting is re-attached to this handler and rejoined with the customer code
            // only when it is already in MEETING_STARTED.
            if(MeetingController.isActive())
            {
                MeetingController.setCurrent(meetingHandler);

                if(meetingHandler.getState() == MeetingState.MEETING_STARTED)
                {
                    AssistanceData a = getAssistance();
                    if(a != null)
                    {
                        joinMeeting(a.customerCode);
                    }
                }
            }

            clearReady();

            // A pending restart is consumed here, so the audio-mute restore (action 2) runs at
            // most once per pending restart.
            if(meetingHandler.consumePendingRestart())
            {
                AppLog.debugTagged(this, "STATE RESTORE Audio muting");
                MainThreadHandlers.runOnMainThread(new ActivityActionRunnable2(this, 2));
            }
        }
        else if(s == PeerConnection.SignalingState.CLOSED && meetingHandler.isTransitioning())
        {
            // A CLOSED state during a meeting transition schedules action 3 after 200 ms and marks
            // the transition done at once.
            MainThreadHandlers.postDelayed(new ActivityActionRunnable2(this, 3), 200L);
            meetingHandler.onTransitionDone();
        }
    }

    @Override public final void onPeerConnectionError(Throwable error)
    {
        runOnUiThread(new ActivityActionRunnable2(this, error));
    }


    @Override public final void joinMeeting(String id)
    {
        runOnUiThread(new ActivityMessageRunnable(this, id, 0));
    }

    /**
     * The base class sees every command first; only "videoParm", "toast" and "video" are handled
     * here, compared case-insensitively.
     */
    @Override public final void onRemoteCommand(String event, String data)
    {
        super.onRemoteCommand(event, data);

        if(event.equalsIgnoreCase("videoParm"))
        {
            JSONObject object;
            try
            {
                object = new JSONObject(data);
            }
            catch(JSONException e)
            {
                AppLog.errorTagged(this, "Failed to read JSON data from the remote command 'videoParm'.");

                object = null;
            }

            if(object != null)
            {
                // The requested width and height replace the capture format while the current
                // frame rate is kept; e.g. {"width":640,"height":480} at 30 fps becomes 640x480 at
                // 30 fps.
                int wreq = JsonUtils.optIntOrDefault("width", object);
                int hreq = JsonUtils.optIntOrDefault("height", object);

                PeerConnectionClient peerClient = getPeerConnectionClient();
                if(peerClient != null)
                {
                    int fps = peerClient.getCaptureFormat().framerate;
                    peerClient.setPreferredFormat(new CaptureFormat(wreq, hreq, fps));
                }
            }
        }
        else if(event.equalsIgnoreCase("toast"))
        {
            JSONObject object;
            try
            {
                object = new JSONObject(data);
            }
            catch(JSONException e)
            {
                AppLog.errorTagged(this, "Failed to read JSON data from the remote command 'message'.");

                object = null;
            }


            if(object != null)
            {
                String msg = JsonUtils.optString(object, "text", null);
                Double time = JsonUtils.optDouble("time", object);
                // A toast without "time" stays 5.0 seconds; a missing or empty "text" is dropped
                // without showing anything.
                double seconds = (time != null) ? time : 5.0;

                if(!TextUtils.isEmpty(msg))
                {
                    StatusTextBlock block = new StatusTextBlock(this, msg, seconds, 1);
                    getStatusQueue().addOperation(block);
                }
            }
        }
        else if(event.equalsIgnoreCase("video"))
        {
            MainThreadHandlers.runOnMainThread(new ActivityMessageRunnable(this, data, 1));
        }
    }

    @Override public final void onArProjectionChanged(float[] modelViewMatrix, float deviceHeight, float deviceVFOV)
    {
        runOnUiThread(new ArProjectionUpdater(this, modelViewMatrix, deviceVFOV, deviceHeight));
    }

    @Override public final void onIceCandidate(IceCandidate candidate)
    {
        runOnUiThread(new ActivityActionRunnable(this, 11, candidate));
    }

    /**
     * Stats are ignored when null or after termination, and while frozen, so a frozen frame does
     * not feed the bandwidth monitor.
     */
    @Override public final void onStatsReady(StatsReport[] stats)
    {
        if(stats == null || terminated)
        {
            return;
        }

        if(isStatsCollectionEnabled())
        {
            ShareMode shareMode = getShareMode();
            if(shareMode == ShareMode.FREEZE)
            {
                return;
            }

            getBandwidthMonitor().update(stats);
        }
    }


    /**
     * Passing the timer already held does nothing; any other value cancels the old timer first,
     * and null just stops it.
     */
    public final void replaceTimer(final Timer newTimer)
    {
        synchronized(timerLock)
        {
            if(timer == newTimer)
            {
                return;
            }

            if(timer != null)
            {
                timer.cancel();
            }

            timer = newTimer;
        }
    }

    /**
     * updatePowerMode is called only on a real change and outside the lock, so repeated
     * setActive(true) calls post nothing.
     */
    public final void setActive(boolean value)
    {
        boolean b = false;

        synchronized(this)
        {
            if(active != value)
            {
                active = value;
                b = true;
            }
        }

        if(b)
        {
            updatePowerMode();
        }
    }

    /**
     * The new timer replaces and cancels any earlier one before the connect time is stored; its
     * task runs at once and then every 1,000 ms.
     */
    public static void onIceConnected(final ExpertAssistanceActivity expertAssistanceActivity, long time)
    {
        Timer t = new Timer();

        expertAssistanceActivity.replaceTimer(t);

        long connectedAt = System.currentTimeMillis();

        synchronized(expertAssistanceActivity.timerLock)
        {
            expertAssistanceActivity.connectedAtMillis = connectedAt;
        }

        t.schedule(new ActivityTimerTask(expertAssistanceActivity, new WeakReference<ExpertAssistanceActivity>(expertAssistanceActivity)), 0L, 1_000L);

        AppLog.infoTagged(expertAssistanceActivity, "ICE connected, delay=" + time + "ms");

        long now = System.currentTimeMillis();
        long start = expertAssistanceActivity.getCallStartTime();

        // This delay counts from the call start, while the delay passed in as time is logged
        // separately on the line above.
        AppLog.infoTagged(expertAssistanceActivity, "Call connected: delay=" + (now - start) + "ms");

        PeerConnectionClient peerClient = expertAssistanceActivity.getPeerConnectionClient();
        // Stats events are turned on only for a live peer connection; otherwise the connect is
        // just logged as a warning.
        if (peerClient == null || expertAssistanceActivity.terminated)
        {
            AppLog.warnTagged(expertAssistanceActivity, "Call is connected in closed or error state");
        }
        else
        {
            peerClient.enableStatsEvents(true);
        }
    }

    /**
     * Returns 0 before the first ICE connect, as connectedAtMillis is never set before that.
     */
    public static long getConnectedAt(ExpertAssistanceActivity assistance)
    {
        synchronized(assistance.timerLock)
        {
            return assistance.connectedAtMillis;
        }
    }

    /**
     * Runs only when the meeting handler is ready: the flag is cleared and the call is marked
     * active again.
     */
    public final void clearReady()
    {
        MeetingHandler mm = meetingHandler;

        if(mm.isReady())
        {
            mm.setReady(false);
            setActive(true);
        }
    }


    @Override public final DrawingCommand createEllipse(Geometry.Point center, Geometry.Point bottomRight)
    {
        return null;
    }

    @Override public final DrawingCommand createFreehandLine(Geometry.Point origin, float strokeWidth, int color)
    {
        return null;
    }

    @Override public final DrawingCommand addChild(DrawingCommand drawingCommand, String id, Integer index)
    {
        return null;
    }

    @Override public final DrawingCommand createStraightLine(Geometry.Point point, float strokeWidth, int color)
    {
        return null;
    }

    @Override public final DrawingCommand createArrow(Geometry.Point source, Geometry.Point percentage)
    {
        return null;
    }

    @Override public final DrawingCommand createRectangle(Geometry.Rect percentage, int color)
    {
        return null;
    }

    @Override public final DrawingCommand createDot(Geometry.Point point, float strokeWidth)
    {
        return null;
    }

    @Override public final DrawingCommand createStamp(Geometry.Point percentage, float scale)
    {
        return null;
    }

    @Override public final DrawingCommand createGroup(ArrayList commands)
    {
        return null;
    }

    @Override public final DrawingCommand createHighlight(Geometry.Rect percentage, int color)
    {
        return null;
    }

    @Override public final DrawingCommand createPin(Geometry.Point percentage)
    {
        return null;
    }

    @Override public final DrawingCommand updateCommand(DrawingCommand drawingCommand, String id, Integer index)
    {
        return null;
    }

    @Override public final DrawingCommand createPointer(Geometry.Point percentage)
    {
        return null;
    }

    @Override public final DrawingCommand createPolyline(ArrayList commands)
    {
        return null;
    }


    @Override public final boolean canUseNativeCapture()
    {
        // External cameras never use native capture; for the phone's own cameras the answer
        // depends on whether the device model is known.
        if(isExternalCamera())
        {
            return false;
        }

        return DeviceModel.isKnownDevice;
    }

    @Override public final boolean isPowerActive()
    {
        return isActive();
    }

    @Override public final boolean supportsLocalCapture()
    {
        return false;
    }

    /**
     * Requests the full image (thumbnail false) for the current assistance id; without an id the
     * completion gets MISSING_DATA.
     */
    @Override public final void downloadAttachment(Blocks.Completion completion, String attachmentID)
    {
        String assistanceID = getAssistanceId();
        if(assistanceID == null)
        {
            AppLog.errorFormatted
            (
                this,
                "Failed to download image: missing assistance ID. [attachmentID = '%s'; thumbnail = '%s]",
                new Object[]{attachmentID, Boolean.FALSE}
            );

            completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing assistance ID.", null), true);

            return;
        }

        downloadImage(assistanceID, attachmentID, false, completion);
    }

    @Override public final boolean isCustomerSide()
    {
        return false;
    }

    @Override public final boolean supportsRemoteDrawing()
    {
        return true;
    }

    @Override public final void onCaptureStopped()
    {

    }

    /**
     * Same checks as downloadImage, with an assistance id check first; each failure passes
     * MISSING_DATA to the completion and returns before any upload.
     */
    @Override public final void uploadImage
    (
        Utilities.Getter bytes,
        Date date,
        Location location,
        int attempt,
        Blocks.Completion completion
    )
    {
        LogTagSupplier logTag = getLogTag();

        String assistanceID = getAssistanceId();
        if(assistanceID == null)
        {
            AppLog.errorTagged(logTag, "Failed to upload image: missing assistance ID.");

            completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing assistance ID.", null), true);

            return;
        }

        ExpertCoreManager expertCoreManager = ExpertCoreManager.getInstance();

        Expert expert = expertCoreManager.getCurrentExpert();
        if(expert == null)
        {
            AppLog.errorTagged(logTag, "Failed to upload image: missing expert.");

            completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing expert.", null), true);

            return;
        }

        String expertId = expert.name;
        if(TextUtils.isEmpty(expertId))
        {
            AppLog.errorTagged(logTag, "Failed to upload image: missing expert name.");

            completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing expert name.", null), true);

            return;
        }

        String webToken = expert.webToken;
        if(TextUtils.isEmpty(webToken))
        {
            AppLog.errorTagged(logTag, "Failed to upload image: missing webToken.");

            completion.b(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing webToken.", null), true);

            return;
        }

        // The attempt is logged against 3, e.g. "[attempts = '2/3']" on the second try.
        AppLog.infoTagged(logTag, "Uploading image. [attempts = '" + attempt + "/3']");

        WeakReference<ExpertAssistanceActivity> wr = Utilities.r(this);

        ExpertNetworkManager client = (ExpertNetworkManager) expertCoreManager.getClient();

        // The failure handler receives the attempt number, the weak activity reference and the
        // original bytes, date and location along with the caller's completion.
        Blocks.Completion
        uploadCompletion =
        new Blocks.Completion<>
        (
            new UploadSuccessCallback(logTag, completion, 2),
            new ImageUploadFailureHandler
            (
                logTag,
                attempt,
                wr,
                bytes,
                date,
                location,
                completion,
                2
            )
        );

        LocatedRequestBlock
        block =
        new LocatedRequestBlock
        (
            expertId,
            webToken,
            assistanceID,
            bytes,
            date,
            location,
            uploadCompletion,
            1
        );

        client.getExecutor().b(block, new SpeechResponseBlock(1, uploadCompletion));
    }

    @Override public final boolean supportsScreenSharing()
    {
        return false;
    }

    @Override public final void switchCamera()
    {
        // Outside demo mode the remote side is asked to switch its camera; in demo mode the local
        // switch runs only while resumed and with a live peer connection.
        boolean desired = true;

        if(desired != isDemoMode())
        {
            getRemoteChannel().sendCommand("camera", Boolean.TRUE, false);
        }
        else if(resumed && getPeerConnectionClient() != null)
        {
            runOnUiThread(new SwitchTask(1));
        }
    }


    @Override public final void onCameraStarted()
    {

    }

    @Override public final void onCameraSwitched()
    {

    }

    @Override public final void onCameraStopped()
    {

    }

    @Override public final void onReconnecting()
    {
        runOnUiThread(new ActivityActionRunnable2(this, 9));
    }

    @Override public final void applyZoom()
    {
        // The zoom level is mapped to 4x + 1, so 0 gives 1.0, 0.5 gives 3.0 and 1 gives 5.0.
        InputManager.setCameraZoomLevel(zoomLevel * 4.0f + 1.0f);
    }

    @Override public final void onVideoStarted()
    {
        runOnUiThread(new ActivityActionRunnable2(this, 6));
    }

    @Override public final void onScreenTapped(float x, float y)
    {
        super.onScreenTapped(x, y);

        // The tap action 17 runs only when nothing is being shared.
        if(getShareMode() == ShareMode.NONE)
        {
            runOnUiThread(new ActivityActionRunnable2(this, 17));
        }
    }

    @Override public final void onPeerConnectionClosed()
    {
        runOnUiThread(new ActivityActionRunnable2(this, 15));
    }

    @Override public final void onSensorsStateChanged(boolean sensorsActive)
    {
        runOnUiThread(new ActivityActionRunnable2(this, 5));
    }

    @Override public final void onArStateChanged(AssistanceProtocolHandler handler, boolean active)
    {
        super.onArStateChanged(handler, active);

        runOnUiThread(new SwitchTask(2));
    }

    @Override public final void handleProtocolMessage(AssistanceProtocolHandler handler, int messageId)
    {
        // Protocol messages are passed to the base handler only in demo mode and ignored
        // otherwise.
        if(!isDemoMode())
        {
            return;
        }

        super.handleProtocolMessage(handler, messageId);
    }

    /**
     * The FREEZE mode is set first; when sharing, the share controls are hidden, and action 8 runs
     * only if the frozen state differs from the request and no freeze is already pending.
     */
    @Override public final void onFreezeChanged(boolean freeze)
    {
        setShareMode(ShareMode.FREEZE, freeze);

        if(isSharing())
        {
            setShareControlsVisible(false);

            if(isFrozen() != freeze)
            {
                if(!isFreezePending())
                {
                    runOnUiThread(new ActivityActionRunnable2(this, 8));
                }
            }
        }
    }

    /**
     * The expert's Freeze is the customer's picture: the customer is asked, and its "freezed" answer sets the mode
     * (onFreezeChanged). The expert's AR asks the customer's side to start augmented reality; its "armoderesult"
     * tells a failure.
     */
    @Override public final void onHudModeChanged(AssistanceHudFragment fragment, ShareMode mode, boolean enabled)
    {
        // Freeze returns before the base handler, so the local share mode is left to
        // onFreezeChanged when the remote answer arrives.
        if(mode == ShareMode.FREEZE)
        {
            sendParameter(enabled, "freeze");
            return;
        }

        super.onHudModeChanged(fragment, mode, enabled);

        if(mode == ShareMode.AUGMENTED_REALITY)
        {
            sendParameter(enabled, "armode");
        }
    }

    @Override public final void refreshControls()
    {
        // Two separate UI actions, 10 then 16, are posted in that order.
        runOnUiThread(new ActivityActionTask(this, 10));
        runOnUiThread(new ActivityActionRunnable2(this, 16));
    }

    @Override public final void onDisconnected()
    {
        runOnUiThread(new ActivityActionRunnable2(this, 11));
    }

    @Override public final void onCallError(int code, String message)
    {
        super.onCallError(code, message);

        runOnUiThread(new ActivityActionRunnable2(this, 4));
    }

    @Override public final void onArModeRequested(AssistanceProtocolHandler handler, boolean start)
    {
        // A failed mode change answers the handler with code 2; stopping also posts action 14
        // whether or not the change succeeded.
        boolean result = setShareMode(ShareMode.AUGMENTED_REALITY, start);

        if(!result)
        {
            handler.sendArModeResult(2, "Failed to start augmented reality.", false);
        }

        if(!start)
        {
            runOnUiThread(new ActivityActionRunnable2(this, 14));
        }
    }

    @Override public final void onArCalibrationChanged(boolean active)
    {
        Object[] args = { active };

        AppLog.infoTagged
        (
            this,
            String.format(Locale.US, "AR calibration state changed. [isActive = '%s']", args)
        );
    }

    @Override public final float getAspectRatio()
    {
        // When the render view is the input manager's own surface, its SAR is used; any other view
        // uses the rendered aspect ratio.
        if(getRenderView() == InputManager.getSurfaceView())
        {
            return InputManager.getSAR();
        }

        return getRenderAspectRatio();
    }


    /**
     * This side does not resolve anchors; the completion gets an error with Integer.MAX_VALUE as
     * its code.
     */
    @Override public final void resolveAnchor(Geometry.Point percentagePosition, Blocks.Completion completion)
    {
        completion.b(new com.syvonia.jfkit.data.Error(Integer.MAX_VALUE, "ExpertAssistanceActivity", null, null), true);
    }




    @Override public final void placeAnchor(Geometry.Point worldPosition, Blocks.Completion completion)
    {
        completion.b(new com.syvonia.jfkit.data.Error(Integer.MAX_VALUE, "ExpertAssistanceActivity", null, null), true);
    }

    @Override public final void setMainView(View view)
    {
        super.setMainView(view);

        // Remote video counts as shown for any main view other than the local video view.
        setShowingRemoteVideo(view != getLocalVideoView());
    }

    @Override public final void placeAnchor3D(BoardView catView, String objectID, Geometry.Point worldPosition, Blocks.Completion completion)
    {
        // The world position is turned into a percentage of the board's drawing bounds before it
        // is sent to the remote side.
        Geometry.Point point = BaseShape.toPercent(worldPosition, catView.getDrawingBounds());

        getRemoteChannel().requestAnchor3DAck(objectID, point, new Blocks.SimpleCompletion(new CompletionAction(2, completion), new SpeechResponseBlock(1, completion)));
    }

    @Override public final void updateAnchor3D(BoardView catView, String objectID, Geometry.Point worldPosition, Blocks.Completion completion)
    {
        Geometry.Point loc = BaseShape.toPercent(worldPosition, catView.getDrawingBounds());

        // Unlike placeAnchor3D, the caller's completion is passed straight to the remote channel
        // without wrapping.
        getRemoteChannel().requestAnchor3DCallback(objectID, loc, completion);
    }

    @Override public final void requestSnapshot(int i, Blocks.Completion completion)
    {
        completion.b(new com.syvonia.jfkit.data.Error(Integer.MAX_VALUE, WebRtcActivity.ERROR_DOMAIN, null, null), false);
    }

    @Override
    public final void attachFragment(AssistanceHudFragment fragment)
    {
        // Demo mode attaches the fragment through the base class; otherwise the remote side is
        // sent a "picture" command with 2,000 as its value.
        if(isDemoMode())
        {
            super.attachFragment(fragment);

            return;
        }

        getRemoteChannel().sendCommand("picture", 2_000, false);
    }


    @Override public final void setConnectionQuality(ConnectionQuality quality)
    {
        // The base class stores the quality first, then the HUD bar is updated on the UI thread.
        super.setConnectionQuality(quality);

        showConnectionQuality(quality);
    }

    @Override public final void onBandwidthChanged(BandwidthIndicator indicator, int percent, boolean activeCall)
    {
        ConnectionQuality
        quality =
        ConnectionQuality.fromPercent(percent);

        // A percent with no matching quality is treated as GOOD, so the HUD and base class never
        // receive null.
        if(quality == null)
        {
            quality = ConnectionQuality.GOOD;
        }

        setConnectionQuality(quality);

        // The refresh runnable gets the raw percent, not the mapped quality, together with the
        // indicator and the activeCall flag.
        ExpertRefreshRunnable r = new ExpertRefreshRunnable(this, percent, activeCall, indicator);
        runOnUiThread(r);
    }
}
