/*
 * Handles signalling for a WebRTC session with a remote peer. Outgoing offers, answers and ICE
 * candidates become JSON payloads handed to sendBlock. Incoming messages are checked by type and
 * passed to a weakly held RtcListener. Sending runs on the DefaultRtcObserver executor through
 * SdpTask and ActionTask, which call back into this class's static helpers. Local candidates are
 * buffered in a synchronized vector; every queued candidate posts a flush to the main thread 300
 * ms later, which is then moved onto the executor to send the whole buffer as one candidatearray
 * message. createConnection starts the executor and stopExecutor stops it.
 */
package app.rtc;

import android.text.TextUtils;

import app.callback2.FlagCallback;

import app.callbacks.AppLog;

import app.device.JsonUtils;
import app.device.MainThreadHandlers;

import app.dialogs.DispatchAdapter;

import com.dorvano.assistance.DefaultRtcObserver;
import com.dorvano.client.dependencies.webrtc.activities.DeferredRunnable;
import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;
import com.dorvano.core.managers.EmptyMarker;
import com.dorvano.data.AssistanceIncomingMessage;
import com.dorvano.data.AssistanceOutgoingMessage;
import com.dorvano.data.ErrorInfo;
import com.dorvano.data.IceServer;
import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

public final class RtcClient extends BaseLoggable implements EmptyMarker {
    
    private static final String ANSWER_TYPE = "answer";
    private static final String CANDIDATE_ARRAY_TYPE = "candidatearray";
    private static final String CANDIDATE_TYPE = "candidate";
    private static final String COMMAND_TYPE = "command";
    private static final String OFFER_TYPE = "offer";
    
    private final String clientId;
    private final Blocks.Block closeBlock;
    private final DefaultRtcObserver executor;
    /**
     * Held as a WeakReference so this client does not keep the listener reachable. Every use below
     * checks the result for null and skips the call if the listener is gone.
     */
    private WeakReference<RtcListener> listener;
    private final BlockCallback callback;
    /**
     * Local candidates waiting to be sent. Both the adding and the draining code synchronize on
     * this vector.
     */
    private final Vector<IceCandidate> pendingCandidates = new Vector<>();
    /**
     * Receives every outgoing message. Each send helper addresses the message with this client's
     * id.
     */
    private final Blocks.BlockWithObject<AssistanceOutgoingMessage> sendBlock;
    
    public RtcClient(String clientId, RtcListener rtcListener, DefaultRtcObserver executor, Blocks.BlockWithObject sendBlock, BlockCallback callback, Blocks.Block closeBlock) {
        this.listener = Utilities.r(rtcListener);
        this.executor = executor;
        this.clientId = clientId;
        this.closeBlock = closeBlock;
        this.sendBlock = sendBlock;
        this.callback = callback;
    }
    
    /**
     * Reached through ActionTask code 0. A null closeBlock is allowed and just means there is
     * nothing to run.
     */
    public static void runCloseBlock(RtcClient client) {
        Blocks.Block block = client.closeBlock;
        if (block != null) {
            block.b();
        }
    }
    
    /**
     * Reached through queueOffer and SdpTask. The wire type is always the literal offer whatever
     * description.type holds, and only the type is logged, never the SDP text.
     */
    public static void sendOfferDescription(RtcClient client, SessionDescription description) {
        Object[] os = new Object[1];
        os[0] = description.type;
        
        AppLog.infoTagged(client, String.format(Locale.US, "Sending local session description. [type = '%s']", os));
        JSONObject payload = new JSONObject();
        JsonUtils.putSafely(payload, "sdp", description.description);
        JsonUtils.putSafely(payload, "type", "offer");
        client.sendBlock.a_4(new AssistanceOutgoingMessage(client.clientId, payload));
    }
    
    /**
     * Same as the offer path but labels the payload answer. Reached through queueAnswer and
     * SdpTask code 0.
     */
    public static void sendAnswerDescription(RtcClient client, SessionDescription description) {
        Object[] os = new Object[1];
        os[0] = description.type;
        
        AppLog.infoTagged(client, String.format(Locale.US, "Sending local session description. [type = '%s']", os));
        JSONObject payload = new JSONObject();
        JsonUtils.putSafely(payload, "sdp", description.description);
        JsonUtils.putSafely(payload, "type", "answer");
        client.sendBlock.a_4(new AssistanceOutgoingMessage(client.clientId, payload));
    }
    
