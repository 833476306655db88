package com.dorvano.client.dependencies.webrtc.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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
import com.dorvano.assistance.speech.SpeechController;
import com.dorvano.client.databinding.CallScreenBinding;
import com.dorvano.client.databinding.VideoBindingBase;
import com.dorvano.client.dependencies.webrtc.ActivityHost2;
import com.dorvano.client.dependencies.webrtc.AssistanceProtocolHandler;
import com.dorvano.client.dependencies.webrtc.AssistanceView;
import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;
import com.dorvano.client.dependencies.webrtc.fragments.AssistanceHudFragment;
import com.dorvano.client.dependencies.webrtc.fragments.FragmentCallbacks;
import com.dorvano.client.dependencies.webrtc.fragments.SpeechDialogHost;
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
        MeetingCallbacks, ActivityHost2, com.dorvano.video.ActivityHost2, CameraSelectionCallback, FragmentCallbacks, SpeechDialogHost, BandwidthListener, LayoutListener {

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
    private final Capabilities capabilities = new CapabilitiesBuilder();
    private Capabilities remoteCapabilities = new CapabilitiesBuilder();
    private final BandwidthIndicator bandwidthMonitor = new BandwidthIndicator();
    private final OperationQueue operationQueue = OperationQueue.n(1, "WebRtcActivity.operations");
    private AssistanceData assistanceData;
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
    }

    @Override
    public void onPause() {
        InputManager.onActivityPause(this);
        super.onPause();
        paused = true;
        isInForeground = false;
    }

    @Override
    public void onDestroy() {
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

    /** Creates the call's peer connection client, which sets up the media of the call. */
    public void setUpConnection() {
        if (peerConnectionClient == null) {
            setPeerConnectionClient(new PeerConnectionClient(EglBase.create(), peerSettings, this, initiator));
            peerConnectionClient.setAudioOptions(peerSettings.toFactoryOptions());
        }
    }

    public void registerObservers() {
    }

    public void unregisterObservers() {
    }

    public void setupFragments() {
    }

    public void endCall(boolean forceFeedback) {
        terminate(forceFeedback);
    }

    public void terminate(boolean forceFeedback) {
        if (terminated) {
            return;
        }
        terminated = true;
        RtcClient client = rtcClient;
        if (client != null) {
            client.closeAndNotify();
        }
        finish();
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
     * The RTC client's connection settings (RtcClient.createConnection): the peer connection is
     * created with their ICE servers on the client's executor.
     */
    public final void applyConnectionConfig(app.rtc.ConnectionConfig config) {
        PeerConnectionClient client = peerConnectionClient;
        if (client != null) {
            PeerConnectionClient.getExecutor().execute(new app.dispatch.DispatchTask2(7, client, new ArrayList<>(), config));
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

    public void handleOutgoingMessage(AssistanceOutgoingMessage message) {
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

    public final void requestDataChannelStatus() {
        protocolHandler.sendCommand("datachannel", true, false);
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

    public void startMeetingTimer(boolean immediately) {
        meetingStartTime = System.currentTimeMillis();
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
        activity.onConnected();
    }

    // MARK: Assistance data

    public final AssistanceData getAssistanceData() {
        return assistanceData;
    }

    public final void setAssistanceData(AssistanceData data) {
        assistanceData = data;
    }

    public static AssistanceData getAssistance(WebRtcActivity activity) {
        return activity.assistanceData;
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

    public final ErrorInfo getErrorInfo() {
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

    public void handleAgreement(AgreementData agreement) {
    }

    /** The RTC client's last step of a call (FinishBlock): it runs whatever the flag, as without a screen. */
    public void handleConfirmation(boolean present, Blocks.Block block) {
        if (block != null) {
            block.b();
        }
    }

    public static void onChatRoomMessage(ChatRoomMessage message) {
    }

    public static void showSourceMessage(WebRtcActivity activity, ChatRoomMessage message, String text) {
        activity.showStatusMessage(text);
    }

    // MARK: Capabilities and modes

    public final Capabilities getCapabilities() {
        return capabilities;
    }

    public final Capabilities getRemoteCapabilities() {
        return remoteCapabilities;
    }

    public final void applyCapabilitiesBuilder(CapabilitiesBuilder builder) {
        remoteCapabilities = builder;
        onFeaturesChanged(builder);
    }

    public void onFeaturesChanged(CapabilitiesBuilder builder) {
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
            shareMode = mode;
        } else if (shareMode == mode) {
            shareMode = ShareMode.NONE;
        }
        onModeChanged(mode, enabled);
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

    public void updatePowerMode() {
    }

    public boolean isExternalCamera() {
        return false;
    }

    public void setShareControlsVisible(boolean visible) {
    }

    public void showConnectionQuality(ConnectionQuality quality) {
    }

    public final View getLocalVideoView() {
        return videoBinding == null ? null : videoBinding.percentLayout;
    }

    public void onModeChanged(ShareMode mode, boolean supported) {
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

    public final boolean isShowingRemoteVideo() {
        return showingRemoteVideo;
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

    public final void showStatusMessage(String text) {
        if (statusText != null) {
            statusText.setText(text);
        }
        setStatusVisible(text != null);
    }

    public static void showStatus(WebRtcActivity activity, String text) {
        activity.showStatusMessage(text);
    }

    public static void showIndicatorMessage(WebRtcActivity activity, String message, ActivityIndicatorView view) {
        if (view != null) {
            view.setVisibility(message == null ? View.GONE : View.VISIBLE);
        }
        activity.showStatusMessage(message);
    }

    public final void updateProgressMessage(String message, boolean hidden) {
        showStatusMessage(hidden ? null : message);
    }

    public final void addShape(Annotation shape) {
        VideoBindingBase binding = videoBinding;
        if (binding != null) {
            binding.boardView.addRemoteShape(shape);
        }
    }

    public final void showShapeIcon(ShapeIcon icon) {
    }

    public final void displayBitmap(Bitmap bitmap) {
    }

    public static void onSnapshotSaved(WeakReference reference, Bitmap bitmap, boolean success, String path) {
    }

    public static void handleDownloadedImage(WeakReference reference, Image image) {
    }

    public static void handleStringResult(WeakReference reference, String value) {
    }

    public static void handleStringValue(WeakReference reference, String value) {
    }

    public static void handleStringCompletion(WeakReference reference, boolean success, String value) {
    }

    public static void onStopFailed(LogTagSupplier tag, WeakReference reference) {
    }

    public static void onLocationUpdated(Location location, WebRtcActivity activity) {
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

    public void updateVideoLayout() {
    }

    public void updateControls() {
    }

    public void updateCallIndicators() {
    }

    public void updateStatusBar() {
    }

    public void updateParticipants() {
    }

    public void updateRemoteVideo() {
    }

    public void updateArControls() {
    }

    public void beginViewUpdate() {
    }

    public void endViewUpdate() {
    }

    public void hideControls() {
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

    public void resetCallState() {
    }

    public void stopPlayback() {
    }

    public void onPermissionsGranted() {
    }

    public void handleFullscreenRequest(Boolean fullscreen) {
    }

    public void setColorPickerMode(boolean enabled) {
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
        applyCapabilitiesBuilder(listener);
    }

    @Override
    public void setEnabledFlag(boolean isEnabled) {
    }

    @Override
    public void setLockedFlag(boolean isLocked) {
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

    @Override
    public void setVisibleFlag(boolean isVisible) {
    }

    @Override
    public void updateOwner(AssistanceProtocolHandler owner, boolean invokePeerError) {
        // "led": the peer switches this device's torch.
        runOnUiThread(new CallActionRunnable2(this, invokePeerError, 6));
    }

    @Override
    public void reportError(AssistanceProtocolHandler owner, int errorCode) {
        onConnectionError(errorCode, null);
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

    @Override
    public void onMessage(String message) {
        showStatusMessage(message);
    }

    @Override
    public void onMeetingStartFailed() {
    }

    @Override
    public void onMeetingStopFailed() {
    }

    @Override
    public void onCleared() {
    }

    // MARK: FragmentCallbacks

    @Override
    public void showTitle(String title) {
        setTitle(title);
    }

    @Override
    public void onShareModeToggled(AssistanceHudFragment fragment, ShareMode mode, boolean enabled) {
        onHudModeChanged(fragment, mode, enabled);
    }

    @Override
    public void attachFragment(AssistanceHudFragment fragment) {
        hudFragment = fragment;
    }

    @Override
    public void sendText(String text) {
        protocolHandler.sendCommand("text", text, false);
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
        showStatusMessage(message);
    }

    @Override
    public void showRetry() {
    }

    @Override
    public void onAuxButtonClicked() {
        showStatusMessage(null);
    }

    @Override
    public void onShareSecondaryActionClicked() {
        hideKeyboard();
    }

    @Override
    public void onShareActionClicked() {
        updateControls();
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

    @Override
    public void onNotification(String title, String message, Uri uri) {
        showStatusMessage(title == null ? message : message == null ? title : title + ": " + message);
    }

    // MARK: CameraSelectionCallback

    /** The camera of the call switched (no message) or stopped with the given message. */
    @Override
    public void onCameraEvent(int camera, String message) {
        if (message == null) {
            onCameraSwitched();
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

    public void submitChatText(String text) {
        sendText(text);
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
        showStatusMessage(errorMessage);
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

    public ServerConnectionManager getAuthManager() {
        return null;
    }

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

    public void switchCamera() {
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
        showStatusMessage(text);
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

    public boolean canStartAr() {
        return false;
    }

    public boolean canStartAr2() {
        return false;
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
