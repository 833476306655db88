/*
 * Drives one WebRTC peer connection for a call. It builds the factory with an audio device module
 * and either hardware or software video codecs, then creates the connection and an optional data
 * channel. It attaches local audio and video senders, with video fed by a native capturer, and
 * routes the chosen remote video track to a set of sinks. Public instance methods mostly queue
 * numbered tasks on one static single-thread executor shared by all instances, so that work runs
 * one task at a time in submission order; the static helpers take the client explicitly and read
 * or change its private state. Remote session descriptions are rewritten as text before they are
 * applied, to move a preferred codec to the front and add bitrate attributes. Flags used from
 * several threads, such as the enabled and active states, the capture formats and capturePaused,
 * are read and written under the client's own monitor, and the error flag blocks most negotiation
 * steps until it is cleared.
 */
package com.dorvano.client.dependencies.webrtc;

import android.content.res.Configuration;
import android.media.AudioFormat;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import app.callbacks.AppLog;
import callbacks.ClientBlock;
import app.callbacks.LogTagSupplier;
import app.callbacks.TaskRunner;
import com.dorvano.assistance.DataChannelSettings;
import com.dorvano.assistance.MeetingListener;
import com.dorvano.assistance.PeerSettings;
import com.dorvano.assistance.VideoFrameListener;
import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;
import com.dorvano.roots.BaseApplication;
import com.dorvano.roots.BaseLoggable;
import com.dorvano.video.InputManager;
import com.dorvano.video.NativeVideoCapturer;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Utilities;
import app.rtc.ConnectionConfig;
import app.device.DeviceModel;
import app.device.JsonUtils;
import app.device.MainThreadHandlers;
import app.dispatch.DispatchTask;
import app.dispatch.DispatchTask2;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpSender;
import org.webrtc.SessionDescription;
import org.webrtc.SoftwareVideoDecoderFactory;
import org.webrtc.SoftwareVideoEncoderFactory;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Peer connection client implementation.
 * <p>
 * Work on the peer connection is dispatched to a single-threaded executor.
 */
public final class PeerConnectionClient extends BaseLoggable {

    /**
     * Audio constraint keys used by setupLocalAudio; each is set to "false" only when
     * config.audioProcessingDisabled is true.
     */
    private static final String NOISE_SUPPRESSION_KEY = "googNoiseSuppression";
    private static final String DTLS_SRTP_KEY_AGREEMENT_KEY = "DtlsSrtpKeyAgreement";
    /**
     * Attribute names that setStartBitrate appends, together with START_BITRATE_KEY, to a video
     * codec's fmtp line when its stereo argument is true; the values are in kbps.
     */
    private static final String MIN_BITRATE_KEY = "x-google-min-bitrate";
    private static final String MAX_BITRATE_KEY = "x-google-max-bitrate";
    /**
     * Multiplier from kbps to bits per second for maxaveragebitrate; for example, a start bitrate
     * of 32 becomes maxaveragebitrate=32000.
     */
    private static final int BITRATE_KBPS_SCALE = 1000;
    /**
     * Directory name passed to Context.getDir in createRtcEventLog, so event log files go in that
     * private app directory.
     */
    private static final String RTC_EVENT_LOG_DIR = "rtc_event_log";
    /**
     * Fixed IDs for the local tracks; both the audio and the video sender are added under the
     * single stream ID "Stream".
     */
    private static final String AUDIO_TRACK_ID = "AudioTrack";
    private static final String STREAM_ID = "Stream";
    private static final String VIDEO_TRACK_ID = "VideoTrack";
    private static final String LOG_TAG = "PeerConnectionClient";
    public static final String MEDIA_VIDEO = "video";
    /**
     * Codec names matched against rtpmap lines; getPreferredVideoCodec maps the configured name to
     * one of VP8, VP9 or H264.
     */
    private static final String VP8_CODEC = "VP8";
    private static final String VP9_CODEC = "VP9";
    private static final String H264_CODEC = "H264";
    private static final String H264_BASELINE = "H264 Baseline";
    private static final String H264_HIGH = "H264 High";
    /**
     * The opus entry receives maxaveragebitrate in setRemoteDescription, and ISAC, when
     * configured, is moved to the front of the remote audio m-line.
     */
    private static final String OPUS_CODEC = "opus";
    private static final String ISAC_CODEC = "ISAC";
    private static final String START_BITRATE_KEY = "x-google-start-bitrate";
    /**
     * Field trial fragments concatenated in the constructor; each ends with a slash, so they can
     * be appended back to back.
     */
    private static final String FLEXFEC_FIELD_TRIAL = "WebRTC-FlexFEC-03-Advertised/Enabled/WebRTC-FlexFEC-03/Enabled/";
    private static final String INTEL_VP8_FIELD_TRIAL = "WebRTC-IntelVP8/Enabled/";
    private static final String MINIMIZE_RESAMPLING_FIELD_TRIAL = "WebRTC-Audio-MinimizeResamplingOnMobile/Enabled/";
    private static final String MAX_AVERAGE_BITRATE_KEY = "maxaveragebitrate";
    private static final String ECHO_CANCELLATION_KEY = "googEchoCancellation";
    private static final String AUTO_GAIN_CONTROL_KEY = "googAutoGainControl";
    private static final String HIGHPASS_FILTER_KEY = "googHighpassFilter";
    /**
     * One thread shared by every client instance, so queued work from all clients runs one task at
     * a time in submission order.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Settings read at construction and later: codec names, bitrates, feature switches and data
     * channel settings.
     */
    private final PeerSettings config;

    /**
     * Shared EGL context; used only when config.hardwareCodecs selects the default hardware-backed
     * encoder and decoder factories.
     */
    private final EglBase eglBase;
    /**
     * Computed once from config.audioCodec; when true, setRemoteDescription moves ISAC to the
     * front of the remote audio m-line.
     */
    private final boolean useIsac;
    private final WebRtcPeerObserver peerConnectionObserver;
    /**
     * Observers created once in the constructor and reused for every negotiation; answerObserver
     * and offerObserver are separate LocalSdpObserver instances given to createAnswer and
     * createOffer, and applyRemoteDescription chooses between the two remote observers by
     * description type.
     */
    private final LocalAnswerObserver localSdpObserver;
    private final LocalOfferObserver remoteSdpObserver;
    private final LocalSdpObserver answerObserver;
    private final LocalSdpObserver offerObserver;
    private final RemoteAnswerObserver setAnswerObserver;
    private final RemoteOfferObserver setOfferObserver;
    /**
     * Typed as MeetingListener but always given a WebRtcActivity by the constructor; reportError
     * and closeSynchronously cast it back to that type.
     */
    private final MeetingListener events;
    /**
     * Asks to receive both audio and video; the same object is passed to every createOffer and
     * createAnswer call.
     */
    private final MediaConstraints constraints;
    /**
     * Remote streams in arrival order; updateRemoteVideoTrack scans this list to pick the track
     * shown in videoSinks.
     */
    private final List<MediaStream> remoteStreams;
    /**
     * Sinks attached to the current remote video track; setRemoteVideoTrack moves them from the
     * old track to the new one.
     */
    private final List<VideoSink> videoSinks;

    /**
     * Supplies ICE servers to createPeerConnection; it is set by initializePeerConnection, which
     * must run before a connection is created.
     */
    private ConnectionConfig configProvider;

    private VideoSink videoSink;
    /**
     * Created by setupLocalVideo and cleared by tearDownLocalVideo; null means there is no local
     * capture to pause or resume.
     */
    private NativeVideoCapturer videoCapturer;

    /**
     * Built by initializePeerConnectionFactory before createPeerConnection can succeed; tearDown
     * disposes the connection first, then this factory, and nulls both.
     */
    private PeerConnectionFactory peerConnectionFactory;

    private PeerConnection peerConnection;

    private VideoTrack remoteVideoTrack;
    private VideoSource videoSource;
    private AudioSource audioSource;
    private AudioTrack audioTrack;
    private VideoTrack videoTrack;
    /**
     * A non-null sender marks local audio or video as set up; setupLocalAudio and setupLocalVideo
     * return early while their sender exists.
     */
    private RtpSender audioSender;
    private RtpSender videoSender;
    /**
     * The active flags give the enabled state of the local tracks, while the enabled flags decide
     * whether the senders exist at all; both kinds are read and written under the client's
     * monitor.
     */
    private boolean localAudioActive;
    private boolean localVideoActive;
    /**
     * Enabled state applied to whichever remote video track becomes current in
     * setRemoteVideoTrack.
     */
    private boolean remoteVideoActive;
    private boolean remoteVideoPending;
    /**
     * Created only when config.dataChannelConfig is non-null; sendPacket sends only while its
     * state is OPEN.
     */
    private DataChannel dataChannel;