    /**
     * Second step of the candidate flush. The delayed main-thread ActionTask code 1 lands here and
     * queues ActionTask code 2, so the JSON building and the send run on the executor.
     */
    public static void scheduleCandidateFlush(RtcClient client) {
        client.executor.execute(new ActionTask(client, 2));
    }
    
    /**
     * Drains the whole buffer into one candidatearray message. Every queued candidate schedules
     * its own flush, so later flushes in the same burst usually find the buffer empty and return
     * without sending.
     */
    public static void flushIceCandidates(RtcClient client) {
        JSONArray candidates = new JSONArray();
        synchronized (client.pendingCandidates) {
            if (client.pendingCandidates.isEmpty()) {
                return;
            }
            // The size is read once and remove(0) is repeated that many times, so exactly the
            // candidates present now are taken, in arrival order. For example, buffered A, B and C
            // become the array [A, B, C]. The lock stops queueLocalCandidate from adding more in
            // between.
            int count = client.pendingCandidates.size();
            AppLog.debugTagged(client, "sendLocalIceCandidate sending really:" + count);
            for (int index = 0; index < count; index++) {
                IceCandidate candidate = client.pendingCandidates.remove(0);
                JSONObject candidateObject = new JSONObject();
                JsonUtils.putSafely(candidateObject, "type", "candidate");
                // label holds the m-line index and id holds the mid. These are the same keys
                // parseIceCandidate reads for incoming candidates.
                JsonUtils.putSafely(candidateObject, "label", candidate.sdpMLineIndex);
                JsonUtils.putSafely(candidateObject, "id", candidate.sdpMid);
                JsonUtils.putSafely(candidateObject, "candidate", candidate.sdp);
                candidates.put(candidateObject);
            }
        }
        
        // Built and sent after the lock is released, so queueLocalCandidate is not held up during
        // the send. The array goes under sdp, which is the key the candidatearray case of
        // handleMessage reads.
        JSONObject payload = new JSONObject();
        JsonUtils.putSafely(payload, "type", "candidatearray");
        JsonUtils.putSafely(payload, "sdp", candidates);
        client.sendBlock.a_4(new AssistanceOutgoingMessage(client.clientId, payload));
    }

    /**
     * Calls the callback given at construction without a null check, so that callback must be
     * non-null.
     */
    public static void invokeBlockCallback(RtcClient client, boolean value, Blocks.Block block) {
        client.callback.onResult(value, block);
    }
    
    @Override
    public final String getLogTagPrefix() {
        return "ActyRTCClient";
    }
    
    /**
     * Starts the executor, turns each configured server into a WebRTC IceServer with the secure
     * TLS policy, and passes the resulting ConnectionConfig, wrapped in DispatchAdapter with code
     * 11, to the listener if it is still present. A null server list gives an empty list rather
     * than an error.
     */
    public final void createConnection(ErrorInfo errorInfo, boolean enabled) {
        executor.start();
        ArrayList<PeerConnection.IceServer> iceServers = new ArrayList<>();
        List<IceServer> configuredServers = errorInfo.iceServers;
        if (configuredServers != null) {
            for (IceServer iceServer : configuredServers) {
                iceServers.add(new PeerConnection.IceServer(iceServer.getUri().toString(), iceServer.getUrl(), iceServer.getCredential(), PeerConnection.TlsCertPolicy.TLS_CERT_POLICY_SECURE));
            }
        }
        ConnectionConfig configuration = new ConnectionConfig(iceServers, clientId, enabled);
        runOnListener(new DispatchAdapter(11, configuration));
    }

    public final void stopExecutor() {
        AppLog.infoTagged(this, "Stopping executor.");
        executor.stop();
    }

    public final String getClientId() {
        return clientId;
    }

    /**
     * Logs and returns null when candidate or id is missing or empty, or when label is absent.
     * Only a null label is rejected, so label 0 is valid: {candidate: c, id: 0, label: 0} gives
     * IceCandidate(0, 0, c).
     */
    public final IceCandidate parseIceCandidate(JSONObject jsonObject) {
        String candidate = JsonUtils.getStringOrDefault(jsonObject, "candidate", null);
        if (TextUtils.isEmpty(candidate)) {
            AppLog.errorTagged(this, "Failed to create ICE candidate: missing 'candidate'.");
            return null;
        }

        String sdpMid = JsonUtils.getStringOrDefault(jsonObject, "id", null);
        if (TextUtils.isEmpty(sdpMid)) {
            AppLog.errorTagged(this, "Failed to create ICE candidate: missing 'id'.");
            return null;
        }

        Integer sdpMLineIndex = JsonUtils.getIntOrNull("label", jsonObject);
        if (sdpMLineIndex == null) {
            AppLog.errorTagged(this, "Failed to create ICE candidate: missing 'label'.");
            return null;
        }

        return new IceCandidate(sdpMid, sdpMLineIndex.intValue(), candidate);
    }

