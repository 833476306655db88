package com.dorvano.client.dependencies.webrtc.activities;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvano.assistance.AssistanceStatus;
import com.dorvano.assistance.BandwidthIndicator;
import com.dorvano.assistance.BandwidthListener;
import com.dorvano.assistance.Capabilities;
import com.dorvano.assistance.CapabilitiesBuilder;
import com.dorvano.assistance.ConnectionQuality;
import com.dorvano.assistance.LayoutListener;
import com.dorvano.assistance.MeetingCallbacks;
import com.dorvano.assistance.MeetingHandler;
import com.dorvano.assistance.MeetingListener;
import com.dorvano.assistance.PeerSettings;
import com.dorvano.assistance.PercentFrameLayout;
import com.dorvano.assistance.ShareMode;
import com.dorvano.assistance.drawings.shapes.flat.BaseShape;
import com.dorvano.assistance.speech.SpeechController;
import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.databinding.CallScreenBinding;
import com.dorvano.client.databinding.VideoBindingBase;
import com.dorvano.client.dependencies.webrtc.ActivityHost2;
import com.dorvano.client.dependencies.webrtc.AssistanceProtocolHandler;
import com.dorvano.client.dependencies.webrtc.AssistanceView;
import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceHudFragment;
import com.dorvano.client.dependencies.webrtc.fragments.FragmentCallbacks;
import com.dorvano.client.dependencies.webrtc.fragments.SpeechDialogHost;
import com.dorvano.client.dependencies.webrtc.fragments.ToolSelectionListener;
import com.dorvano.client.dependencies.webrtc.views.BoardActions;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.layout.ActivityIndicatorView;
import com.dorvano.core.managers.ServerConnectionManager;
import com.dorvano.data.AgreementData;
import com.dorvano.data.AssistanceData;
import com.dorvano.data.AssistanceOutgoingMessage;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ErrorInfo;
import com.dorvano.data.MessageDirection;
import com.dorvano.data.TranslationLanguage;
import com.dorvano.data.TranslationSettings;
import com.dorvano.persistence.ChatRoomsStore;
import com.dorvano.client.glasses.R;
import com.dorvano.roots.BaseActivity;
import com.dorvano.roots.ViewAddItem;
import com.dorvano.video.CameraSelectionCallback;
import com.dorvano.video.InputManager;
import com.dorvano.video.NativeVideoCapturer;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.data.Image;
import com.syvonia.jfkit.utilities.Utilities;

import annotations.Annotation;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;
import app.device.JsonUtils;
import app.device.MainThreadHandlers;
import app.dispatch3.LocationProvider;
import app.rtc.RtcClient;
import app.rtc.RtcListener;
import commands.DrawingCommand;
import shapes.ShapeIcon;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.RTCStatsReport;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

/**
 * Base of the assistance call screens (customer, expert, expert as customer). It owns the call's state: the
 * protocol handler that reads and sends the assistance messages, the peer connection client, the signalling client,
 * the HUD fragment and the share mode. The screens override the hooks below; each hook does nothing here unless the
 * call itself needs it.
 */