    /**
     * Set by createRtcEventLog when logging is enabled; closeSynchronously stops it and clears the
     * field.
     */
    private MessageContentType eventLog;
    /**
     * Completion for the remote description being applied; completeRemoteDescription clears the
     * field before calling it, so it is completed at most once through this field.
     */
    private Blocks.SimpleCompletion remoteCompletion;
    /**
     * The preferred format is the requested size and rate; captureFormat is the size actually
     * used, derived by computeCaptureFormat and 0x0 at 0 fps until then.
     */
    private CaptureFormat preferredFormat;
    private CaptureFormat captureFormat;
    private boolean localAudioEnabled;
    private boolean localVideoEnabled;
    /**
     * True only while setupLocalStream or the local part of tearDown is running; exposed through
     * the static getters.
     */
    private boolean settingLocalStream;
    private boolean tearingDownLocalStream;
    /**
     * Volatile so that a write from any thread is seen by onAudioSamples without locking.
     */
    private volatile boolean audioProcessing;
    private volatile VideoFrameListener frameSink;
    /**
     * Last orientation seen; updateOrientation compares against it, and applyCaptureFormat uses it
     * to orient the frame size.
     */
    private boolean isLandscape;
    /**
     * Guarded by the monitor; pause and resume check it first so repeated calls do nothing, and
     * tearDownLocalVideo resets it.
     */
    private boolean capturePaused;

    /**
     * Non-null means candidates are buffered: createPeerConnection sets an empty list,
     * addIceCandidate appends to it, and addPendingRemoteCandidates applies the buffered
     * candidates and sets the field back to null, after which candidates go straight to the
     * connection.
     */
    private List<IceCandidate> pendingCandidates;
    private SessionDescription remoteDescription;

    protected final boolean initiator;

    /**
     * Set by reportError on the first error; while set, it blocks offers, answers, remote
     * descriptions, candidates and stats until reset or initializePeerConnectionFactory clears it.
     */
    private boolean error;

    /**
     * Set true by createOffer and false by createAnswer and createPeerConnection.
     */
    private boolean creatingOffer;

    /**
     * Created once by enableStatsEvents and cancelled by closeSynchronously.
     */
    private Timer statsTimer = null;

    /**
     * Stores the settings and creates the per-client observers, then queues factory setup on the
     * executor and posts a task to the main thread; it returns before either has run, so the
     * factory may not exist yet when the constructor returns.
     */
    public PeerConnectionClient(final EglBase mRootEglBase, final PeerSettings config, WebRtcActivity mEvents, boolean initiator) {
        localAudioActive = true;
        localVideoActive = true;
        remoteStreams = new ArrayList<>();
        videoSinks = new ArrayList<>();
        remoteVideoPending = true;
        remoteVideoActive = true;
        answerObserver = new LocalSdpObserver(this);
        offerObserver = new LocalSdpObserver(this);
        localSdpObserver = new LocalAnswerObserver(this);
        remoteSdpObserver = new LocalOfferObserver(this);
        setAnswerObserver = new RemoteAnswerObserver(this);
        setOfferObserver = new RemoteOfferObserver(this);
        this.eglBase = mRootEglBase;
        this.events = mEvents;
        this.config = config;
        this.initiator = initiator;
        // Initial enabled flags come from config; the setters change them later and queue the
        // matching work only when a value changes.
        localAudioEnabled = config.localAudioEnabled;
        localVideoEnabled = config.localVideoEnabled;

        constraints = new MediaConstraints();
        constraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        constraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        // equalsIgnoreCase also treats a null audioCodec as not ISAC.
        useIsac = ISAC_CODEC.equalsIgnoreCase(config.audioCodec);

        // captureFormat starts at 0x0 and 0 fps; only computeCaptureFormat sets a real value.
        preferredFormat = new CaptureFormat(config.captureWidth, config.captureHeight, config.captureFps);
        captureFormat = new CaptureFormat(0, 0, 0);
        // Captures the orientation now, so updateOrientation later reacts only to a change.
        isLandscape = isLandscape();

        peerConnectionObserver = new WebRtcPeerObserver(this);

        final LogTagSupplier logTag = getLogTag();
        AppLog.debugTagged(logTag, "Preferred video codec: " + getPreferredVideoCodec(config));

        // Builds the field trial string in a fixed order: FlexFEC if enabled, the Intel VP8 trial
        // in every case, minimize-resampling if AGC is disabled, then the configured suffix.
        String fieldTrials = "";
        if (config.flexFecEnabled) {
            fieldTrials += FLEXFEC_FIELD_TRIAL;
            AppLog.debug(LOG_TAG, "Enable FlexFEC field trial.");
        }
        fieldTrials += INTEL_VP8_FIELD_TRIAL;
        if (config.disableAgc) {
            fieldTrials += MINIMIZE_RESAMPLING_FIELD_TRIAL;
            AppLog.debug(LOG_TAG, "Disable WebRTC AGC field trial.");
        }
        fieldTrials += config.fieldTrialSuffix;
        final String fieldTrialString = fieldTrials;

        // Queued rather than run inline, so factory setup happens on the executor thread and ahead
        // of any client task queued later.
        EXECUTOR.execute(new TaskRunner(this, preferredFormat, logTag, fieldTrialString, 2));

        // Posted to the main thread with the peer connection observer; closeSynchronously posts
        // the same runnable type with 1 instead of 2.
        MainThreadHandlers.runOnMainThread(new PeerTaskRunnable(peerConnectionObserver, 2));
    }

    @Override
    public String getLogTagPrefix() {
        return LOG_TAG;
    }