    /**
     * Dispatches on the payload's type field; a missing type becomes empty and falls through to
     * the default case. Each branch validates its fields first and, on failure, logs and drops the
     * message, so invalid input never reaches the listener.
     */
    public final void handleMessage(AssistanceIncomingMessage message) {
        String type;

        JSONObject jsonObject = message.payload;
        type = JsonUtils.optStringOrDefault(jsonObject, "type", "");

        AppLog.debugTagged(this, "Handling incoming message. [type = '" + type + "']");

        String sdp;
        switch (type) {
            case OFFER_TYPE:
                sdp = JsonUtils.getStringOrDefault(message.payload, "sdp", null);

                if (TextUtils.isEmpty(sdp)) {
                    AppLog.errorTagged(this, "Failed to handle incoming offer message: missing 'sdp'.");
                    return;
                }

                // The listener is cast to WebRtcActivity to reach handleRemoteDescription, which
                // RtcListener does not declare, so here the listener must be a WebRtcActivity.
                RtcListener rtcOfferListener = (RtcListener) Utilities.p(listener);
                if (rtcOfferListener != null) {
                    ((WebRtcActivity) rtcOfferListener).handleRemoteDescription(new SessionDescription(SessionDescription.Type.OFFER, sdp));
                }
                return;

            case ANSWER_TYPE:
                sdp = JsonUtils.getStringOrDefault(message.payload, "sdp", null);

                if (TextUtils.isEmpty(sdp)) {
                    AppLog.errorTagged(this, "Failed to handle incoming answer message: missing 'sdp'.");
                    return;
                }

                // Same handling as the offer case, with the description typed ANSWER.
                RtcListener rtcAnswerListener = (RtcListener) Utilities.p(listener);
                if (rtcAnswerListener != null) {
                    ((WebRtcActivity) rtcAnswerListener).handleRemoteDescription(new SessionDescription(SessionDescription.Type.ANSWER, sdp));
                }
                return;

            case CANDIDATE_TYPE:
                IceCandidate candidate = parseIceCandidate(message.payload);
                if (candidate == null) {
                    AppLog.errorTagged(this, "Failed to handle incoming candidate message: ICE candidate creation failed.");
                    return;
                }

                RtcListener rtcCandidateListener = (RtcListener) Utilities.p(listener);
                if (rtcCandidateListener != null) {
                    rtcCandidateListener.onIceCandidate(candidate);
                }
                break;

            // A missing array is an error. Bad entries are skipped with a warning, and the message
            // is dropped only if none of them parse. For example, three entries with one missing
            // label deliver two candidates, in array order.
            case CANDIDATE_ARRAY_TYPE:
                JSONArray sdpArray = JsonUtils.getArrayOrNull("sdp", message.payload);

                if (sdpArray == null) {
                    AppLog.errorTagged(this, "Failed to create ICE candidates: missing 'sdp'.");
                } else {
                    List<IceCandidate> arrayList = new ArrayList<>();

                    for (int i = 0; i < sdpArray.length(); i++) {
                        jsonObject = JsonUtils.getObjectAtOrNull(sdpArray, i);
                        if (jsonObject == null) {
                            AppLog.warnTagged(this, "Skipping index while creating ICE candidates: missing content.");
                        } else {
                            candidate = parseIceCandidate(jsonObject);
                            if (candidate == null) {
                                AppLog.warnTagged(this, "Skipping index while creating ICE candidates: ICE candidate creation failed.");
                            } else {
                                arrayList.add(candidate);
                            }
                        }
                    }

                    if (arrayList.isEmpty()) {
                        AppLog.errorTagged(this, "Failed to handle incoming candidate array message: ICE candidates creation failed.");
                        return;
                    }

                    RtcListener rtcArrayListener = (RtcListener) Utilities.p(listener);
                    if (rtcArrayListener != null) {
                        for (IceCandidate arrayCandidate : arrayList) {
                            rtcArrayListener.onIceCandidate(arrayCandidate);
                        }
                    }
                    return;
                }

                // Reached only when the sdp array is missing, after the missing-sdp error has
                // already been logged.
                AppLog.errorTagged(this, "Failed to handle incoming candidate array message: ICE candidates creation failed.");
                return;

            case COMMAND_TYPE:
                JSONObject commandPayload = message.payload;

                // An empty or missing subtype drops the whole command before the action is looked
                // up.
                String commandType = JsonUtils.optStringOrDefault(commandPayload, "subtype", "");
                if (TextUtils.isEmpty(commandType)) {
                    AppLog.errorTagged(this, "Failed to handle incoming command message: missing 'subtype'.");
                    return;
                }

                // The action may come as "action" or "value", either as a string or as another JSON value.
                String commandAction = JsonUtils.getStringOrDefault(commandPayload, "action", null);
                if (TextUtils.isEmpty(commandAction)) {
                    commandAction = JsonUtils.getStringOrDefault(commandPayload, "value", null);
                    if (TextUtils.isEmpty(commandAction)) {
                        // Used only when neither key gave a non-empty string. The action key is
                        // tried before value, and the found value is converted with
                        // String.valueOf; for example, a numeric 3 reaches the listener as the
                        // string 3.
                        if (JsonUtils.hasKey(commandPayload, "action", false)) {
                            commandAction = String.valueOf(JsonUtils.optValue(commandPayload, "action", null));
                        } else if (JsonUtils.hasKey(commandPayload, "value", false)) {
                            commandAction = String.valueOf(JsonUtils.optValue(commandPayload, "value", null));
                        }
                    }
                }
                if (TextUtils.isEmpty(commandAction)) {
                    AppLog.errorTagged(this, "Failed to handle incoming command message: missing 'action'.");
                    return;
                }

                RtcListener rtcCommandListener = (RtcListener) Utilities.p(listener);
                if (rtcCommandListener != null) {
                    rtcCommandListener.onCommand(commandType, commandAction);
                }
                return;

            // Unknown types, including an empty one, are logged only at debug level and are not
            // treated as errors.
            default:
                AppLog.debugTagged(this, "Failed to handle incoming message: unsupported type. [type = '" + type + "']");
        }
    }