public abstract class WebRtcActivity extends BaseActivity implements AssistanceView, RtcListener, MeetingListener,
        MeetingCallbacks, ActivityHost2, com.dorvano.video.ActivityHost2, CameraSelectionCallback, FragmentCallbacks, SpeechDialogHost, BandwidthListener, LayoutListener, ToolSelectionListener {

    /** The domain of the errors that the call screens report. */
    public static final String ERROR_DOMAIN = "com.dorvano.client.webrtc";
    public static final int ERROR_CODE_UNSUPPORTED = 1;
    public static final int DEFAULT_FLAG = 0;
    public static final int requestCode = 0;
    public static final int dockedStreamHidden = 0;

    private static final long FALLBACK_INTERVAL_MILLIS = 1000L;

    private final AssistanceProtocolHandler protocolHandler;
    private final Map<String, Long> fallbackTimes = new HashMap<>();
    private PeerConnectionClient peerConnectionClient;
    private PeerConnectionClient pendingConnection;
    private RtcClient rtcClient;
    private AssistanceHudFragment hudFragment;
    /** NONE while nothing is shared, as the HUD and the screens read it. */
    private ShareMode shareMode = ShareMode.NONE;
    private Capabilities capabilities = new CapabilitiesBuilder();
    private Capabilities remoteCapabilities = new CapabilitiesBuilder();
    private final BandwidthIndicator bandwidthMonitor = new BandwidthIndicator();
    private final SourceMessageReceiver sourceMessageReceiver = new SourceMessageReceiver(this, new WeakReference<>(this));
    private final OperationQueue operationQueue = OperationQueue.n(1, "WebRtcActivity.operations");
    private ErrorInfo configuration;
    private String assistanceId;
    private String companyCode;
    private String companyName;
    private String operator;
    private String firstName;
    private String lastName;
    private String sessionId;
    private boolean paused;
    private boolean initiator;
    private boolean iceConnected;
    private boolean audioMuted;
    private boolean demoMode;
    private boolean freezePending;
    private boolean meetingPending;
    private boolean capturing;
    private boolean meetingPaused;
    private boolean takingPicture;
    private boolean torchOn;
    private boolean ledEnabled;
    private boolean recording;
    private boolean frameRequested;
    private boolean voiceDetected;
    private boolean zoomAllowed = true;
    private boolean arActive;
    private boolean showingRemoteVideo = true;
    private long callStartTime;
    private long meetingStartTime;
    private float remoteAspectRatio;
    private float[] projectionMatrix;
    private View mainView;
    private VideoBindingBase videoBinding;
    private View focusedView;

    public final PeerSettings peerSettings = new PeerSettings();
    public final AssistanceStatus assistanceStatus = new AssistanceStatus();
    public final AssistanceStatus translationManager = assistanceStatus;
    public final SpeechController speechController;
    public MeetingHandler meetingHandler;
    public LocationProvider locationManager;
    public TextView statusText;
    public View overlayView;
    public boolean overlayHidden;
    public boolean resumed;
    public boolean reconnectRequested;
    public boolean reconnecting;
    public boolean remoteClosed;
    public boolean terminated;
    public boolean errorOccurred;
    public boolean errorDialogsEnabled = true;
    public boolean connectionFailed;
    public boolean iceFailureHandled;
    /** The ICE state recorded at the first ICE failure. */
    public PeerConnection.IceConnectionState iceFailureState;
    public boolean isInForeground;
    public float cameraOffsetY;
    public float zoomFactor;
    public float zoomLevel;
    public float defaultZoom = 1.0f;
    public float exposurePercent;
    public int exposure;

    public WebRtcActivity() {
        protocolHandler = new AssistanceProtocolHandler(this);
        speechController = new SpeechController(assistanceStatus);
        meetingHandler = new MeetingHandler(this);
        bandwidthMonitor.setListener(this);
    }

    // MARK: Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle extras = intent == null ? null : intent.getExtras();
        if (!readConfiguration(extras) || !readExtras(extras)) {
            AppLog.errorTagged(this, "Assistance can't start: missing or invalid parameters.");
            finish();
            return;
        }
        callStartTime = System.currentTimeMillis();
        InputManager.onActivityCreate(this);
        InputManager.setCameraChangeListener(this);
        registerObservers();
        setUpConnection();
    }

    @Override
    public void onStart() {
        super.onStart();
        InputManager.onActivityStart(this);
    }

    @Override
    public void onStop() {
        InputManager.onActivityStop(this);
        super.onStop();
    }

    @Override
    public void prepareLayout() {
        super.prepareLayout();
        setupFragments();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        isInForeground = true;
        InputManager.onActivityResume(this);
        // The call screen presents the app's dialogs while it shows (the chat messages' alerts).
        DialogManager.registerActivity(this);
    }

    @Override
    public void onPause() {
        DialogManager.unregisterActivity(this);
        InputManager.onActivityPause(this);
        super.onPause();
        paused = true;
        isInForeground = false;
    }

    @Override
    public void onDestroy() {
        // As AssistanceActivity does: the camera's events no longer reach a screen that is gone.
        InputManager.setCameraChangeListener(null);
        unregisterObservers();
        closePeerConnection();
        RtcClient client = rtcClient;
        if (client != null) {
            client.stopExecutor();
            rtcClient = null;
        }
        protocolHandler.setSessionActive(false);
        super.onDestroy();
    }

    // MARK: Hooks of the screens

    /** Reads the extras every call screen takes; false ends the screen. */
    public boolean readConfiguration(Bundle args) {
        if (args == null) {
            return true;
        }
        companyCode = args.getString("com.dorvano.client.companyCode", companyCode);
        companyName = args.getString("com.dorvano.client.companyName", companyName);
        operator = args.getString("com.dorvano.client.operator", operator);
        firstName = args.getString("com.dorvano.client.firstName", firstName);
        lastName = args.getString("com.dorvano.client.lastName", lastName);
        paused = args.getBoolean("com.dorvano.client.paused", false);
        reconnectRequested = args.getBoolean("com.dorvano.client.reconnect", false);
        ErrorInfo info = args.getParcelable("com.dorvano.client.configuration");
        if (info != null) {
            configuration = info;
        }
        return true;
    }

    public boolean readExtras(Bundle extras) {
        return true;
    }

    /**
     * The screens start their connection here (their RTC client's createConnection); the call's peer connection
     * client comes with the connection's settings (applyConnectionConfig).
     */
    public void setUpConnection() {
    }

    /**
     * The screen hears what the peer's protocol commands notify, its manager (startObservingManager) and the chat
     * alerts that arrive during the call (TRANSLATION_RECEIVED_ACTION, shown by showSourceMessage).
     */
    public void registerObservers() {
        protocolHandler.addObserver(this);
        startObservingManager();
        LocalBroadcastManager.getInstance(this).registerReceiver(sourceMessageReceiver, new IntentFilter("TRANSLATION_RECEIVED_ACTION"));
    }

    public void unregisterObservers() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(sourceMessageReceiver);
        stopObservingManager();
        protocolHandler.removeObserver(this);
    }

    public void setupFragments() {
    }

    /** This side hangs up (the HUD's button, an error): the call ends once. */
    public void endCall(boolean forceFeedback) {
        terminate(forceFeedback);
    }

    public void terminate(boolean forceFeedback) {
        if (terminated) {
            return;
        }
        terminated = true;
        startMeetingTimer(forceFeedback);
    }

    // MARK: Connection

    public final AssistanceProtocolHandler getProtocolHandler() {
        return protocolHandler;
    }

    public final AssistanceProtocolHandler getRemoteChannel() {
        return protocolHandler;
    }

    public final PeerConnectionClient getPeerConnectionClient() {
        return peerConnectionClient;
    }

    /**
     * The RTC client's connection settings (RtcClient.createConnection), whose flag tells whether this side offers
     * (the expert's screen does): the call's peer connection client, which sets up the media of the call and its
     * factory, is made for that role, and the peer connection is created with their ICE servers on its executor, then
     * offered.
     */
    public final void applyConnectionConfig(app.rtc.ConnectionConfig config) {
        if (peerConnectionClient == null) {
            initiator = config.isEnabled();
            setPeerConnectionClient(new PeerConnectionClient(EglBase.create(), peerSettings, this, initiator));
            peerConnectionClient.setAudioOptions(peerSettings.toFactoryOptions());
            // The call's recorded audio goes to its speech, which is ready from now on.
            peerConnectionClient.setFrameSink(speechController.start());
        }
        PeerConnectionClient.getExecutor().execute(new app.dispatch.DispatchTask2(7, peerConnectionClient, new ArrayList<>(), config));
        if (initiator) {
            peerConnectionClient.createLocalOffer();
        }
    }

    public void setPeerConnectionClient(PeerConnectionClient client) {
        peerConnectionClient = client;
    }

    public final void setPendingConnection(PeerConnectionClient client) {
        pendingConnection = client;
    }

    public final PeerConnection getPeerConnection() {
        PeerConnectionClient client = peerConnectionClient;
        return client == null ? null : PeerConnectionClient.getPeerConnection(client);
    }

    public final void closePeerConnection() {
        PeerConnectionClient client = peerConnectionClient;
        peerConnectionClient = null;
        pendingConnection = null;
        if (client != null) {
            PeerConnectionClient.closeSynchronously(client);
        }
    }

    /** The peer connection's ICE state, or null without a connection. */
    public final PeerConnection.IceConnectionState getConnectionState() {
        PeerConnection connection = getPeerConnection();
        return connection == null ? null : connection.iceConnectionState();
    }

    public final RtcClient getRtcClient() {
        return rtcClient;
    }

    public final void setRtcClient(RtcClient client) {
        rtcClient = client;
    }

    public final String getClientId() {
        RtcClient client = rtcClient;
        return client == null ? null : client.getClientId();
    }

    public final void handleRemoteDescription(SessionDescription description) {
        PeerConnectionClient client = peerConnectionClient;
        if (client == null) {
            return;
        }
        client.setRemoteDescription(description, null);
    }

    public final void sendLocalDescription(SessionDescription description) {
        RtcClient client = rtcClient;
        if (client == null) {
            return;
        }
        if (description.type == SessionDescription.Type.OFFER) {
            client.queueOffer(description);
        } else {
            client.queueAnswer(description);
        }
    }

    public final void sendMessage(AssistanceOutgoingMessage message) {
        handleOutgoingMessage(message);
    }

    /** The RTC client's signalling (descriptions, candidates, commands without data channel) goes to the peer through the server. */
    public void handleOutgoingMessage(AssistanceOutgoingMessage message) {
        getAuthManager().getClient().sendPayload(message);
    }

    /**
     * Sends a protocol command to the peer as {type: "command", subtype, value} through the data channel, after the
     * delay. A refused send falls back to the signalling socket, at most once a command within a second unless
     * skipFilter is set.
     */
    public final void dispatchDelayed(String command, Object content, boolean skipFilter, long delay) {
        JSONObject packet = new JSONObject();
        JsonUtils.putSafely(packet, "type", "command");
        JsonUtils.putSafely(packet, "subtype", command);
        JsonUtils.putSafely(packet, "value", content);
        DispatchBlock2 fallback = new DispatchBlock2(this, 0, packet);
        Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(null, new SignalingFallbackFailureBlock(getLogTag(),
                skipFilter ? null : fallbackTimes, command, FALLBACK_INTERVAL_MILLIS, fallback));
        Runnable send = () -> {
            PeerConnectionClient client = peerConnectionClient;
            if (client == null) {
                fallback.b();
            } else {
                client.sendDataChannelPacket(packet, completion);
            }
        };
        if (delay > 0L) {
            MainThreadHandlers.runOnMainThreadWithDelay(send, delay);
        } else {
            send.run();
        }
    }

    /** A packet the peer sent through the data channel: protocol commands go to the protocol handler. */
    public final void onDataChannelMessage(JSONObject packet) {
        String command = JsonUtils.getStringOrDefault(packet, "subtype", null);
        if (command == null) {
            AppLog.warnTagged(this, "Dropped data channel packet without command: " + packet);
            return;
        }
        Object value = packet.has("value") ? packet.opt("value") : packet.opt("action");
        protocolHandler.dispatchCommand(command, value == null || value == JSONObject.NULL ? null : String.valueOf(value));
    }

    /** The peer's "camera" command: this side switches its camera (the customer's onRemoteVideoReady). */
    public final void requestDataChannelStatus() {
        onRemoteVideoReady();
    }

    public final void setIceConnected(boolean connected) {
        iceConnected = connected;
    }

    public final boolean isConnectionLost() {
        return !iceConnected && callStartTime != 0L;
    }

    public final boolean isCallActive() {
        return iceConnected && !terminated;
    }

    public final boolean isInitiator() {
        return initiator;
    }

    public final long getCallStartTime() {
        return callStartTime;
    }

    public final long getMeetingStartTime() {
        return meetingStartTime;
    }

    /**
     * Ends the call and hands its result back (AssistanceActivity's own end); the expert's screen ends it in
     * endCall. The flag reaches the server's stop as a lost connection.
     */
    public void startMeetingTimer(boolean immediately) {
        endCall(immediately);
    }

    public final boolean isMeetingPending() {
        return meetingPending;
    }

    public final void setMeetingPending(boolean pending) {
        meetingPending = pending;
    }

    public final BandwidthIndicator getBandwidthMonitor() {
        return bandwidthMonitor;
    }

    public final OperationQueue getOperationQueue() {
        return operationQueue;
    }

    public final OperationQueue getMainOperationQueue() {
        return OperationQueue.getMainQueue();
    }

    public final OperationQueue getStatusQueue() {
        return operationQueue;
    }

    public final String getErrorDomain() {
        return ERROR_DOMAIN;
    }

    public final void onRequestResult(String requestId, boolean success, com.syvonia.jfkit.data.Error error) {
        if (!success) {
            AppLog.errorTagged(this, "Request " + requestId + " failed: " + error);
        }
    }

    public void onPeerConnectionError(String message) {
        AppLog.errorTagged(this, "Peer connection error: " + message);
        onCallError(0, message);
    }

    public void onPeerConnectionError(Throwable error) {
        onPeerConnectionError(error == null ? "" : String.valueOf(error.getMessage()));
    }

    public void onCallError(int code, String message) {
        onConnectionError(code, message);
    }

    public void onConnectionError(int code, String message) {
        errorOccurred = true;
    }

    public static void onIceConnected(WebRtcActivity activity, long delay) {
        activity.setIceConnected(true);
        // The call starts: this side's capabilities, from its own checks, go to the peer.
        CapabilitiesBuilder features = new CapabilitiesBuilder();
        features.setArSupported(activity.canStartAr());
        features.setArV2(activity.canStartAr2());
        activity.onFeaturesChanged(features);
        activity.onConnected();
    }

    // MARK: Assistance data

    /** The expert's assistance of this call (ExpertAssistanceActivity's); a customer's screen has none. */
    public AssistanceData getAssistanceData() {
        return null;
    }

    public static AssistanceData getAssistance(WebRtcActivity activity) {
        return activity.getAssistanceData();
    }

    public final String getAssistanceId() {
        return assistanceId;
    }

    public final void setAssistanceId(String id) {
        assistanceId = id;
    }

    public final String getSessionId() {
        return sessionId != null ? sessionId : assistanceId;
    }

    public final ErrorInfo getConfiguration() {
        return configuration;
    }

    public final ErrorInfo getConnectionInfo() {
        return configuration;
    }

    public final void applyConfiguration(ErrorInfo info) {
        configuration = info;
    }

    public final String getCompanyCode() {
        return companyCode;
    }

    public final String getCompanyName() {
        return companyName;
    }

    public final String getOperator() {
        return operator;
    }

    public final String getOperatorName() {
        return operator;
    }

    public final String getFirstName() {
        return firstName;
    }

    public final String getLastName() {
        return lastName;
    }

    /**
     * The RTC client's last step of a call (FinishBlock): the server hears that the assistance stops (the flag tells a
     * lost connection), then the block ends the screen, whether the server agreed or not.
     */
    public void handleConfirmation(boolean present, Blocks.Block block) {
        LogTagSupplier tag = getLogTag();
        getAuthManager().getClient().setWebRtcEnabled(present,
                new Blocks.SimpleCompletion(new DispatchBlock2(tag, 1, block), new CallbackHandler(tag, 7, block)));
    }

    /** A chat room message of the call is kept in the chat rooms' store, as the chat screens show it. */
    public static void onChatRoomMessage(ChatRoomMessage message) {
        ChatRoomsStore.upsertMessage(message, true, null);
    }

    public static void showSourceMessage(WebRtcActivity activity, ChatRoomMessage message, String text) {
        showStatus(activity, text);
    }

    // MARK: Capabilities and modes

    public final Capabilities getCapabilities() {
        return capabilities;
    }

    public final Capabilities getRemoteCapabilities() {
        return remoteCapabilities;
    }

    /** This side's capabilities: with arV2 the protocol sends whole shapes and clears one by its ID (cancelDrawing). */
    public final void applyCapabilitiesBuilder(CapabilitiesBuilder builder) {
        capabilities = builder;
        protocolHandler.setLivePointerOn(builder.getArV2());
    }

    /** This side's capabilities apply and go to the peer ("features"); AssistanceActivity's applies them outside a meeting. */
    public void onFeaturesChanged(CapabilitiesBuilder builder) {
        applyCapabilitiesBuilder(builder);
        protocolHandler.sendCommand("features", capabilities.toJson(), false);
    }

    public final ShareMode getShareMode() {
        return shareMode;
    }

    public final boolean isSharing() {
        return shareMode != ShareMode.NONE;
    }

    public final boolean isFrozen() {
        return shareMode == ShareMode.FREEZE;
    }

    /** Turns the share mode on or off; a mode this screen does not support is not turned on (false). */
    public final boolean setShareMode(ShareMode mode, boolean enabled) {
        if (enabled && !isModeSupported(mode)) {
            return false;
        }
        if (enabled) {
            ShareMode previous = shareMode;
            shareMode = mode;
            if (previous != ShareMode.NONE && previous != mode) {
                onModeChanged(previous, false);
            }
        } else if (shareMode == mode) {
            shareMode = ShareMode.NONE;
        }
        onModeChanged(mode, enabled);
        // The HUD shows the tools of the mode.
        runOnUiThread(this::updateControls);
        return true;
    }

    public final void setShareModeActive(ShareMode mode, boolean active) {
        setShareMode(mode, active);
    }

    public final boolean tryStartMode(ShareMode mode, boolean enabled) {
        return setShareMode(mode, enabled);
    }

    /** Sends a parameter of the call to the peer as a protocol command. */
    public final void sendParameter(Object value, String command) {
        protocolHandler.sendCommand(command, value, false);
    }

    /** A connected call gives the peer a moment to hear the hang-up before the screen closes. */
    public final boolean needsDelayedFinish() {
        return iceConnected;
    }

    public final boolean isStatsCollectionEnabled() {
        return peerConnectionClient != null && !terminated;
    }

    public final View getLocalVideoView() {
        return videoBinding == null ? null : videoBinding.percentLayout;
    }

    /** Barcode scanning starts and stops with its mode. */
    public void onModeChanged(ShareMode mode, boolean supported) {
        if (mode == ShareMode.BARCODE_SCANNING) {
            if (supported) {
                startBarcodeScanning();
            } else {
                stopBarcodeScanning();
            }
        }
    }

    public boolean isModeSupported(ShareMode mode) {
        return true;
    }

    public final boolean isFreezePending() {
        return freezePending;
    }

    public final void setFreezePending(boolean pending) {
        freezePending = pending;
    }

    public final boolean isArActive() {
        return arActive;
    }

    public final void setArModeEnabled(boolean enabled) {
        arActive = enabled;
    }

    public final void setArViewActive(AssistanceProtocolHandler handler, boolean active, String id) {
        arActive = active;
        onArStateChanged(handler, active);
    }

    public void onArStateChanged(AssistanceProtocolHandler handler, boolean active) {
    }

    public final boolean isDemoMode() {
        return demoMode;
    }

    public final boolean isDemoActive() {
        return demoMode;
    }

    public final boolean isAudioMuted() {
        return audioMuted;
    }

    public final void setAudioEnabled(boolean enabled) {
        audioMuted = !enabled;
        PeerConnectionClient client = peerConnectionClient;
        if (client != null) {
            client.setLocalAudioActive(enabled);
        }
        onMuteChanged(!enabled);
    }

    public void onMuteChanged(boolean muted) {
    }

    public final boolean isLedEnabled() {
        return ledEnabled;
    }

    public final void setTorchOn(boolean on) {
        torchOn = on;
    }

    public final void applyTorch(boolean enabled) {
        torchOn = toggleTorch(enabled) && enabled;
    }

    public final boolean isTorchAllowed(boolean enabled) {
        return !enabled || isFlashAllowed();
    }

    public boolean toggleTorch(boolean enabled) {
        return false;
    }

    public boolean isFlashAllowed() {
        return true;
    }

    public final void setCapturing(boolean value) {
        capturing = value;
    }

    public final void setTakingPicture(boolean value) {
        takingPicture = value;
    }

    public final void setRecordingEnabled(boolean enabled) {
        recording = enabled;
        onRecordingChanged(enabled);
    }

    public static void setRecordingActive(WebRtcActivity activity, boolean active) {
        activity.setRecordingEnabled(active);
    }

    public void onRecordingChanged(boolean active) {
    }

    /**
     * "recvideo" from the peer, through AssistanceProtocolHandler.handleToggleCommand.
     */
    public final void onFlagChanged(boolean recording) {
        runOnUiThread(new CallActionRunnable2(this, recording, 5));
    }

    public static void setFrameRequested(WebRtcActivity activity, boolean requested) {
        activity.frameRequested = requested;
    }

    public static void updateFrameCallback(WebRtcActivity activity, boolean enabled) {
        setFrameRequested(activity, enabled);
    }

    public static void setVoiceDetected(WebRtcActivity activity, boolean detected) {
        activity.voiceDetected = detected;
        activity.assistanceStatus.setVoiceDetected(detected);
    }

    public static void setZoomEnabled(WebRtcActivity activity, boolean enabled) {
        activity.zoomAllowed = enabled;
        activity.updateZoom();
    }

    public static void setDockedStreamHidden(WebRtcActivity activity, boolean hidden) {
        activity.overlayHidden = hidden;
        activity.onDockedChanged(!hidden);
    }

    public void onDockedChanged(boolean docked) {
    }

    public void updateZoom() {
    }

    public final void applyRemoteValue(float value) {
        zoomFactor = value;
        updateZoom();
    }

    public final void setProjectionMatrix(float[] matrix) {
        projectionMatrix = matrix;
    }

    // MARK: Views and HUD

    public final VideoBindingBase getVideoBinding() {
        return videoBinding;
    }

    /** Inflates the call screen; its board, frames and HUD container are the views the screens use. */
    @Override
    public ViewAddItem getLayoutHelper() {
        videoBinding = new CallScreenBinding(getLayoutInflater().inflate(R.layout.assistance_activity, null, false));
        videoBinding.boardView.setDelegate(boardActions);
        mainView = videoBinding.zoomableView;
        statusText = videoBinding.getRoot().findViewById(R.id.assistance_status_text);
        return new ViewAddItem(videoBinding.getRoot());
    }

    public final VideoBindingBase getBinding() {
        return getVideoBinding();
    }

    public AssistanceHudFragment getMeetingFragment() {
        return hudFragment;
    }

    public AssistanceHudFragment getHudFragment() {
        return hudFragment;
    }

    public final void setMeetingFragment(AssistanceHudFragment fragment) {
        hudFragment = fragment;
    }

    public final void setHudFragment(AssistanceHudFragment fragment) {
        hudFragment = fragment;
    }

    public void setMainView(View view) {
        mainView = view;
    }

    public final View getVideoView() {
        return mainView;
    }

    public final View getRenderView() {
        return mainView;
    }

    public final View getCallView() {
        return mainView;
    }

    public void setFocusedView(View view) {
        focusedView = view;
    }

    public final View getFocusView() {
        return focusedView;
    }

    /** Marks the focused view selected (or not), as its state drawable shows it. */
    public final void setFocusViewSelected(boolean selected) {
        if (focusedView != null) {
            focusedView.setSelected(selected);
        }
    }

    /** The camera is busy while it captures for the call. */
    public final boolean isCameraBusy() {
        return capturing;
    }

    /** Docking exists only on split hardware, whose camera part can be docked. */
    public final boolean isDockingActive() {
        return app.device.DeviceModel.isDetachable;
    }

    public final void setRemoteAspectRatio(float ratio) {
        remoteAspectRatio = ratio;
    }

    public final float getVideoAspectRatio() {
        return remoteAspectRatio;
    }

    public final float getRenderAspectRatio() {
        return remoteAspectRatio;
    }

    public final float getFreezeAspectRatio() {
        return remoteAspectRatio;
    }

    public final boolean isStreamingVideo() {
        return remoteAspectRatio > 0.0f;
    }

    public final Geometry.Rect getDisplayRect() {
        View view = mainView;
        Geometry.Size size = view == null ? new Geometry.Size(0.0f, 0.0f) : new Geometry.Size(view.getWidth(), view.getHeight());
        return new Geometry.Rect(new Geometry.Point(0.0f, 0.0f), size);
    }

    public final Geometry.Rect getDrawingRect() {
        return getDisplayRect();
    }

    public final Geometry.Rect getDrawingBounds() {
        return mainView == null ? null : getDisplayRect();
    }

    public final Geometry.Rect getDrawingSize() {
        return getDisplayRect();
    }

    public final boolean isPaused() {
        return paused;
    }

    /** AR tracking is back: the protocol handler places remote 3D shapes again. */
    public void onTrackingFound() {
        getProtocolHandler().setTrackingActive(true);
    }

    /** AR tracking is lost: remote 3D shapes and anchor requests wait until it is found. */
    public void onTrackingLost() {
        getProtocolHandler().setTrackingActive(false);
    }

    /** A meeting is running (started, not starting, stopped or in transition). */
    public final boolean isMeetingActive() {
        return meetingHandler != null && meetingHandler.getState() == com.dorvano.assistance.MeetingState.MEETING_STARTED;
    }

    /** The remote side paused the meeting; the camera stays paused until it resumes. */
    public final boolean isMeetingPaused() {
        return meetingPaused;
    }

    public final void setMeetingPaused(boolean paused) {
        meetingPaused = paused;
    }

    /** Resumes the call's video capture, when a connection exists. */
    public final void startCamera() {
        PeerConnectionClient client = getPeerConnectionClient();
        if (client != null) {
            client.startVideoSource();
        }
    }

    /** The camera input is about to feed the call: capture counts as on, in the current orientation's format. */
    public final void prepareVideoCapturer() {
        capturing = true;
        PeerConnectionClient client = getPeerConnectionClient();
        if (client != null) {
            client.checkOrientation();
        }
    }

    /** The camera input (re)started: the call's capturer resumes. */
    public final void startVideoCapturer() {
        startCamera();
    }

    /** The camera input stopped: the call's capturer pauses. */
    public final void stopVideoCapturer() {
        pauseCamera();
    }

    /** The capturer that feeds the camera frames into the call, or null without local video. */
    public final NativeVideoCapturer getVideoCapturer() {
        PeerConnectionClient client = getPeerConnectionClient();
        return client == null ? null : client.getVideoCapturer();
    }

    /** The frames' orientation no longer matches the capture format: the format is computed again. */
    public final void onCaptureOrientationChanged() {
        PeerConnectionClient client = getPeerConnectionClient();
        if (client != null) {
            client.checkOrientation();
        }
    }

    /** The number of cameras changed: the HUD's buttons and the controls are rebuilt. */
    public final void updateViews() {
        AssistanceHudFragment hud = getHudFragment();
        if (hud != null) {
            hud.refreshViews();
        }
        updateControls();
    }

    /** Whether the main view shows the remote video (else the local preview); the controls follow it. */
    public final void setShowingRemoteVideo(boolean showing) {
        showingRemoteVideo = showing;
        updateControls();
    }

    /** The speech dialog's replay button: the peer's text is spoken again, from the peer's language into this side's. */
    public final void replaySpeech(String text) {
        AssistanceHudFragment hud = getHudFragment();
        if (hud != null && text != null) {
            speechController.speak(text, hud.getTranslationLanguage(), hud.getSpeechLanguage(), 0L, null);
        }
    }

    /** Pauses the call's video capture; the capturer stays, so startCamera resumes it. */
    public final void pauseCamera() {
        PeerConnectionClient client = getPeerConnectionClient();
        if (client != null) {
            client.stopVideoSource();
        }
    }

    /** Stops capturing for the call. */
    public final void stopCamera() {
        pauseCamera();
        capturing = false;
    }

    /** Shows or hides the HUD's progress view while the call loads. */
    public final void setLoading(boolean loading) {
        AssistanceHudFragment hud = getHudFragment();
        if (hud != null) {
            hud.setProgressVisible(loading);
        }
    }

    public final void setStatusVisible(boolean visible) {
        if (statusText != null) {
            statusText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Removes the drawing of this ID from the board (the peer's "drawclear" of one shape, a live pointer's end), or
     * every drawing without an ID.
     */
    public final void showStatusMessage(String shapeId) {
        if (shapeId == null) {
            clearOverlays();
        } else if (videoBinding != null) {
            videoBinding.boardView.removeShapeById(shapeId);
        }
    }

    /** The status text shows the message, or goes without one. */
    public static void showStatus(WebRtcActivity activity, String text) {
        if (activity.statusText != null) {
            activity.statusText.setText(text);
        }
        activity.setStatusVisible(text != null);
    }

    public static void showIndicatorMessage(WebRtcActivity activity, String message, ActivityIndicatorView view) {
        if (view != null) {
            view.setVisibility(message == null ? View.GONE : View.VISIBLE);
        }
        showStatus(activity, message);
    }

    public final void updateProgressMessage(String message, boolean hidden) {
        showStatus(this, hidden ? null : message);
    }

    /** A shape the peer drew goes on the board, on the UI thread (the board draws there). */
    public final void addShape(Annotation shape) {
        runOnUiThread(new ActivityActionRunnable(this, 3, shape));
    }

    public static void onAnnotationReceived(WebRtcActivity activity, Annotation shape) {
        VideoBindingBase binding = activity.videoBinding;
        if (binding != null) {
            binding.boardView.addRemoteShape(shape);
        }
    }

    /** A drawing tool the peer or a voice command chose shows as the HUD's active tool. */
    public final void showShapeIcon(ShapeIcon icon) {
        AssistanceHudFragment hud = getHudFragment();
        if (hud != null) {
            hud.setActiveShape(icon, true);
        }
    }

    /** Shows a picture (a photo the peer shared) in the zoomable view under the board, as the image editor does. */
    public final void displayBitmap(Bitmap bitmap) {
        VideoBindingBase binding = videoBinding;
        if (binding != null) {
            ImageView image = new ImageView(this);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setImageBitmap(bitmap);
            binding.zoomableView.setZoomedView(image);
        }
    }

    /** A photo imported from the gallery was uploaded (its attachment ID): it shows here and the peer gets it. */
    public static void onSnapshotSaved(WeakReference reference, Bitmap bitmap, boolean success, String attachmentId) {
        WebRtcActivity activity = (WebRtcActivity) reference.get();
        if (activity != null && success) {
            activity.runOnUiThread(new ActivityActionRunnable(activity, 5, bitmap));
        }
        sendPicture(activity, attachmentId);
    }

    /** A picture the peer shared was downloaded: it shows on the UI thread. */
    public static void handleDownloadedImage(WeakReference reference, Image image) {
        WebRtcActivity activity = (WebRtcActivity) reference.get();
        if (activity != null) {
            activity.runOnUiThread(new ActivityActionRunnable(activity, 5, image.c()));
        }
    }

    /** The picture the peer asked for was taken and uploaded (its attachment ID, null on failure). */
    public static void handleStringResult(WeakReference reference, String attachmentId) {
        sendPicture((WebRtcActivity) reference.get(), attachmentId);
    }

    /** The picture taken with the HUD's button was uploaded (its attachment ID, null on failure); the user hears it. */
    public static void handleStringValue(WeakReference reference, String attachmentId) {
        WebRtcActivity activity = (WebRtcActivity) reference.get();
        if (sendPicture(activity, attachmentId)) {
            activity.runOnUiThread(() -> Toast.makeText(activity, R.string.assistance_picture_sent, Toast.LENGTH_LONG).show());
        }
    }

    /** The photo-sharing picture (photo and drawings) was uploaded, or not. */
    public static void handleStringCompletion(WeakReference reference, boolean success, String attachmentId) {
        sendPicture((WebRtcActivity) reference.get(), success ? attachmentId : null);
    }

    /**
     * Tells the peer of an uploaded picture ("picture" with its IDs; the expert's gallery lists it); a missing ID
     * tells the user that the picture could not be sent. False when nothing was sent.
     */
    private static boolean sendPicture(WebRtcActivity activity, String attachmentId) {
        if (activity == null) {
            return false;
        }
        if (TextUtils.isEmpty(attachmentId)) {
            AppLog.errorTagged(activity, "Failed to send the picture.");
            activity.runOnUiThread(() -> Toast.makeText(activity, R.string.assistance_picture_failed, Toast.LENGTH_LONG).show());
            return false;
        }
        JSONObject picture = new JSONObject();
        JsonUtils.putSafely(picture, "assistance_id", activity.getAssistanceId());
        JsonUtils.putSafely(picture, "attachment_id", attachmentId);
        activity.protocolHandler.sendCommand("picture", picture, false);
        return true;
    }

    /** The server could not stop the assistance: the screen ends all the same. */
    public static void onStopFailed(LogTagSupplier tag, WeakReference reference) {
        AppLog.warnTagged(tag, "Failed to stop the assistance.");
        WebRtcActivity activity = (WebRtcActivity) reference.get();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /** The position the peer asked for was found; it is sent next (ActivityWeakCallback 11). */
    public static void onLocationUpdated(Location location, WebRtcActivity activity) {
        AppLog.debugTagged(activity, "Location updated. [accuracy = '" + location.getAccuracy() + "']");
    }

    public static void pauseLocalVideo(WebRtcActivity activity) {
        PeerConnectionClient client = activity.peerConnectionClient;
        if (client != null) {
            PeerConnectionClient.pauseVideoCapture(client);
        }
    }

    public static void resumeLocalVideo(WebRtcActivity activity) {
        PeerConnectionClient client = activity.peerConnectionClient;
        if (client != null) {
            PeerConnectionClient.resumeVideoCapture(client);
        }
    }

    public static void resetLayout(WebRtcActivity activity) {
        activity.updateVideoLayout();
    }

    /** Fits the video frame to the shown content's aspect ratio (LayoutCompletionBlock 0). */
    public void updateVideoLayout() {
        Utilities.i(videoBinding, new LayoutCompletionBlock(this, 0), null);
    }

    /** The HUD rebuilds its rows from the call's state. */
    public void updateControls() {
        AssistanceHudFragment hud = getHudFragment();
        if (hud != null) {
            hud.refreshViews();
        }
    }

    /** The recording and picture indicators show while the call records or takes a picture. */
    public void updateCallIndicators() {
        VideoBindingBase binding = videoBinding;
        if (binding != null) {
            binding.overlayLayout.setVisibility(recording ? View.VISIBLE : View.GONE);
            binding.controlsLayout.setVisibility(takingPicture ? View.VISIBLE : View.GONE);
        }
    }

    /** The status bar takes the call's accent colour, through the activity's own status bar state. */
    public void updateStatusBar() {
        Integer color = getAccentColor();
        if (color != null) {
            setStatusBarColor(color);
        }
    }

    /** The HUD names who speaks in the call. */
    public void updateParticipants() {
        AssistanceHudFragment hud = getHudFragment();
        if (hud != null) {
            hud.updateSpeakerName();
        }
    }

    /** The docked video shows unless the peer hid it. */
    public void updateRemoteVideo() {
        VideoBindingBase binding = videoBinding;
        if (binding != null) {
            binding.secondaryFrame.setVisibility(overlayHidden ? View.GONE : View.VISIBLE);
        }
    }

    /** The AR controls are HUD rows. */
    public void updateArControls() {
        updateControls();
    }

    /** The video frame holds its layout while a view moves into it (LayoutCompletionBlock 1). */
    public void beginViewUpdate() {
        videoBinding.percentLayout.suppressLayout(true);
    }

    public void endViewUpdate() {
        videoBinding.percentLayout.suppressLayout(false);
    }

    /** The ended call's controls no longer take input. */
    public void hideControls() {
        AssistanceHudFragment hud = getHudFragment();
        if (hud != null) {
            hud.setHudEnabled(false);
        }
    }

    public void clearOverlays() {
        clearBoard();
    }

    private void clearBoard() {
        VideoBindingBase binding = videoBinding;
        if (binding != null) {
            binding.boardView.clearShapes();
        }
    }

    /** The call is no longer connected and shares nothing. */
    public void resetCallState() {
        setIceConnected(false);
        setShareMode(shareMode, false);
    }

    /** The spoken translation stops and its dialog goes. */
    public void stopPlayback() {
        assistanceStatus.setPlaybackActive(false);
        dismissDialog("SpeechPlaybackDialog");
    }

    /** Every permission the call asked for was granted: the camera feeds the call. */
    public void onPermissionsGranted() {
        startCamera();
    }

    /** The peer's "barcode" command: "get" starts barcode scanning, "cancel" stops it. */
    public void handleFullscreenRequest(Boolean start) {
        setShareMode(ShareMode.BARCODE_SCANNING, start);
    }

    /** The peer's "demo" command. */
    public void setColorPickerMode(boolean enabled) {
        demoMode = enabled;
    }

    /**
     * Removes the dialog fragment shown under this tag, if it is still there.
     */
    public final void dismissDialog(String tag) {
        androidx.fragment.app.Fragment dialog = getSupportFragmentManager().findFragmentByTag(tag);
        if (dialog != null) {
            getSupportFragmentManager().beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
    }

    public void sendRecognizedText(String text) {
        sendText(text);
    }

    public void sendSpeechText(String text) {
        sendText(text);
    }

    public void onRemoteStateChanged(ConnectionQuality state) {
    }

    public void onRemoteStateUpdated(ConnectionQuality state) {
    }

    public void onQualityChanged(AssistanceProtocolHandler handler, ConnectionQuality quality) {
    }

    public void setConnectionQuality(ConnectionQuality quality) {
    }

    public void onAssistanceChanged(AssistanceProtocolHandler handler, boolean active) {
    }

    public void handleProtocolMessage(AssistanceProtocolHandler handler, int messageId) {
    }

    public void onRemoteCommand(String command, String parameters) {
    }

    public void onViewSizeChanged(int width, int height) {
    }

    public void onHudModeChanged(AssistanceHudFragment fragment, ShareMode mode, boolean enabled) {
        setShareMode(mode, enabled);
    }

    public void onResumeMeetingStarted() {
    }

    public void onScreenTapped(float x, float y) {
    }

    public void onConnected() {
    }

    // MARK: Drawings the screens create (the customer side renders them, the expert side doesn't)

    public DrawingCommand createArrow(Geometry.Point head, Geometry.Point tail) {
        return null;
    }

    public DrawingCommand createSymbol(Geometry.Point anchor, float height, int symbolId) {
        return null;
    }

    public DrawingCommand createMark(Geometry.Point anchor) {
        return null;
    }

    public DrawingCommand createBlink(Geometry.Point anchor) {
        return null;
    }

    public DrawingCommand createImage(Geometry.Rect bounding, int resourceId) {
        return null;
    }

    public DrawingCommand createText(DrawingCommand trackable, String text, Integer color) {
        return null;
    }

    public DrawingCommand createLine3D(ArrayList<Geometry.Point> points) {
        return null;
    }

    /** The HUD's drawing tool draws on the board. */
    @Override
    public void onToolSelected(ShapeIcon shape) {
        if (videoBinding != null) {
            videoBinding.boardView.setActiveTool(shape);
        }
    }

    /**
     * The board's delegate: a shape drawn on this side's board goes to the peer's board ("drawshape", in percent of
     * the picture). The screens draw flat shapes here: the 3D drawings are none.
     */
    private final BoardActions boardActions = new BoardActions() {
        @Override
        public void addShape(BaseShape shape) {
            JSONObject json = protocolHandler.shapeToJson(shape);
            if (json != null) {
                protocolHandler.sendCommand("drawshape", json.toString(), false);
            }
        }

        @Override
        public void clearBoard() {
            clearOverlays();
        }

        /** The shapes' outline: the shapes' own (black). */
        @Override
        public Integer getStrokeColor() {
            return null;
        }

        /** The shapes' colour: the company's drawing colour of the call. */
        @Override
        public Integer getFillColor() {
            return configuration == null ? null : configuration.drawColor;
        }

        @Override
        public DrawingCommand drawRect(Geometry.Rect rect, int color) {
            return null;
        }

        @Override
        public DrawingCommand drawCircle(Geometry.Point atPoint, float withRadius, int color) {
            return null;
        }

        @Override
        public DrawingCommand drawPoint(Geometry.Point point, float withRadius) {
            return null;
        }

        @Override
        public DrawingCommand updateText(DrawingCommand command, String text, Integer color) {
            return null;
        }

        @Override
        public void setToolName(String name) {
        }

        @Override
        public DrawingCommand drawLine(Geometry.Point start, Geometry.Point end) {
            return null;
        }

        @Override
        public void playAnimationAt(BoardView controller, String animationName, Geometry.Point atPoint, Blocks.Completion completion) {
        }

        @Override
        public DrawingCommand addShapes(ArrayList drawingCommand) {
            return null;
        }

        @Override
        public DrawingCommand drawEllipse(Geometry.Point atPoint, float withRadius) {
            return null;
        }

        @Override
        public void playAnimation(BoardView controller, String animationName, Geometry.Point atPoint, Blocks.Completion completion) {
        }
    };

    // MARK: AssistanceView

    @Override
    public void resetView() {
        clearBoard();
    }

    @Override
    public DrawingCommand createShapeAt(Geometry.Point point, float size, int index) {
        return createSymbol(point, size, index);
    }

    @Override
    public DrawingCommand findShapeNear(Geometry.Point point) {
        return createBlink(point);
    }

    @Override
    public DrawingCommand findShapeAt(Geometry.Point point) {
        return createMark(point);
    }

    @Override
    public DrawingCommand findShapeInRect(Geometry.Rect rect, int index) {
        return createImage(rect, index);
    }

    @Override
    public DrawingCommand updateShapeLabel(DrawingCommand command, String text, Integer color) {
        return createText(command, text, color);
    }

    @Override
    public DrawingCommand createShapeFromPoints(ArrayList points) {
        return createLine3D(points);
    }

    @Override
    public void transformPoints(float[] matrix, float fov, float aspectRatio) {
        onSensorUpdate(matrix, fov, aspectRatio);
    }

    public void onSensorUpdate(float[] matrix, float fov, float sar) {
    }

    @Override
    public DrawingCommand findShapeBetween(Geometry.Point start, Geometry.Point end) {
        return createArrow(start, end);
    }

    @Override
    public void setAnchor(Geometry.Point anchor, Blocks.Completion completion) {
        createAnchor3D(anchor, completion);
    }

    @Override
    public void moveAnchor(Geometry.Point anchor, Blocks.Completion completion) {
        createPoint3D(anchor, completion);
    }

    public void createAnchor3D(Geometry.Point anchor, Blocks.Completion completion) {
        unsupported(completion);
    }

    public void createPoint3D(Geometry.Point anchor, Blocks.Completion completion) {
        unsupported(completion);
    }

    @Override
    public void setDrawingListener(CapabilitiesBuilder listener) {
        // The peer's "features": kept as its capabilities.
        remoteCapabilities = listener;
    }

    /** The peer's "video" command: its video shows, or not. */
    @Override
    public void setEnabledFlag(boolean isEnabled) {
        runOnUiThread(() -> setShowingRemoteVideo(isEnabled));
    }

    /** The peer calibrates augmented reality ("arcalibrationon"/"off"): the HUD takes no input meanwhile. */
    @Override
    public void setLockedFlag(boolean isLocked) {
        runOnUiThread(() -> {
            AssistanceHudFragment hud = getHudFragment();
            if (hud != null) {
                hud.setHudEnabled(!isLocked);
            }
        });
    }

    @Override
    public void setOwnerState(AssistanceProtocolHandler owner, boolean invokePeerError) {
        // "armode": the peer asks to start or stop augmented reality here.
        startArMode(owner, invokePeerError);
    }

    @Override
    public void clearAll() {
        // "sendlog": the peer asks for this device's logs.
        sendLogs();
    }

    /** The peer's "freezed" answer: its video is frozen, or not. */
    @Override
    public void setVisibleFlag(boolean isVisible) {
        runOnUiThread(() -> onFreezeChanged(isVisible));
    }

    @Override
    public void updateOwner(AssistanceProtocolHandler owner, boolean invokePeerError) {
        // "led": the peer switches this device's torch.
        runOnUiThread(new CallActionRunnable2(this, invokePeerError, 6));
    }

    /**
     * The peer's "picture" command (the interface's name): a picture at most this size is taken and uploaded, and
     * the peer gets its IDs (handleStringResult).
     */
    @Override
    public void reportError(AssistanceProtocolHandler owner, int maxSize) {
        captureFrame(maxSize, new Blocks.Completion((Blocks.CompletionBlock) new ActivityWeakCallback(new WeakReference<>(this), 1)));
    }

    // MARK: RtcListener, MeetingListener, MeetingCallbacks

    @Override
    public void onDisconnected() {
        setIceConnected(false);
    }

    @Override
    public void onCommand(String command, String action) {
        protocolHandler.dispatchCommand(command, action);
    }

    /**
     * The peer ended the assistance (ASSISTANCE_STOPPED through the RTC client); the flag tells a
     * lost peer. The screens hang up in onSensorsStateChanged.
     */
    @Override
    public void onEnabledChanged(boolean enabled) {
        onSensorsStateChanged(enabled);
    }

    /** A candidate the peer sent through the signalling client. */
    @Override
    public void onIceCandidate(IceCandidate candidate) {
        PeerConnectionClient client = peerConnectionClient;
        if (client != null) {
            client.addRemoteIceCandidate(candidate);
        }
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState state) {
    }

    @Override
    public void onPeerConnected() {
        setIceConnected(true);
    }

    @Override
    public void renegotiate() {
        PeerConnectionClient client = peerConnectionClient;
        if (client != null && initiator) {
            client.createLocalOffer();
        }
    }

    @Override
    public JSONObject getBandwidthProperties() {
        return getVideoParameters();
    }

    @Override
    public JSONObject getBitrateSettings() {
        return getVideoParameters();
    }

    @Override
    public void onRtcStats(RTCStatsReport stats) {
        onStatsReady(stats);
    }

    @Override
    public void onStats(StatsReport[] stats) {
        onStatsReady(stats);
    }

    public void onStatsReady(RTCStatsReport report) {
    }

    public void onStatsReady(StatsReport[] stats) {
    }

    @Override
    public void onError(Throwable error) {
        onPeerConnectionError(error);
    }

    /** The meeting started under this session name. */
    @Override
    public void onMessage(String sessionName) {
        meetingStartTime = System.currentTimeMillis();
        onMeetingStarted(sessionName);
    }

    @Override
    public void onMeetingStartFailed() {
        runOnUiThread(() -> Toast.makeText(this, R.string.meeting_start_failed, Toast.LENGTH_LONG).show());
    }

    @Override
    public void onMeetingStopFailed() {
        runOnUiThread(() -> Toast.makeText(this, R.string.meeting_stop_failed, Toast.LENGTH_LONG).show());
    }

    /** The meeting stopped. */
    @Override
    public void onCleared() {
        onMeetingStopped();
    }

    // MARK: FragmentCallbacks

    /** What the HUD reports (a speech recognition error) shows on the call screen. */
    @Override
    public void showTitle(String title) {
        showStatus(this, title);
    }

    @Override
    public void onShareModeToggled(AssistanceHudFragment fragment, ShareMode mode, boolean enabled) {
        onHudModeChanged(fragment, mode, enabled);
    }

    /** The HUD's take-picture button: the picture is uploaded and the peer gets it (handleStringValue). */
    @Override
    public void attachFragment(AssistanceHudFragment fragment) {
        captureFrame(0, new Blocks.Completion((Blocks.CompletionBlock) new ActivityWeakCallback(new WeakReference<>(this), 3)));
    }

    /** The HUD's chat message (typed or spoken) goes to the other side's chat. */
    @Override
    public void sendText(String text) {
        submitChatText(text);
    }

    @Override
    public ShareMode getAssistanceMode() {
        return shareMode;
    }

    @Override
    public void onTorchToggled(boolean enabled) {
        applyTorch(enabled);
    }

    @Override
    public void onHudButtonClicked() {
        endCall(false);
    }

    @Override
    public void onSpeechResultDisplayed(String message) {
        showStatus(this, message);
    }

    /** After a failed speech recognition (shown by showTitle): retry speaking, or not. */
    @Override
    public void showRetry() {
        CharSequence message = statusText == null ? null : statusText.getText();
        DialogManager.showAlert(getString(R.string.general_error), message == null ? null : message.toString(),
                new LabeledBlock(getString(R.string.general_retry), () -> {
                    showStatus(this, null);
                    AssistanceHudFragment hud = getHudFragment();
                    if (hud != null) {
                        hud.startRecording(false);
                    }
                }),
                new LabeledBlock(getString(R.string.general_cancel), () -> showStatus(this, null)), null, 0);
    }

    @Override
    public void onAuxButtonClicked() {
        showStatus(this, null);
        switchCamera();
    }

    /** The HUD's clear button: the drawings go from both boards. */
    @Override
    public void onShareSecondaryActionClicked() {
        clearOverlays();
        protocolHandler.cancelDrawing(null);
    }

    /**
     * The HUD's undo: the last drawing goes from this board, and from the peer's by its ID. Without shape IDs (no arV2)
     * cancelDrawing clears the peer's whole board, and so this one is cleared as well.
     */
    @Override
    public void onShareActionClicked() {
        String shapeId = videoBinding == null ? null : videoBinding.boardView.getLastShapeId();
        if (shapeId != null) {
            if (!protocolHandler.getLivePointerOn()) {
                clearOverlays();
            } else {
                showStatusMessage(shapeId);
            }
            protocolHandler.cancelDrawing(shapeId);
        }
    }

    // MARK: ActivityHost2

    @Override
    public void onSessionFlagChanged(AssistanceProtocolHandler handler, boolean active) {
        onAssistanceChanged(handler, active);
    }

    @Override
    public void onMessage(String assistanceId, String attachmentId) {
        onAttachmentReceived(assistanceId, attachmentId);
    }

    /** The peer's "message" command: the notification is logged and shown over the call, with its link. */
    @Override
    public void onNotification(String title, String message, Uri uri) {
        runOnUiThread(new ActivityTask(title, message, uri));
        AppDelegate.getInstance().showNotificationDialog(title, message, uri);
    }

    // MARK: CameraSelectionCallback

    /**
     * The camera of the call switched (no message; in augmented reality, to the tracking camera) or stopped with the
     * given message.
     */
    @Override
    public void onCameraEvent(int camera, String message) {
        if (message == null) {
            if (shareMode == ShareMode.AUGMENTED_REALITY) {
                onCameraSwitched();
            }
        } else {
            AppLog.warnTagged(this, "Camera " + camera + " stopped: " + message);
            onCameraStopped();
        }
    }

    // MARK: BandwidthListener, LayoutListener

    @Override
    public void onBandwidthChanged(BandwidthIndicator indicator, int percent, boolean activeCall) {
    }

    @Override
    public void onLayoutChanged(PercentFrameLayout layout, boolean secondaryView, int w, int h, int rw, int rh) {
    }

    // MARK: Hooks the chat and translation screens take

    public TranslationLanguage getIncomingStyle(MessageDirection direction) {
        return null;
    }

    public TranslationLanguage getLanguage(MessageDirection direction) {
        return getIncomingStyle(direction);
    }

    public void onStatusChanged(TranslationSettings settings) {
        assistanceStatus.setTranslationSettings(settings);
    }

    public Integer getAccentColor() {
        return null;
    }

    public JSONObject getVideoParameters() {
        return null;
    }

    // MARK: Hooks the screens override (each version of the screens takes its own)

    /** A chat message of the call; the customer's screens keep it for the company's chat (saveChatMessage). */
    public void submitChatText(String text) {
        saveChatMessage(text);
    }

    /** Back goes to the screens' own hooks; BackPressCallback leaves the screen only where neither takes it. */
    @Override
    public boolean isVoipCallActivity() {
        return onBackRequested() || onBackPressedHandled();
    }

    public boolean onBackRequested() {
        return false;
    }

    public boolean canFocus(boolean autoFocus) {
        return true;
    }

    public void onArStopped() {
        arActive = false;
    }

    public void showError(String errorMessage) {
        showStatus(this, errorMessage);
    }

    public boolean isDarkTheme() {
        return false;
    }

    public boolean supportsAugmentedReality() {
        return false;
    }

    public boolean supportsChat() {
        return false;
    }

    /** The manager whose connection carries this screen's call. */
    public abstract ServerConnectionManager getAuthManager();

    public void onAttachmentReceived(String assistanceID, String attachmentID) {
    }

    public void joinMeeting(String id) {
    }

    public void onArProjectionChanged(float[] modelViewMatrix, float deviceHeight, float deviceVFOV) {
        setProjectionMatrix(modelViewMatrix);
    }

    public DrawingCommand createEllipse(Geometry.Point center, Geometry.Point bottomRight) {
        return null;
    }

    public DrawingCommand createFreehandLine(Geometry.Point origin, float strokeWidth, int color) {
        return null;
    }

    public DrawingCommand addChild(DrawingCommand drawingCommand, String id, Integer index) {
        return null;
    }

    public DrawingCommand createStraightLine(Geometry.Point point, float strokeWidth, int color) {
        return null;
    }

    public DrawingCommand createRectangle(Geometry.Rect percentage, int color) {
        return null;
    }

    public DrawingCommand createDot(Geometry.Point point, float strokeWidth) {
        return null;
    }

    public DrawingCommand createStamp(Geometry.Point percentage, float scale) {
        return null;
    }

    public DrawingCommand createGroup(ArrayList commands) {
        return null;
    }

    public DrawingCommand createHighlight(Geometry.Rect percentage, int color) {
        return null;
    }

    public DrawingCommand createPin(Geometry.Point percentage) {
        return null;
    }

    public DrawingCommand updateCommand(DrawingCommand drawingCommand, String id, Integer index) {
        return null;
    }

    public DrawingCommand createPointer(Geometry.Point percentage) {
        return null;
    }

    public DrawingCommand createPolyline(ArrayList commands) {
        return null;
    }

    public boolean canUseNativeCapture() {
        return false;
    }

    public boolean isPowerActive() {
        return false;
    }

    public boolean supportsLocalCapture() {
        return false;
    }

    public void downloadAttachment(Blocks.Completion completion, String attachmentID) {
        unsupported(completion);
    }

    public boolean isCustomerSide() {
        return false;
    }

    public boolean supportsRemoteDrawing() {
        return false;
    }

    public void onCaptureStopped() {
    }

    public void uploadImage(Utilities.Getter bytes, Date date, Location location, int attempt, Blocks.Completion completion) {
        unsupported(completion);
    }

    public boolean supportsScreenSharing() {
        return false;
    }

    /** The HUD's camera button: this side's camera switches (the expert's screen asks the customer's instead). */
    public void switchCamera() {
        onRemoteVideoReady();
    }

    public void onCameraStarted() {
    }

    public void onCameraSwitched() {
    }

    public void onCameraStopped() {
    }

    public void onReconnecting() {
        reconnecting = true;
    }

    public void applyZoom() {
        updateZoom();
    }

    public void onVideoStarted() {
    }

    public void onPeerConnectionClosed() {
    }

    public void onSensorsStateChanged(boolean sensorsActive) {
    }

    public void onFreezeChanged(boolean freeze) {
    }

    public void refreshControls() {
        updateControls();
    }

    public void onArModeRequested(AssistanceProtocolHandler handler, boolean start) {
    }

    public void onArCalibrationChanged(boolean active) {
    }

    public float getAspectRatio() {
        return remoteAspectRatio;
    }

    public void resolveAnchor(Geometry.Point percentagePosition, Blocks.Completion completion) {
        unsupported(completion);
    }

    public void placeAnchor(Geometry.Point worldPosition, Blocks.Completion completion) {
        unsupported(completion);
    }

    public void placeAnchor3D(BoardView board, String objectID, Geometry.Point worldPosition, Blocks.Completion completion) {
        unsupported(completion);
    }

    public void updateAnchor3D(BoardView board, String objectID, Geometry.Point worldPosition, Blocks.Completion completion) {
        unsupported(completion);
    }

    public void requestSnapshot(int size, Blocks.Completion completion) {
        unsupported(completion);
    }

    public void downloadImage(Blocks.Completion completion, String url) {
        unsupported(completion);
    }

    public boolean isFrontCameraFrozen() {
        return false;
    }

    public boolean onBackPressedHandled() {
        return false;
    }

    public boolean isTrackingAllowed() {
        return false;
    }

    public void onMeetingTimeUpdated() {
    }

    public void startBarcodeScanning() {
    }

    public void onMeetingPaused() {
    }

    public void stopBarcodeScanning() {
    }

    public void startArMode(AssistanceProtocolHandler handler, boolean enabled) {
    }

    public void onRemoteVideoReady() {
    }

    public void onSessionEnded() {
    }

    public void onConnectionUpdated() {
    }

    public void captureFrame(int size, Blocks.Completion completion) {
        unsupported(completion);
    }

    public void onMeetingStarted(String meetingId) {
    }

    public DrawingCommand createSymbol2(Geometry.Point anchor, float height, int symbolId) {
        return null;
    }

    public DrawingCommand createMark(Geometry.Point anchor, float height) {
        return null;
    }

    public void showStatusText(String text) {
        showStatus(this, text);
    }

    public void saveChatMessage(String message) {
    }

    public float getSampleAspectRatio() {
        return remoteAspectRatio;
    }

    public void onViewportRatioChanged(AssistanceStatus status, float ratio) {
    }

    public DrawingCommand createArrow2(Geometry.Point head, Geometry.Point tail) {
        return null;
    }

    public void onMeetingStopped() {
    }

    public void createAnchor3D(BoardView board, String name, Geometry.Point anchor, Blocks.Completion completion) {
        unsupported(completion);
    }

    /** A screen that tracks nothing itself (the expert's) runs AR as far as it supports it (AssistanceActivity's check). */
    public boolean canStartAr() {
        return supportsAugmentedReality();
    }

    public boolean canStartAr2() {
        return supportsAugmentedReality();
    }

    public DrawingCommand createLine3D2(ArrayList<Geometry.Point> points) {
        return null;
    }

    public void onCameraReady() {
    }

    public void onStopRecording() {
    }

    public DrawingCommand createBlink(Geometry.Point anchor, float height) {
        return null;
    }

    public boolean isDemoAllowed() {
        return false;
    }

    public void createPoint3D(BoardView board, String name, Geometry.Point anchor, Blocks.Completion completion) {
        unsupported(completion);
    }

    public void onPreviewToggled(boolean enabled) {
    }

    public boolean hasMultipleCameras() {
        return false;
    }

    public DrawingCommand createText2(DrawingCommand trackable, String text, Integer color) {
        return null;
    }

    public boolean isExposureAllowed() {
        return false;
    }

    public boolean isDualCameraAllowed() {
        return false;
    }

    public DrawingCommand createImage2(Geometry.Rect bounding, int resourceId) {
        return null;
    }

    public boolean isExpert() {
        return false;
    }

    public String getTagName() {
        return "WebRtcActivity";
    }

    @Override
    public String getLogName() {
        return getTagName();
    }

    public void stopObservingManager() {
    }

    public void startObservingManager() {
    }

    public void sendLogs() {
    }

    public void onAssistanceSettingsChanged(TranslationSettings settings) {
        onStatusChanged(settings);
    }

    private void unsupported(Blocks.Completion completion) {
        completion.b(new com.syvonia.jfkit.data.Error(ERROR_CODE_UNSUPPORTED, ERROR_DOMAIN, "Not supported on this screen.", null), false);
    }
}