    /**
     * Exposed so other classes can queue work in the same order as this client's tasks.
     */
    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }

    /**
     * The steps must run in this order: configProvider has to be set before createPeerConnection
     * reads the ICE servers, and the local stream needs both the factory and the connection, so it
     * is skipped if either is null.
     */
    public static void initializePeerConnection(PeerConnectionClient client, List<VideoSink> videoSinkList, ConnectionConfig providing) {
        try {
            client.videoSink = null;
            Utilities.o(client.videoSinks, videoSinkList);

            client.configProvider = providing;

            client.createPeerConnection();
            // createRtcEventLog returns early if no connection was made.
            client.createRtcEventLog();

            final PeerConnectionFactory factoryRef = client.peerConnectionFactory;
            if (factoryRef != null) {
                final PeerConnection connectionRef = client.peerConnection;
                if (connectionRef != null) {
                    setupLocalStream(client, factoryRef, connectionRef);
                }
            }
        } catch (Exception exception) {
            // Only unchecked exceptions can reach this block, so it can rethrow without a throws
            // clause; the message is also passed to reportPeerConnectionError first.
            client.reportPeerConnectionError("Failed to create peer connection: " + exception.getMessage());
            throw exception;
        }
    }

    /**
     * Wraps the single sink in a list and queues it with the config provider, so startup runs on
     * the executor like other connection work.
     */
    public void startVideoCapture(final VideoSink videoSink, final ConnectionConfig providing) {
        List<VideoSink> sinks = Collections.singletonList(videoSink);
        EXECUTOR.execute(new DispatchTask2(7, this, sinks, providing));
    }

    /**
     * Needs a clear error flag and an existing connection; if either check fails it only logs,
     * unlike createAnswer, which also fails the pending remote completion.
     */
    public static void createOffer(PeerConnectionClient client) {
        final SessionDescription.Type type = SessionDescription.Type.OFFER;

        if (client.error) {
            AppLog.errorTagged(client, "Failed to create local session description: error is set. [type = '" + type + "']");
            return;
        }

        final PeerConnection connectionRef = client.peerConnection;
        if (connectionRef == null) {
            AppLog.errorTagged(client, "Failed to create local session description: missing peer connection. [type = '" + type + "']");
            return;
        }

        AppLog.infoTagged(client, "Creating local session description. [type = '" + type + "']");

        // Set before the asynchronous createOffer, so the flag is already in place when the
        // observer is called.
        client.creatingOffer = true;
        connectionRef.createOffer(client.offerObserver, client.constraints);
    }

    public static void createAnswer(PeerConnectionClient client) {
        final SessionDescription.Type type = SessionDescription.Type.ANSWER;

        if (client.error) {
            AppLog.errorTagged(client, "Failed to create local session description: error is set. [type = '" + type + "']");
            // Failing here also completes any pending remote-description completion with the
            // exception, so its caller is not left waiting.
            client.completeRemoteDescription(new IllegalStateException("Error is set."));
            return;
        }

        final PeerConnection connectionRef = client.peerConnection;
        if (connectionRef == null) {
            AppLog.errorTagged(client, "Failed to create local session description: missing peer connection. [type = '" + type + "']");
            client.completeRemoteDescription(new RuntimeException("Missing peer connection."));
            return;
        }

        AppLog.infoTagged(client, "Creating local session description. [type = '" + type + "']");

        client.creatingOffer = false;
        connectionRef.createAnswer(client.answerObserver, client.constraints);
    }

    /**
     * Sets up audio if localAudioEnabled is set and video if localVideoEnabled is set, reading
     * each under the monitor; the settingLocalStream flag brackets the work.
     */
    public static void setupLocalStream(PeerConnectionClient client, PeerConnectionFactory factoryRef, PeerConnection connectionRef) {
        AppLog.infoTagged(client, "Setting up local stream.");

        client.settingLocalStream = true;

        final boolean audioEnabled;
        synchronized (client) {
            audioEnabled = client.localAudioEnabled;
        }
        if (audioEnabled) {
            client.setupLocalAudio(factoryRef, connectionRef);
        } else {
            AppLog.infoTagged(client, "Skipping setup of local stream audio sender.");
        }

        if (client.isVideoEnabled()) {
            client.setupLocalVideo(factoryRef, connectionRef);
        } else {
            AppLog.infoTagged(client, "Skipping setup of local stream video sender.");
        }

        client.settingLocalStream = false;
    }

    /**
     * Rewrites the first m= line of the requested kind so that every payload type whose rtpmap
     * names the codec comes first, and the rest keep their original order. For example, with
     * a=rtpmap:98 VP9/90000, m=video 9 UDP/TLS/RTP/SAVPF 96 97 98 becomes m=video 9
     * UDP/TLS/RTP/SAVPF 98 96 97. The SDP is returned unchanged when there is no such m= line, no
     * matching rtpmap, or an m= line with three or fewer fields.
     */
    public static String preferCodec(String sdp, String codec, boolean isAudio) {
        // Lines are split on CRLF; the result is rejoined with CRLF after every line, including
        // the last.
        final String[] lines = sdp.split("\r\n");
        final String mLineStart = isAudio ? "m=audio " : "m=video ";

        int mLineIndex = -1;
        for (int i = 0; i < lines.length; ++i) {
            String line = lines[i];
            if (line.startsWith(mLineStart)) {
                mLineIndex = i;
                break;
            }
        }
        if (mLineIndex == -1) {
            AppLog.warning(LOG_TAG, "No mediaDescription line, so can't prefer " + codec);
            return sdp;
        }

        // Matches the codec name followed by one or more /number parts, such as /90000 or
        // /48000/2; the match is case-sensitive, and rtpmap lines anywhere in the SDP count, not
        // only those under the chosen m= line.
        final String codecRegex = codec + "(/\\d+)+[\r]?$";
        final Pattern codecPattern = Pattern.compile("^a=rtpmap:(\\d+) " + codecRegex);

        final List<String> parsedCodecIds = new ArrayList<>();

        for (String line : lines) {
            Matcher matcher = codecPattern.matcher(line);
            if (matcher.matches()) {
                parsedCodecIds.add(matcher.group(1));
            }
        }

        if (parsedCodecIds.isEmpty()) {
            AppLog.warning(LOG_TAG, "No payload types with name " + codec);
            return sdp;
        }

        String newNfactoryLine = null;
        final String mLineValue = lines[mLineIndex];
        final String[] origLineParts = mLineValue.split(" ");
        if (origLineParts.length > 3) {
            final List<String> origLinePartsList = Arrays.asList(origLineParts);
            // The first three fields (media, port, protocol) are kept as they are; the payload
            // types follow them.
            final List<String> newLineParts = new ArrayList<>(origLinePartsList.subList(0, 3));

            final List<String> otherLineParts = new ArrayList<>(origLinePartsList.subList(3, origLinePartsList.size()));
            // removeAll drops the matched IDs from the remaining fields, so each ID appears only
            // once after being moved to the front.
            otherLineParts.removeAll(parsedCodecIds);

            newLineParts.addAll(parsedCodecIds);
            newLineParts.addAll(otherLineParts);

            newNfactoryLine = join(" ", newLineParts, false);
        } else {
            AppLog.error(LOG_TAG, "Wrong SDP media description format: " + mLineValue);
            return sdp;
        }
        if (newNfactoryLine == null) {
            return sdp;
        }
        AppLog.debug(LOG_TAG, "Change media description from: " + mLineValue + " to " + newNfactoryLine);
        lines[mLineIndex] = newNfactoryLine;
        return join("\r\n", Arrays.asList(lines), true);
    }

    /**
     * A disposed track throws IllegalStateException from setEnabled; that case is logged and
     * ignored.
     */
    public static void setRemoteVideoEnabled(final PeerConnectionClient client, final boolean enabled) {
        MediaStreamTrack remoteTrack = client.remoteVideoTrack;
        if (remoteTrack != null) {
            try {
                remoteTrack.setEnabled(enabled);
            } catch (IllegalStateException e) {
                AppLog.warnTagged(client, "Failed to update remote track enabled state: the track has been disposed. [isEnabled = '" + enabled + "']");
            }
        }
    }

    /**
     * Does nothing when local video is not set up; unlike the remote variant, no
     * IllegalStateException is caught here.
     */
    public static void setLocalVideoTrackEnabled(final PeerConnectionClient client, final boolean enabled) {
        MediaStreamTrack videoTrack = client.videoTrack;
        if (videoTrack != null) {
            videoTrack.setEnabled(enabled);
        }
    }

    public static void setLocalAudioTrackEnabled(final PeerConnectionClient client, final boolean enabled) {
        MediaStreamTrack audioTrack = client.audioTrack;
        if (audioTrack != null) {
            audioTrack.setEnabled(enabled);
        }
    }

    /**
     * Both stats variants skip when there is no connection or the error flag is set, and both pass
     * a ClientContext built from the events listener as the observer.
     */
    public static void requestStats(PeerConnectionClient client) {
        final PeerConnection connectionRef = client.peerConnection;
        if (connectionRef == null || client.error) {
            return;
        }

        final MeetingListener eventsHandler = client.events;

        connectionRef.getStats(new ClientContext(eventsHandler));
    }

    public static void requestStatsChecked(PeerConnectionClient client) {
        final PeerConnection connectionRef = client.peerConnection;
        if (connectionRef == null || client.error) {
            return;
        }

        final MeetingListener eventsHandler = client.events;

        // The two-argument getStats returns whether the request was accepted; a false return is
        // only logged.
        boolean success = connectionRef.getStats(new ClientContext(eventsHandler), null);

        if (!success) {
            AppLog.errorTagged(client, "getStats() returns false!");
        }
    }

    /**
     * A second call while a factory exists throws IllegalStateException; tearDown nulls the field
     * so the factory can be built again. The error flag is cleared here, so this call starts a
     * fresh session.
     */
    public static void initializePeerConnectionFactory(PeerConnectionClient client, PeerConnectionFactory.Options options) {
        if (client.peerConnectionFactory != null) {
            throw new IllegalStateException("PeerConnectionFactory has already been constructed");
        } else {
            client.error = false;
            if (client.config.internalTracingEnabled) {
                // Tracing writes to a fixed file in external storage; closeSynchronously stops and
                // shuts down the tracer.
                PeerConnectionFactory.startInternalTracingCapture(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "webrtc-trace.txt");
            }

            if (!client.config.openSlesEnabled) {
                AppLog.warnTagged(client, "External OpenSLES ADM not implemented yet.");
            }

            final AppRoots appRoots = new AppRoots(client);
            final AudioTrackErrorListener audioTrackErrorListener = new AudioTrackErrorListener(client);
            final AssistanceDelegate assistanceDelegate = new AssistanceDelegate(client);

            // The samples callback, the record error callback and the track error callback all
            // hold this client; hardware echo cancellation and noise suppression stay on unless
            // the config disables them.
            JavaAudioDeviceModule.Builder audioBuilder = JavaAudioDeviceModule.builder(BaseApplication.getAppContext());
            audioBuilder.setSamplesReadyCallback(assistanceDelegate);
            audioBuilder.setUseHardwareAcousticEchoCanceler(!client.config.hardwareAecDisabled);
            audioBuilder.setUseHardwareNoiseSuppressor(!client.config.hardwareNsDisabled);
            audioBuilder.setAudioRecordErrorCallback(appRoots);
            audioBuilder.setAudioTrackErrorCallback(audioTrackErrorListener);

            // Create peer connection factory. Use HW/SW codecs
            final AudioDeviceModule adm = audioBuilder.createAudioDeviceModule();
            if (options != null) {
                AppLog.debugTagged(client, "Factory networkIgnoreMask option: " + options.networkIgnoreMask);
            }

            // Only the name "H264 High" turns on the H264 high profile in the hardware encoder
            // factory; "H264 Baseline" leaves it off.
            final boolean enableH264HighProfile = H264_HIGH.equals(client.config.videoCodecName);
            final VideoEncoderFactory encoderFactory;
            final VideoDecoderFactory decoderFactory;

            if (client.config.hardwareCodecs) {
                final EglBase.Context baseContext = client.eglBase.getEglBaseContext();
                // The second argument enables the Intel VP8 encoder in DefaultVideoEncoderFactory.
                encoderFactory = new DefaultVideoEncoderFactory(baseContext, true, enableH264HighProfile);
                decoderFactory = new DefaultVideoDecoderFactory(baseContext);
            } else {
                encoderFactory = new SoftwareVideoEncoderFactory();
                decoderFactory = new SoftwareVideoDecoderFactory();
            }

            // disableEncryption is set only when options were supplied; with null options the
            // config switch has no effect.
            if (options != null && client.config.encryptionDisabled) {
                options.disableEncryption = true;
            }

            client.peerConnectionFactory = PeerConnectionFactory.builder().setOptions(options).setAudioDeviceModule(adm).setVideoEncoderFactory(encoderFactory).setVideoDecoderFactory(decoderFactory).createPeerConnectionFactory();

            AppLog.debugTagged(client, "Peer connection factory created.");
            // The factory was built with the module, so this method drops its own reference right
            // after construction.
            adm.release();
        }
    }

    /**
     * Requires a non-null factoryRef, which it disposes last. Local audio and video are removed
     * before the connection is closed, and each sender is removed from the connection before it is
     * disposed, then the track and then its source; with no connection, only the factory is
     * disposed.
     */
    public static void tearDown(PeerConnectionClient client, PeerConnectionFactory factoryRef) {
        final PeerConnection connectionRef = client.peerConnection;
        if (connectionRef != null) {
            AppLog.infoTagged(client, "Tearing down local stream.");

            client.tearingDownLocalStream = true;

            final boolean audioEnabled;
            synchronized (client) {
                audioEnabled = client.localAudioEnabled;
            }
            if (audioEnabled) {
                AppLog.infoTagged(client, "Tearing down local audio sender.");

                final RtpSender audioSender = client.audioSender;
                if (audioSender != null) {
                    AppLog.debugTagged(client, "Removing local audio track from peerconnection.");
                    connectionRef.removeTrack(audioSender);
                    audioSender.dispose();
                    client.audioSender = null;
                }

                final AudioTrack audioTrack = client.audioTrack;
                if (audioTrack != null) {
                    AppLog.debugTagged(client, "Tearing down local audio track.");
                    audioTrack.dispose();
                    client.audioTrack = null;
                }

                final AudioSource audioSource = client.audioSource;
                if (audioSource != null) {
                    AppLog.debugTagged(client, "Tearing down local audio source.");
                    audioSource.dispose();
                    client.audioSource = null;
                }

                // AEC dumping is started in setupLocalAudio under the same config switch.
                if (client.config.aecDumpEnabled) {
                    AppLog.infoTagged(client, "Tearing down AEC dump.");
                    factoryRef.stopAecDump();
                }
            } else {
                AppLog.infoTagged(client, "Skipping tear down of local stream audio sender.");
            }

            if (client.isVideoEnabled()) {
                client.tearDownLocalVideo(connectionRef);
            } else {
                AppLog.infoTagged(client, "Skipping tear down of local stream video sender.");
            }

            client.tearingDownLocalStream = false;

            AppLog.debugTagged(client, "Tearing down peer connection.");

            connectionRef.close();
            client.peerConnection = null;
        }

        AppLog.debugTagged(client, "Tearing down peer connection factory.");

        factoryRef.dispose();

        client.peerConnectionFactory = null;
    }

    /**
     * Both H264 profile names give "H264", "VP9" gives "VP9", and any other name gives "VP8"; a
     * null videoCodecName makes the string switch throw NullPointerException.
     */
    public static String getPreferredVideoCodec(PeerSettings config) {
        switch (config.videoCodecName) {
            case H264_HIGH:
            case H264_BASELINE:
                return H264_CODEC;
            case VP9_CODEC:
                return VP9_CODEC;
            default:
                return VP8_CODEC;
        }
    }

    /**
     * Only 16-bit PCM is forwarded; other formats are logged and dropped, and samples are ignored
     * when no frame sink is set. With audioProcessing off, the sink gets level 0 and no clipping.
     */
    public static void onAudioSamples(PeerConnectionClient client, JavaAudioDeviceModule.AudioSamples audioSamples) {
        final int audioFormat = audioSamples.getAudioFormat();
        if (audioFormat != AudioFormat.ENCODING_PCM_16BIT) {
            AppLog.warnTagged(client, "Skipping samples: audio format not supported. [audioFormat = '" + audioFormat + "']");
            return;
        }

        final VideoFrameListener videoFrameSink = client.frameSink;
        if (videoFrameSink != null) {
            final int channelCount = audioSamples.getChannelCount();
            final byte[] buffer = audioSamples.getData();
            final int samplingFrequencyInHz = audioSamples.getSampleRate();

            final int audioLevel;
            final boolean clipping;
            if (client.audioProcessing) {
                // The bytes are copied into a new direct buffer for InputManager.audioProc, while
                // the original array is what goes to the sink.
                final ByteBuffer bbuffer = ByteBuffer.allocateDirect(buffer.length);
                bbuffer.put(buffer);

                final long flags = InputManager.audioProc(bbuffer, bbuffer.capacity(), channelCount, samplingFrequencyInHz);
                // The low byte carries the audio level, bit 8 flags clipping.
                audioLevel = (int) (flags & 0xFFL);
                // For example, flags 0x15A give level 0x5A (90) with clipping set, and 0x05A gives
                // 90 without clipping.
                clipping = (flags & 0x100L) != 0L;
            } else {
                audioLevel = 0;
                clipping = false;
            }

            videoFrameSink.onAudioData(buffer, 0, buffer.length, audioLevel, clipping);
        }
    }

    /**
     * Two device models count as landscape whatever the configuration says; on other devices the
     * application's current resource orientation decides.
     */
    public static boolean isLandscape() {
        final DeviceModel model = DeviceModel.current;
        return model == DeviceModel.EPSON_BOIC400 ||
                model == DeviceModel.VUZIX_BLADE2 ||
                BaseApplication.getAppContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Re-applies the preferred capture format only when the orientation differs from the stored
     * one, so repeated calls without rotation do nothing.
     */
    public static void updateOrientation(PeerConnectionClient client) {
        boolean isLandscape = isLandscape();
        if (client.isLandscape != isLandscape) {
            client.isLandscape = isLandscape;
            AppLog.infoTagged(client, "Orientation has changed. [isLandscape = '" + isLandscape + "']");
            client.applyCaptureFormat(client.getPreferredFormat());
        }
    }

    /**
     * Does nothing unless both the factory and the connection exist; setupLocalAudio itself
     * returns early if an audio sender already exists.
     */
    public static void refreshLocalSender(PeerConnectionClient client) {
        final PeerConnectionFactory factoryRef = client.peerConnectionFactory;
        if (factoryRef == null) {
            return;
        }

        final PeerConnection connectionRef = client.peerConnection;
        if (connectionRef == null) {
            return;
        }

        client.setupLocalAudio(factoryRef, connectionRef);
    }

    /**
     * Only the first error reaches the activity; later ones are dropped until reset or
     * initializePeerConnectionFactory clears the flag. A null message is passed on as an empty
     * string.
     */
    public static void reportError(PeerConnectionClient client, final String message) {
        if (!client.error) {
            final WebRtcActivity activity = (WebRtcActivity) client.events;
            activity.onPeerConnectionError(message == null ? "" : message);
            client.error = true;
        }
    }

    /**
     * Releases per-call resources in this order: it posts a runnable to the main thread, cancels
     * the stats timer, unregisters and disposes the data channel, stops the event log, drops all
     * sinks, tears down remote video and streams, then stops internal tracing. It leaves the peer
     * connection and the factory to tearDown.
     */
    public static void closeSynchronously(PeerConnectionClient client) {
        MainThreadHandlers.runOnMainThread(new PeerTaskRunnable(client.peerConnectionObserver, 1));

        AppLog.infoTagged(client, "Closing peer connection.");

        final Timer statsTimer = client.statsTimer;
        if (statsTimer != null) {
            statsTimer.cancel();
        }

        DataChannel lDataChannel = client.dataChannel;
        if (lDataChannel != null) {
            // The observer is unregistered before dispose, so no callback arrives for a disposed
            // channel.
            lDataChannel.unregisterObserver();
            lDataChannel.dispose();

            client.dataChannel = null;
        }

        final MessageContentType eventLog = client.eventLog;
        if (eventLog != null) {
            eventLog.stop();
            client.eventLog = null;
        }

        client.videoSink = null;
        // Sinks are cleared before tearDownRemote, so setRemoteVideoTrack(null) has no sinks left
        // to remove from the old track.
        client.videoSinks.clear();

        client.tearDownRemote();

        AppLog.infoTagged(client, "Closing peer connection done.");
        final WebRtcActivity activity = (WebRtcActivity) client.events;
        AppLog.infoTagged(activity, "WEBRTC onPeerConnectionClosed");

        PeerConnectionFactory.stopInternalTracingCapture();
        PeerConnectionFactory.shutdownInternalTracer();
    }

    /**
     * Returns if capture is already paused; the flag is set only when a capturer exists and was
     * stopped, so a pause with no capturer leaves the client unpaused.
     */
    public static void pauseVideoCapture(PeerConnectionClient client) {
        final boolean paused;
        synchronized (client) {
            paused = client.capturePaused;
        }
        if (paused) {
            return;
        }

        final NativeVideoCapturer videoCapturerRef = client.videoCapturer;
        if (videoCapturerRef != null) {
            AppLog.infoTagged(client, "Pausing video capturer.");
            videoCapturerRef.stopCapture();
            synchronized (client) {
                client.capturePaused = true;
            }
            final WebRtcActivity activity = (WebRtcActivity) client.events;
            AppLog.debugTagged(activity, "onPeerConnectionToggleVideoSource (enabled = 'false')");
        }
    }

    /**
     * Restarts capture with the current captureFormat, which may have changed while capture was
     * paused.
     */
    public static void resumeVideoCapture(PeerConnectionClient client) {
        final boolean paused;
        synchronized (client) {
            paused = client.capturePaused;
        }
        if (!paused) {
            return;
        }

        final NativeVideoCapturer videoCapturerRef = client.videoCapturer;
        if (videoCapturerRef != null) {
            AppLog.infoTagged(client, "Resuming video capturer.");

            final CaptureFormat captureFormat;
            synchronized (client) {
                captureFormat = client.captureFormat;
            }

            videoCapturerRef.startCapture(captureFormat.width, captureFormat.height, captureFormat.framerate);
            synchronized (client) {
                client.capturePaused = false;
            }
            final WebRtcActivity activity = (WebRtcActivity) client.events;
            AppLog.debugTagged(activity, "onPeerConnectionToggleVideoSource (enabled = 'true')");
        }
    }

    /**
     * Adds or removes the local video sender on an existing connection; setupLocalVideo does
     * nothing while a sender exists, and tearDownLocalVideo skips parts that are already gone.
     */
    public static void setLocalVideoSenderEnabled(PeerConnectionClient client, boolean enabled) {
        PeerConnectionFactory factoryRef = client.peerConnectionFactory;
        if (factoryRef != null) {
            PeerConnection connectionRef = client.peerConnection;
            if (connectionRef != null) {
                if (enabled) {
                    client.setupLocalVideo(factoryRef, connectionRef);
                } else {
                    client.tearDownLocalVideo(connectionRef);
                }
            }
        }
    }

    /**
     * Prepares for a new negotiation: remote media is torn down, the error flag and stored remote
     * description are cleared, and candidate buffering is turned off, so later candidates go
     * straight to the connection.
     */
    public static void reset(PeerConnectionClient client) {
        client.tearDownRemote();
        client.error = false;
        client.pendingCandidates = null;
        client.remoteDescription = null;
    }

    /**
     * Adds bitrate attributes for the first rtpmap entry of the codec. If an fmtp line for that
     * payload type already has a key=number parameter, the attributes are appended to it;
     * otherwise a new fmtp line is inserted right after the rtpmap line. When stereo is true, the
     * start, min and max x-google keys are written in kbps; when false, only maxaveragebitrate is
     * written, in bits per second.
     */
    public static String setStartBitrate(int startBitrateKbps, int minBitrateKbps, int maxBitrateKbps, String codec, String sdpDescription, boolean stereo) {
        AppLog.debug(LOG_TAG, "setStartBitrate");
        String[] lines = sdpDescription.split("\r\n");
        int rtpmapLineIndex = -1;
        boolean sdpFormatUpdated = false;
        String codecRtpMap = null;

        // Only the first matching rtpmap is used, so a codec listed under several payload types
        // gets attributes on one of them.
        final String regex = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
        final Pattern codecPattern = Pattern.compile(regex);

        for (int i = 0; i < lines.length; ++i) {
            Matcher codecMatcher = codecPattern.matcher(lines[i]);
            if (codecMatcher.matches()) {
                codecRtpMap = codecMatcher.group(1);
                rtpmapLineIndex = i;
                break;
            }
        }

        if (codecRtpMap == null) {
            AppLog.warning(LOG_TAG, "No rtpmap for " + codec + " codec");
            return sdpDescription;
        }
        AppLog.debug(LOG_TAG, "Found " + codec + " rtpmap " + codecRtpMap + " at " + lines[rtpmapLineIndex]);

        // For example, a=fmtp:111 minptime=10;useinbandfec=1 matches, and with stereo false and 32
        // kbps it becomes a=fmtp:111 minptime=10;useinbandfec=1; maxaveragebitrate=32000.
        final Pattern fmtpPattern = Pattern.compile("^a=fmtp:" + codecRtpMap + " \\w+=\\d+.*[\r]?$");
        for (int i = 0; i < lines.length; ++i) {
            if (fmtpPattern.matcher(lines[i]).matches()) {
                sdpFormatUpdated = true;
                AppLog.debug(LOG_TAG, "Found " + codec + " " + lines[i]);

                if (stereo) {
                    lines[i] += "; " + START_BITRATE_KEY + "=" + startBitrateKbps;
                    lines[i] += "; " + MIN_BITRATE_KEY + "=" + minBitrateKbps;
                    lines[i] += "; " + MAX_BITRATE_KEY + "=" + maxBitrateKbps;
                } else {
                    lines[i] += "; " + MAX_AVERAGE_BITRATE_KEY + "=" + startBitrateKbps * BITRATE_KBPS_SCALE;
                }

                AppLog.debug(LOG_TAG, "Update remote SDP line: " + lines[i]);
                break;
            }
        }

        // Every line, including the last, gets CRLF appended in the rebuilt text.
        StringBuilder newSdpDescription = new StringBuilder();
        for (int i = 0; i < lines.length; ++i) {

            newSdpDescription.append(lines[i]).append("\r\n");

            if (!sdpFormatUpdated && i == rtpmapLineIndex) {
                String bitrateSet;

                if (stereo) {
                    bitrateSet = "a=fmtp:" + codecRtpMap + " " + START_BITRATE_KEY + "=" + startBitrateKbps;
                    bitrateSet += "; " + MIN_BITRATE_KEY + "=" + minBitrateKbps;
                    bitrateSet += "; " + MAX_BITRATE_KEY + "=" + maxBitrateKbps;
                } else {
                    bitrateSet = "a=fmtp:" + codecRtpMap + " " + MAX_AVERAGE_BITRATE_KEY + "=" + (startBitrateKbps * BITRATE_KBPS_SCALE);
                }

                AppLog.debug(LOG_TAG, "Add remote SDP line: " + bitrateSet);
                newSdpDescription.append(bitrateSet).append("\r\n");
            }

        }

        return newSdpDescription.toString();
    }

    /**
     * Any completion still pending is first completed with a replacement exception. An error, a
     * missing connection or an unsupported type completes the new completion at once; for ANSWER
     * and OFFER it is stored and completed later through completeRemoteDescription.
     */
    public static void applyRemoteDescription(PeerConnectionClient client, SessionDescription.Type type, Blocks.SimpleCompletion completion, SessionDescription sdp) {
        if (client.remoteCompletion != null) {
            client.completeRemoteDescription(new RuntimeException("Replaced by newer completion."));
        }

        // A null completion is allowed; each failure path checks for it before calling.
        if (client.error) {
            AppLog.errorTagged(client, "Failed to set remote session description: error is set. [type = '" + type + "']");
            IllegalStateException exception = new IllegalStateException("Error is set.");
            if (completion != null) {
                completion.d(exception, false);
            }
            return;
        }

        final PeerConnection connectionRef = client.peerConnection;
        if (connectionRef == null) {
            AppLog.errorTagged(client, "Failed to set remote session description: missing peer connection. [type = '" + type + "']");
            RuntimeException exception = new RuntimeException("Missing peer connection.");
            if (completion != null) {
                completion.d(exception, false);
            }
            return;
        }

        AppLog.infoTagged(client, "Setting remote session description. [type = '" + type + "']");
        // ANSWER and OFFER use different observer objects; any other type is rejected with
        // IllegalArgumentException.
        if (type == SessionDescription.Type.ANSWER) {
            client.remoteCompletion = completion;
            connectionRef.setRemoteDescription(client.setAnswerObserver, sdp);
            return;
        }
        if (type == SessionDescription.Type.OFFER) {
            client.remoteCompletion = completion;
            connectionRef.setRemoteDescription(client.setOfferObserver, sdp);
            return;
        }

        AppLog.errorTagged(client, "Failed to set remote session description: unsupported type. [type = '" + type + "']");
        IllegalArgumentException exception = new IllegalArgumentException("Unsupported type.");
        if (completion != null) {
            completion.d(exception, false);
        }
    }

    /**
     * Sends the JSON text as UTF-8 in one non-binary buffer, only while the channel is OPEN. A
     * missing or unopened channel and a rejected send both call the completion with the same error
     * value; success calls it with true.
     */
    public static void sendPacket(PeerConnectionClient client, Blocks.SimpleCompletion completion, JSONObject packet) {
        final DataChannel lDataChannel = client.dataChannel;
        if (lDataChannel != null && lDataChannel.state() == DataChannel.State.OPEN) {
            final byte[] packetData = packet.toString().getBytes(StandardCharsets.UTF_8);
            final DataChannel.Buffer dataBuffer = new DataChannel.Buffer(ByteBuffer.wrap(packetData), false);
            if (!lDataChannel.send(dataBuffer)) {
                completion.d(new com.syvonia.jfkit.data.Error(Integer.MAX_VALUE, LOG_TAG, null, null), true);
                return;
            }

            AppLog.debugTagged(client, String.format(Locale.US, "Sent data channel packet. [packet = '%s']", packet));
            completion.b(true);
            return;
        }
        completion.d(new com.syvonia.jfkit.data.Error(Integer.MAX_VALUE, LOG_TAG, null, null), true);
    }

    /**
     * The track is recomputed only when the list actually changed.
     */
    public static void removeRemoteStream(PeerConnectionClient client, MediaStream stream) {
        if (client.remoteStreams.remove(stream)) {
            client.updateRemoteVideoTrack();
        }
    }

    /**
     * ArrayList.add always returns true, so every added stream triggers the recomputation,
     * including one that is already listed.
     */
    public static void addRemoteStream(PeerConnectionClient client, MediaStream stream) {
        if (client.remoteStreams.add(stream)) {
            client.updateRemoteVideoTrack();
        }
    }

    /**
     * Dropped when there is no connection or the error flag is set; buffered while
     * pendingCandidates is non-null.
     */
    public static void addIceCandidate(PeerConnectionClient client, IceCandidate candidate) {
        final PeerConnection connectionRef = client.peerConnection;
        if (connectionRef != null && !client.error) {
            final List<IceCandidate> candidates = client.pendingCandidates;
            if (candidates != null) {
                candidates.add(candidate);
                return;
            }
            connectionRef.addIceCandidate(candidate);
        }
    }

    public static void addPendingRemoteCandidates(PeerConnectionClient client) {
        final PeerConnection connectionRef = client.peerConnection;
        final List<IceCandidate> candidates = client.pendingCandidates;
        if (connectionRef != null && candidates != null) {
            AppLog.debugTagged(client, "Add " + candidates.size() + " remote candidates");
            for (IceCandidate candidate : candidates) {
                connectionRef.addIceCandidate(candidate);
            }
            client.pendingCandidates = null;
        }
    }

    /**
     * Stream changes are queued on the executor rather than applied on the calling thread, with 1
     * for added and 0 for removed.
     */
    public static void onRemoteStreamAdded(PeerConnectionClient client, MediaStream stream) {
        EXECUTOR.execute(new StreamTask(client, stream, 1));
    }

    public static void onRemoteStreamRemoved(PeerConnectionClient client, MediaStream stream) {
        EXECUTOR.execute(new StreamTask(client, stream, 0));
    }

    public static MeetingListener getEvents(PeerConnectionClient client) {
        return client.events;
    }

    public static boolean isUsingIsac(PeerConnectionClient client) {
        return client.useIsac;
    }

    public static boolean hasError(PeerConnectionClient client) {
        return client.error;
    }

    public static boolean isSettingLocalStream(PeerConnectionClient client) {
        return client.settingLocalStream;
    }

    public static boolean isTearingDownLocalStream(PeerConnectionClient client) {
        return client.tearingDownLocalStream;
    }

    public static SessionDescription getRemoteDescription(PeerConnectionClient client) {
        return client.remoteDescription;
    }

    public static PeerSettings getConfig(PeerConnectionClient client) {
        return client.config;
    }

    public static PeerConnection getPeerConnection(PeerConnectionClient client) {
        return client.peerConnection;
    }

    public static LocalAnswerObserver getLocalAnswerObserver(PeerConnectionClient client) {
        return client.localSdpObserver;
    }

    public static LocalOfferObserver getLocalOfferObserver(PeerConnectionClient client) {
        return client.remoteSdpObserver;
    }

    public static void setDataChannel(PeerConnectionClient client, DataChannel dataChannel) {
        client.dataChannel = dataChannel;
    }

    public static void storeRemoteDescription(PeerConnectionClient client, SessionDescription description) {
        client.remoteDescription = description;
    }

    /**
     * Puts the delimiter between items and, if delimiterAtEnd is true, once more at the end:
     * join(" ", [a, b, c], false) gives "a b c" and with true gives "a b c ". An empty list gives
     * an empty string even when delimiterAtEnd is true.
     */
    public static String join(String joinString, List<String> list, boolean delimiterAtEnd) {
        Iterator<String> iterator = list.iterator();
        if (!iterator.hasNext()) {
            return "";
        } else {
            StringBuilder buffer = new StringBuilder(iterator.next());

            while (iterator.hasNext()) {
                buffer.append(joinString);
                buffer.append(iterator.next());
            }

            if (delimiterAtEnd) {
                buffer.append(joinString);
            }

            return buffer.toString();
        }
    }

    /**
     * Needs an existing connection and config.rtcEventLogEnabled. The log file is named from the
     * current local time and placed in the app's private rtc_event_log directory.
     */
    public void createRtcEventLog() {
        final PeerConnection connectionRef = peerConnection;
        if (connectionRef == null) {
            return;
        }

        if (!config.rtcEventLogEnabled) {
            AppLog.debugTagged(this, "RtcEventLog is disabled.");
            return;
        }

        // The field is assigned before start is called, so closeSynchronously can find the log to
        // stop it.
        final MessageContentType newEventLog = eventLog = new MessageContentType(connectionRef);

        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_hhmm_ss", Locale.getDefault());

        final Date date = new Date();
        final String outputFileName = "event_log_" + dateFormat.format(date) + ".log";

        // Mode 0 is Context.MODE_PRIVATE.
        final File outputFolder = BaseApplication.getAppContext().getDir(RTC_EVENT_LOG_DIR, 0);
        final File outputFile = new File(outputFolder, outputFileName);

        newEventLog.start(outputFile);
    }

    /**
     * Stop and start are queued, so they are ordered with other client work on the shared
     * executor.
     */
    public void stopVideoSource() {
        EXECUTOR.execute(new BaseLocationComponent(this, 9));
    }

    public void startVideoSource() {
        EXECUTOR.execute(new BaseLocationComponent(this, 8));
    }

    /**
     * The observer receives this client, its log tag, the channel and the events listener.
     */
    public void registerDataChannelObserver(final DataChannel dataChannel) {
        final MeetingListener eventsRef = this.events;
        final LogTagSupplier logTag = getLogTag();
        dataChannel.registerObserver(new ExpertChannelOwner(this, logTag, dataChannel, eventsRef));
    }

    /**
     * Logs at once on the calling thread, then queues the reporting task, so it runs after work
     * that is already queued.
     */
    public void reportPeerConnectionError(final String errorMessage) {
        AppLog.errorTagged(this, "Peerconnection error: " + errorMessage);
        EXECUTOR.execute(new ParcelCreator(this, errorMessage, 0));
    }

    public void resetState() {
        EXECUTOR.execute(new BaseLocationComponent(this, 6));
    }

    /**
     * Queued, so the answer is created after earlier work such as applying the remote description.
     */
    public void createLocalAnswer() {
        EXECUTOR.execute(new BaseLocationComponent(this, 2));
    }

    public void sendDataChannelPacket(final JSONObject packet, final Blocks.SimpleCompletion completion) {
        EXECUTOR.execute(new DispatchTask2(8, this, completion, packet));
    }

    /**
     * Volatile field, so onAudioSamples sees the new sink on its next call without locking; null
     * stops forwarding.
     */
    public void setFrameSink(VideoFrameListener frameSink) {
        this.frameSink = frameSink;
    }

    /**
     * Each of these setters compares under the monitor and queues work only when the value
     * changes, so repeated calls with the same value do nothing.
     */
    public synchronized void setLocalAudioActive(final boolean localAudioActive) {
        if (this.localAudioActive != localAudioActive) {
            this.localAudioActive = localAudioActive;
            AppLog.infoTagged(this, "Local audio state changed. [isActive = '" + localAudioActive + "']");
            EXECUTOR.execute(new ChainBlock(this, localAudioActive, 3));
        }
    }

    /**
     * No method in this class sets localAudioEnabled back to false once this call has set it.
     */
    public synchronized void enableLocalAudio() {
        if (!localAudioEnabled) {
            localAudioEnabled = true;
            AppLog.infoTagged(this, "Local audio state changed. [isEnabled = 'true']");
            EXECUTOR.execute(new BaseLocationComponent(this, 3));
        }
    }

    public synchronized void setLocalVideoActive(final boolean localVideoActive) {
        if (this.localVideoActive != localVideoActive) {
            this.localVideoActive = localVideoActive;
            AppLog.infoTagged(this, "Local video state changed. [isActive = '" + localVideoActive + "']");
            EXECUTOR.execute(new ChainBlock(this, localVideoActive, 1));
        }
    }

    public synchronized void setLocalVideoEnabled(final boolean localVideoEnabled) {
        if (this.localVideoEnabled != localVideoEnabled) {
            this.localVideoEnabled = localVideoEnabled;
            AppLog.infoTagged(this, "Local video state changed. [isEnabled = '" + localVideoEnabled + "']");
            EXECUTOR.execute(new ChainBlock(this, localVideoEnabled, 2));
        }
    }

    /**
     * Only a different format queues the reconfiguration task; Objects.equals also handles a null
     * format.
     */
    public synchronized void setPreferredFormat(CaptureFormat preferred) {
        if (!Objects.equals(preferredFormat, preferred)) {
            preferredFormat = preferred;
            AppLog.infoTagged(this, "Preferred video capture format changed. [format = '" + preferred + "']");
            EXECUTOR.execute(new DispatchTask(this, 11, preferred));
        }
    }

    /**
     * Edits the SDP text on the calling thread, then queues applying it. Edits happen in this
     * order: ISAC to the front of audio, the configured video codec to the front of video, and,
     * for answers with bitrate settings, bitrate attributes.
     */
    public void setRemoteDescription(final SessionDescription sdp, final Blocks.SimpleCompletion completion) {
        final SessionDescription.Type type = sdp.type;
        String description = sdp.description;
        boolean edited = false;

        if (useIsac) {
            AppLog.debugTagged(this, "Editing remote session description audio. [type = '" + type + "']");
            description = preferCodec(description, ISAC_CODEC, true);
            edited = true;
        }

        if (isVideoEnabled()) {
            AppLog.debugTagged(this, "Editing remote session description video. [type = '" + type + "']");
            description = preferCodec(description, getPreferredVideoCodec(config), false);
            edited = true;
        }

        JSONObject bitrateSettings;
        // Bitrate edits apply only to answers, and only when the listener returns settings.
        if (type == SessionDescription.Type.ANSWER && (bitrateSettings = events.getBitrateSettings()) != null) {
            AppLog.debugTagged(this, "Editing remote session description bandwidth. [type = '" + type + "']");
            int maxBitrate = config.videoMaxBitrate;
            int minBitrate = 0;
            // Video limits come from answer.videoEnabled.max and .min when present; otherwise max
            // falls back to config.videoMaxBitrate and min to 0. The start value is videoBitRate
            // if present, else the max, so with max 1500 and no videoBitRate each video fmtp gets
            // start 1500, min 0 and max 1500.
            JSONObject videoSettings = JsonUtils.getObjectOrNull("videoEnabled", JsonUtils.getObjectOrNull("answer", bitrateSettings));
            if (videoSettings != null) {
                Integer max = JsonUtils.getIntOrNull("max", videoSettings);
                maxBitrate = max != null ? max : maxBitrate;
                Integer min = JsonUtils.getIntOrNull("min", videoSettings);
                minBitrate = min != null ? min : 0;
            }
            Integer videoBitrate = JsonUtils.getIntOrNull("videoBitRate", bitrateSettings);
            int startBitrate = videoBitrate != null ? videoBitrate : maxBitrate;
            // The calls nest, so VP8 is edited first, then VP9, then H264; each passes true, so
            // video gets the x-google start, min and max keys.
            String videoDescription = setStartBitrate(startBitrate, minBitrate, maxBitrate, H264_CODEC,
                    setStartBitrate(startBitrate, minBitrate, maxBitrate, VP9_CODEC,
                            setStartBitrate(startBitrate, minBitrate, maxBitrate, VP8_CODEC, description, true), true), true);
            Integer audioBitrate = JsonUtils.getIntOrNull("audioBitRate", bitrateSettings);
            // Opus gets only maxaveragebitrate, from audioBitRate or config.audioBitrate,
            // converted to bits per second (32 becomes 32000); min and max are passed but unused
            // when the last argument is false.
            description = setStartBitrate(audioBitrate != null ? audioBitrate : config.audioBitrate, minBitrate, maxBitrate, OPUS_CODEC, videoDescription, false);
            edited = true;
        }

        // An unedited description is passed on as the same object.
        final SessionDescription finalDescription = edited ? new SessionDescription(type, description) : sdp;
        EXECUTOR.execute(new TaskRunner(this, type, completion, finalDescription, 1));
    }

    /**
     * Moves the sinks from the old track to the new one; passing the current track does nothing,
     * and passing null only detaches. The old track is disabled before its sinks are removed.
     */
    public void setRemoteVideoTrack(final VideoTrack remoteVideoTrack) {
        final VideoTrack oldTrack = this.remoteVideoTrack;
        if (oldTrack == remoteVideoTrack) {
            return;
        }

        if (oldTrack != null) {
            try {
                oldTrack.setEnabled(false);
                for (VideoSink sink : videoSinks) {
                    oldTrack.removeSink(sink);
                }
            } catch (IllegalStateException e) {
                AppLog.warnTagged(this, "Failed to detach remote video track: the track has been disposed.");
            }
        }

        this.remoteVideoTrack = remoteVideoTrack;

        if (remoteVideoTrack != null) {
            try {
                final boolean active;
                synchronized (this) {
                    active = this.remoteVideoActive;
                }
                // The new track takes the stored remoteVideoActive, read under the monitor.
                remoteVideoTrack.setEnabled(active);
                for (VideoSink sink : videoSinks) {
                    remoteVideoTrack.addSink(sink);
                }
            } catch (IllegalStateException e) {
                AppLog.warnTagged(this, "Failed to attach remote video track: the track has been disposed.");
            }
        }
    }

    /**
     * As with the local setters, work is queued only on a change; the queued task is built with 0.
     */
    public synchronized void setRemoteVideoActive(final boolean remoteVideoActive) {
        if (this.remoteVideoActive != remoteVideoActive) {
            this.remoteVideoActive = remoteVideoActive;
            AppLog.infoTagged(this, "Remote video state changed. [isActive = '" + remoteVideoActive + "']");
            EXECUTOR.execute(new ChainBlock(this, remoteVideoActive, 0));
        }
    }

    /**
     * Returns at once if an audio sender exists, so repeated calls add nothing. Otherwise it
     * builds the source, then a track enabled per localAudioActive, adds it to the connection
     * under the shared stream ID, and starts AEC dumping if configured.
     */
    public void setupLocalAudio(PeerConnectionFactory factoryRef, PeerConnection connectionRef) {
        if (audioSender != null) {
            return;
        }

        AppLog.infoTagged(this, "Setting up local audio sender.");

        MediaConstraints audioConstraints = new MediaConstraints();

        if (config.audioProcessingDisabled) {
            AppLog.debugTagged(this, "Disabling audio processing in constraints.");

            List<MediaConstraints.KeyValuePair> mandatory = audioConstraints.mandatory;

            mandatory.add(new MediaConstraints.KeyValuePair(ECHO_CANCELLATION_KEY, "false"));
            mandatory.add(new MediaConstraints.KeyValuePair(AUTO_GAIN_CONTROL_KEY, "false"));
            mandatory.add(new MediaConstraints.KeyValuePair(HIGHPASS_FILTER_KEY, "false"));
            mandatory.add(new MediaConstraints.KeyValuePair(NOISE_SUPPRESSION_KEY, "false"));
        }

        AppLog.debugTagged(this, "Setting up local audio source.");

        // When audio processing is allowed, the constraints stay empty and the library defaults
        // apply.
        AudioSource audioSource = this.audioSource = factoryRef.createAudioSource(audioConstraints);

        AppLog.debugTagged(this, "Setting up local audio track.");

        AudioTrack audioTrack = factoryRef.createAudioTrack(AUDIO_TRACK_ID, audioSource);
        final boolean active;
        synchronized (this) {
            active = localAudioActive;
        }
        audioTrack.setEnabled(active);
        this.audioTrack = audioTrack;

        AppLog.debugTagged(this, "Adding local audio track to peerconnection.");

        audioSender = connectionRef.addTrack(audioTrack, Collections.singletonList(STREAM_ID));

        if (config.aecDumpEnabled) {
            AppLog.infoTagged(this, "Setting up AEC dump.");

            File file = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "Download/audio.aecdump");
            int fileMode = ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_TRUNCATE | ParcelFileDescriptor.MODE_CREATE;

            // detachFd hands the raw descriptor to the factory, so closing the
            // ParcelFileDescriptor at the end of the try block does not close the file the dump
            // writes to.
            try (ParcelFileDescriptor aecDumpFileDescriptor = ParcelFileDescriptor.open(file, fileMode)) {
                factoryRef.startAecDump(aecDumpFileDescriptor.detachFd(), -1);
            } catch (IOException ioException) {
                AppLog.errorTagged(this, "Failed to open AEC dump file.");
            }
        }
    }

    /**
     * Returns at once if a video sender exists. Otherwise it creates the capturer, source, track
     * and sender, initializes the capturer with the source's capturer observer so its frames feed
     * the source, and starts capture at the current captureFormat; before computeCaptureFormat has
     * run, that format is 0x0 at 0 fps.
     */
    public void setupLocalVideo(PeerConnectionFactory factoryRef, PeerConnection connectionRef) {
        if (videoSender != null) {
            return;
        }

        AppLog.infoTagged(this, "Setting up local video sender.");

        AppLog.debugTagged(this, "Setting up local video capturer.");

        NativeVideoCapturer nativeVideoCapturer = new NativeVideoCapturer();
        videoCapturer = nativeVideoCapturer;

        AppLog.debugTagged(this, "Setting up local video source.");
        // false marks the source as not a screencast.
        final VideoSource videoSource = factoryRef.createVideoSource(false);
        videoSource.setVideoProcessor(null);
        this.videoSource = videoSource;

        AppLog.debugTagged(this, "Setting up local video track.");

        VideoTrack videoTrack = factoryRef.createVideoTrack(VIDEO_TRACK_ID, videoSource);
        final boolean active;
        synchronized (this) {
            active = localVideoActive;
        }
        videoTrack.setEnabled(active);
        this.videoTrack = videoTrack;

        AppLog.debugTagged(this, "Adding local video track to peerconnection.");
        videoSender = connectionRef.addTrack(videoTrack, Collections.singletonList(STREAM_ID));

        final CaptureFormat selectedFormat;
        synchronized (this) {
            selectedFormat = captureFormat;
        }

        AppLog.debugTagged(this, "Starting local video capturer. [format = '" + selectedFormat + "']");
        nativeVideoCapturer.initialize(null, BaseApplication.getAppContext(), videoSource.getCapturerObserver());
        nativeVideoCapturer.startCapture(selectedFormat.width, selectedFormat.height, selectedFormat.framerate);
    }

    public void setAudioProcessing(boolean enabled) {
        audioProcessing = enabled;
    }

    /**
     * Releases resources in reverse order of setupLocalVideo, but the capturer is stopped before
     * its source is disposed, so no frame reaches a disposed source. Each field is nulled so a
     * later setup builds a fresh chain. capturePaused is reset so the next capturer is not
     * treated as paused.
     */
    public void tearDownLocalVideo(PeerConnection connectionRef) {
        AppLog.infoTagged(this, "Tearing down local video sender.");

        final RtpSender videoSender = this.videoSender;
        if (videoSender != null) {
            AppLog.debugTagged(this, "Removing local video track from peerconnection.");
            // The sender is removed from the connection before it is disposed, and the track is
            // disposed before the capturer is stopped.
            connectionRef.removeTrack(videoSender);
            videoSender.dispose();
            this.videoSender = null;
        }

        final VideoTrack videoTrack = this.videoTrack;
        if (videoTrack != null) {
            AppLog.debugTagged(this, "Tearing down local video track.");
            videoTrack.dispose();
            this.videoTrack = null;
        }

        final NativeVideoCapturer videoCapturer = this.videoCapturer;
        if (videoCapturer != null) {
            AppLog.debugTagged(this, "Tearing down local video capturer.");
            videoCapturer.stopCapture();
            videoCapturer.dispose();
            this.videoCapturer = null;
            synchronized (this) {
                capturePaused = false;
            }
        }

        final VideoSource videoSource = this.videoSource;
        if (videoSource != null) {
            AppLog.debugTagged(this, "Tearing down local video source.");
            videoSource.dispose();
            this.videoSource = null;
        }
    }

    /**
     * Detaches and drops the current remote video track, then clears the stream list; local media
     * is left untouched. reset and closeSynchronously both call it.
     */
    public void tearDownRemote() {
        AppLog.infoTagged(this, "Tearing down WebRTC connection.");

        if (remoteVideoTrack != null) {
            AppLog.debugTagged(this, "Tearing down remote video track.");
            setRemoteVideoTrack(null);
        }

        Utilities.i(peerConnectionFactory, new AssistanceDelegate(this), null);
        remoteStreams.clear();
    }

    /**
     * Uses the first stream, in arrival order, for which Utilities.e gives a non-null track; if
     * none does, null is passed and the old track is only detached.
     */
    public void updateRemoteVideoTrack() {
        VideoTrack track = null;
        for (MediaStream stream : remoteStreams) {
            track = (VideoTrack) Utilities.e(stream.videoTracks);
            if (track != null) {
                break;
            }
        }
        setRemoteVideoTrack(track);
    }

    /**
     * Finds a size with about pixelCount pixels and the frame's aspect ratio; width is rounded
     * down and height rounded up. Example: a 1920x1080 frame with pixelCount 307200 gives
     * sqrt(307200*1920/1080) ≈ 739.0, truncated to 739 and rounded down to 736; height is
     * (1080*736/1920 + 7)/8*8 = (414+7)/8*8 = 416, so the format is 736x416.
     */
    public void computeCaptureFormat(int frameWidth, int frameHeight, int pixelCount, int framerate) {
        AppLog.debugTagged(this, "Calculating video capture format. [frameWidth = '" + frameWidth + "'; frameHeight = '" + frameHeight
                + "'; pixelCount = '" + pixelCount + "'; framerate = '" + framerate + "']");
        // Keep the frame aspect ratio and round both sides to multiples of 8.
        int width = (int) Math.sqrt((double) pixelCount * frameWidth / frameHeight) / 8 * 8;
        // A zero frameWidth makes this integer division throw ArithmeticException.
        int height = (frameHeight * width / frameWidth + 7) / 8 * 8;
        CaptureFormat format = new CaptureFormat(width, height, framerate);
        synchronized (this) {
            // Only a changed format is stored and then handed, with the capturer, to Utilities.i;
            // both steps happen while holding the monitor.
            if (!Objects.equals(captureFormat, format)) {
                captureFormat = format;
                AppLog.infoTagged(this, "Video capture format changed. [format = '" + format + "']");
                Utilities.i(videoCapturer, new ClientBlock(this, 8, format), null);
            }
        }
    }

    /**
     * Asks InputManager for a stream near the preferred pixel count and rate, waits until it
     * reports configured, reads its frame size, orients it, and derives the capture format from
     * it.
     */
    public void applyCaptureFormat(CaptureFormat preferred) {
        AppLog.infoTagged(this, "Updating video capture format. [preferred = '" + preferred + "']");
        int pixelCount = preferred.width * preferred.height;
        int framerate = preferred.framerate;
        AppLog.debugTagged(this, "Reconfiguring input manager stream. [pixelCount = '" + pixelCount + "'; framerate = '" + framerate + "']");
        InputManager.reconfigureStream(pixelCount, framerate);
        // The wait has no timeout; the thread yields between checks until the stream reports
        // configured.
        while (!InputManager.isStreamConfigured()) {
            Thread.yield();
        }
        AppLog.debugTagged(this, "Getting reconfigured input manager stream frame size.");
        int frameWidth = InputManager.getFrameWidth();
        int frameHeight = InputManager.getFrameHeight();
        // Orient the frame size to match the current device orientation.
        if (isLandscape == frameWidth > frameHeight) {
            computeCaptureFormat(frameWidth, frameHeight, pixelCount, framerate);
            return;
        }
        // For example, a 1920x1080 frame is used as is in landscape, while in portrait the sides
        // are swapped to 1080x1920 before the computation.
        computeCaptureFormat(frameHeight, frameWidth, pixelCount, framerate);
    }

    /**
     * Queued, so candidates are applied in order with descriptions set on the executor.
     */
    public void addRemoteIceCandidate(final IceCandidate candidate) {
        EXECUTOR.execute(new CandidateTask(this, candidate, 0));
    }

    public void checkOrientation() {
        EXECUTOR.execute(new BaseLocationComponent(this, 7));
    }

    /**
     * Clears the field before calling, so a call made from inside the completion finds nothing to
     * complete; a null exception means success.
     */
    public void completeRemoteDescription(RuntimeException exception) {
        final Blocks.SimpleCompletion completion = remoteCompletion;
        if (completion == null) {
            return;
        }
        remoteCompletion = null;
        if (exception == null) {
            completion.b(false);
            return;
        }
        completion.d(exception, false);
    }

    /**
     * Queued, so the offer is created after earlier work such as factory and connection setup.
     */
    public void createLocalOffer() {
        EXECUTOR.execute(new BaseLocationComponent(this, 1));
    }

    public void close() {
        EXECUTOR.execute(new BaseLocationComponent(this, 0));
    }

    public void setAudioOptions(PeerConnectionFactory.Options options) {
        EXECUTOR.execute(new DispatchTask(this, 10, options));
    }

    /**
     * Needs a factory, a clear error flag and a configProvider set by initializePeerConnection;
     * otherwise it only logs. It starts candidate buffering, configures the connection and, when
     * settings exist, creates and registers the data channel.
     */
    public void createPeerConnection() {
        final PeerConnectionFactory factoryRef = peerConnectionFactory;
        if (factoryRef != null && !error) {
            AppLog.debugTagged(this, "Create peer connection.");
            pendingCandidates = new ArrayList<>();

            final PeerConnection.RTCConfiguration connectionSettings = new PeerConnection.RTCConfiguration(configProvider.getIceServers());
            connectionSettings.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
            // With MAXBUNDLE and REQUIRE, all media share one transport with RTCP muxed, so the
            // remote side has to accept bundling and RTCP mux.
            connectionSettings.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
            connectionSettings.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
            connectionSettings.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
            // Use ECDSA encryption.
            connectionSettings.keyType = PeerConnection.KeyType.ECDSA;
            connectionSettings.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN;

            final PeerConnection connectionRef = factoryRef.createPeerConnection(connectionSettings, peerConnectionObserver);
            peerConnection = connectionRef;

            final DataChannelSettings dataChannelConf = config.dataChannelConfig;
            // createPeerConnection can return null, so the data channel is created only on
            // success; its observer is registered before the channel is stored.
            if (connectionRef != null && dataChannelConf != null) {
                DataChannel.Init parameters = new DataChannel.Init();
                parameters.ordered = dataChannelConf.ordered;
                parameters.negotiated = dataChannelConf.negotiated;
                parameters.maxRetransmits = dataChannelConf.maxRetransmits;
                parameters.maxRetransmitTimeMs = dataChannelConf.maxRetransmitTimeMs;
                parameters.id = dataChannelConf.id;
                parameters.protocol = dataChannelConf.protocol;

                DataChannel dataChannel = connectionRef.createDataChannel("DataChannel", parameters);
                registerDataChannelObserver(dataChannel);
                this.dataChannel = dataChannel;
            }

            creatingOffer = false;
            Logging.enableLogToDebugOutput(Logging.Severity.LS_INFO);
            AppLog.debugTagged(this, "Peer connection created.");
            return;
        }
        AppLog.errorTagged(this, "Peerconnection factory is not created");
    }

    /**
     * Only the first call creates a timer, and later calls do nothing even with a different
     * checked value. The task runs at once and then every 5000 ms; checked chooses which of two
     * tasks it runs.
     */
    public void enableStatsEvents(boolean checked) {
        if (statsTimer == null) {
            statsTimer = new Timer();
            AppLog.debugTagged(this, "QUAL enable stat with period:5");
            BaseLocationComponent statsTask = checked ? new BaseLocationComponent(this, 4) : new BaseLocationComponent(this, 5);
            try {
                statsTimer.schedule(new StatsTimerTask(this, statsTask), 0L, 5000);
            } catch (Exception e) {
                AppLog.errorTagged(this, "Can not schedule statistics timer");
            }
        }
    }

    /**
     * Synchronized getters, so other threads see the values written under the same monitor.
     */
    public synchronized CaptureFormat getPreferredFormat() {
        return preferredFormat;
    }

    public synchronized CaptureFormat getCaptureFormat() {
        return captureFormat;
    }

    public NativeVideoCapturer getVideoCapturer() {
        return videoCapturer;
    }

    public synchronized boolean isVideoEnabled() {
        return localVideoEnabled;
    }
}