    /**
     * Wraps the flag in FlagCallback with code 23 and runs it against the listener at once on the
     * caller's thread, without going through the executor.
     */
    public final void setEnabled(boolean enabled) {
        runOnListener(new FlagCallback(enabled, 23));
    }
    
    public final void notifyDisconnected() {
        RtcListener rtcListener = (RtcListener) Utilities.p(listener);
        if (rtcListener != null) {
            rtcListener.onDisconnected();
        }
    }
    
    /**
     * The DeferredRunnable runs later on the executor, not on the caller's thread.
     */
    public final void requestCallback(boolean value, Blocks.Block block) {
        executor.execute(new DeferredRunnable(this, value, block, 2));
    }
    
    /**
     * The close block runs on the executor through ActionTask code 0, not on the caller's thread.
     */
    public final void closeAndNotify() {
        executor.execute(new ActionTask(this, 0));
    }
    
    /**
     * SdpTask code 0 sends the description as an answer.
     */
    public final void queueAnswer(SessionDescription sessionDescription) {
        executor.execute(new SdpTask(this, sessionDescription, 0));
    }
    
    /**
     * Common path for calls to the listener. If the weak reference has been cleared, the block is
     * dropped without any error.
     */
    public final void runOnListener(Executor.ExecutorBlock executorBlock) {
        RtcListener rtcListener = (RtcListener) Utilities.p(listener);
        if (rtcListener != null) {
            executorBlock.a_4(rtcListener);
        }
    }
    
    public final void queueLocalCandidate(IceCandidate iceCandidate) {
        AppLog.debugTagged(this, "sendLocalIceCandidate");
        // Adding under the vector's lock pairs with the drain in flushIceCandidates. For example,
        // three candidates queued within 300 ms post three flushes: the first sends all three and
        // the other two find the buffer empty.
        synchronized (pendingCandidates) {
            pendingCandidates.add(iceCandidate);
        }
        
        // Candidates are collected and sent together after a short delay.
        MainThreadHandlers.postDelayed(new ActionTask(this, 1), 300L);
    }
    
    /**
     * SdpTask code 1 falls to its default branch and sends the description as an offer.
     */
    public final void queueOffer(SessionDescription sessionDescription) {
        executor.execute(new SdpTask(this, sessionDescription, 1));
    }
}
