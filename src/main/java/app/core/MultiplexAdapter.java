/*
 * Routes many unrelated callback interfaces through one small object: `kind`, fixed at
 * construction, picks which branch the shared callbacks (onFailure, onResult, onLoadError,
 * onResponseReceived) run, and `target` holds the object each callback acts on, cast to whatever
 * type that method expects. The paths include recorder completion, codec error reporting, DASH
 * manifest loading with stale-manifest retries and UTC clock sync, HTTP responses routed to a
 * future or an inspector listener, lock-guarded connection message updates, length-prefixed
 * payload framing and track-group assembly. Many interface methods are no-ops or return constants.
 * Callers must pair each `kind` with a `target` of the matching type, or the cast inside the
 * callback throws ClassCastException.
 */
package app.core;

import app.dispatch.MultiCallback;
import app.dispatch.RecorderSession;
import app.dispatch.ParcelCreator;

import android.app.Activity;
import android.content.Context;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StatFs;
import android.view.View;
import android.widget.EditText;

import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk;
import androidx.camera.camera2.internal.compat.quirk.SmallDisplaySizeQuirk;
import androidx.media3.common.ParserException;
import androidx.media3.exoplayer.dash.DashManifestStaleException;

import app.actions.ActionHolder;
import app.audio.ChatErrorTask;
import app.audio.ChatSessionHost;
import app.audio.ChatSessionManager;
import app.calls.HttpCall;
import app.camera.UseCaseTarget;
import app.codec.ConnectionState;
import app.config.ConfigOption;
import app.config.ConfigStore;
import app.config.InvitationPlatform;
import app.engine.EngineSocket;
import app.engine.Transport;
import app.events.MessagePayload;
import app.factory.IndexedFactory;
import app.futures.BinaryWriteTask;
import app.futures.ResultCallback;
import app.host.HostCallback;
import app.http.AssistanceDelegate;
import app.http.HttpCallback;
import app.http.HttpResponse;
import app.http.HttpResult;
import app.io.Closer;
import app.load.ChainBlock;
import app.load.DataRequest;
import app.load.LoadErrorActions;
import app.load.LoadTask;
import app.load.UriUtils;
import app.loading.LoadFailureInfo;
import app.location.BaseLocationComponent;
import app.location.FutureHelper;
import app.location.PendingResult;
import app.manifest.SegmentIndex;
import app.manifest.StreamManifest;
import app.media.codec.CodecErrorHandler;
import app.media.codec.LayoutInsetsRunnable;
import app.packets.Packet;
import app.parsing.DateParser;
import app.payload.PayloadListener;
import app.payload.PayloadSink;
import app.pdf.DocumentSource;
import app.policy.FallbackAction;
import app.quirks.QuirkRegistry;
import app.result.ConnectResult;
import app.session.Channel;
import app.session.ConnectionConfig;
import app.session.Session;
import app.session.TrackGroupList;
import app.shapes.ActionHandler;
import app.shapes.BlinkShape;
import app.source.LoadSpec;
import app.source.SourceProvider;
import app.storage.StorageHelper;
import app.stream.CameraChangeCallback;
import app.stream.CameraCountCallback;
import app.stream.IsoTimeParser;
import app.stream.UtcTimingCallback;
import app.support.ByteUtils;
import app.support.Checks;
import app.support.Logger;
import app.targets.TargetConfig;
import app.tasks.PendingTask;
import app.text.CharsetHolder;
import app.threads.Dispatcher;
import app.timing.TimingEntry;
import app.tracks.ActivityHost;
import app.tracks.NetworkConfig;
import app.util.MediaUtil;
import app.util.ProtocolConstants;
import app.workers.WorkerThreadFactory;

import connection.AssistanceMessage;
import connection.ConnectionCallback;

import com.facebook.react.bridge.DefaultJSExceptionHandler;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.devsupport.inspector.InspectorNetworkRequestListener;

import io.legere.pdfiumandroid.PdfDocument;
import io.legere.pdfiumandroid.PdfiumCore;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MultiplexAdapter implements ResultCallback, HttpCallback, HostCallback, ConnectionCallback, LayoutInsetsRunnable, ChainBlock, DocumentSource, PayloadListener, CameraCountCallback, Channel, BlinkShape {

    /**
     * Static slot for a shared adapter; volatile so a write from one thread is seen by readers on
     * other threads without extra locking.
     */
    public static volatile MultiplexAdapter instance;

    /**
     * Selects the branch taken by the multi-purpose callbacks; for example 1 means a recorder
     * session, 2 a pending future and 21 a pending task, while unmatched values fall to each
     * switch's default branch.
     */
    public final int kind;
    /**
     * Object the callbacks operate on; its runtime type must match what the method being called
     * casts it to, and it stays null when built through the (int, boolean) constructor.
     */
    public Object target;

    /**
     * General constructor: the caller supplies both the branch selector and the matching target
     * object.
     */
    public MultiplexAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Discards the throwable it receives and does nothing else.
     */
    private final void ignoreError(Throwable th) {
    }

    @Override
    public void onFailure(Throwable th) {
        // Branches on kind; kind 21 ignores failures, and every kind other than 1 and 21 treats
        // target as a MultiCallback wrapping a ConnectionState.
        switch (this.kind) {
            case 1:
                {
                    RecorderSession session = (RecorderSession) this.target;
                    // The recording must already exist when encoding fails, so a null recording
                    // fails here instead of throwing a NullPointerException on the next line.
                    Checks.checkState("In-progress recording shouldn't be null", session.recording != null);
                    if (!session.recording.stopped) {
                        Logger.debug("Recorder", "Encodings end with error: " + th);
                        // Only a recording not yet stopped is finished; the code is 8 when no
                        // encoder was ever created and 6 otherwise, and the throwable is passed
                        // along as the cause.
                        session.finish(session.encoder == null ? 8 : 6, th);
                    }
                    return;
                }
            case 21:
                break;
            default:
                {
                    ConnectionState connectionState = (ConnectionState) ((MultiCallback) this.target).target;
                    // Codec exceptions are reported with error code 1, and every other throwable
                    // with code 0, each with its message and the original exception.
                    if (th instanceof MediaCodec.CodecException) {
                        MediaCodec.CodecException codecException = (MediaCodec.CodecException) th;
                        connectionState.update(1, codecException.getMessage(), codecException);
                        break;
                    }
                    connectionState.update(0, th.getMessage(), th);
                    break;
                }
        }
    }

    @Override
    public View getView() {
        return null;
    }

    @Override
    public void onSessionReady(Session session) {
        // Forwards readiness to the host's own callback, passing the host rather than the session
        // it received.
        ActivityHost host = (ActivityHost) this.target;
        host.callback.onSessionReady(host);
    }

    @Override
    public PdfDocument openDocument(Context context, PdfiumCore pdfiumCore, String str) throws FileNotFoundException {
        // Opens the Uri held in target read-only ("r") through the content resolver and hands that
        // descriptor to pdfium along with str; a missing file surfaces as FileNotFoundException.
        return pdfiumCore.newDocument(
                context.getContentResolver().openFileDescriptor((Uri) this.target, "r"),
                str);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onEnd() {
    }

    @Override
    public void onMessage(String tag, MessagePayload payload) {
    }

    @Override
    public void onCreate(ReactApplicationContext reactApplicationContext) {
    }

    @Override
    public long getDuration() {
        return 0L;
    }

    @Override
    public void onEvent(String msg, IndexedFactory data) {
    }

    @Override
    public long getSize(long position) {
        // Reports a constant size of 1 for any position.
        return 1L;
    }

    @Override
    public long getRate(long position, long duration) {
        return 1L;
    }

    @Override
    public void onLoadEvent(LoadTask loadTask, long elapsedRealtimeMs, long loadDurationMs, int retryCount) {
        // Only DataRequest tasks are expected, and target must be the media source whose event
        // dispatcher receives the load-started event.
        DataRequest request = (DataRequest) loadTask;
        CameraChangeCallback source = (CameraChangeCallback) this.target;
        ConnectionConfig loadInfo;
        // On the first attempt (retryCount 0) the load info is built from the request spec; on
        // retries it is built from the elapsed load duration instead.
        if (retryCount == 0) {
            Object idSource = ConnectionConfig.idSource;
            long taskId = request.loadTaskId;
            LoadSpec spec = request.spec;
            loadInfo = new ConnectionConfig(spec);
        } else {
            Object idSource = ConnectionConfig.idSource;
            long taskId = request.loadTaskId;
            Uri uri = request.dataSource.lastUri;
            loadInfo = new ConnectionConfig(loadDurationMs);
        }
        // Announces the start with track type -1, no format or selection data, both media times
        // set to the same sentinel that getTimeUnset returns, and the retry count.
        source.eventDispatcher.loadStarted(loadInfo, request.type, -1,
                null, 0, null, -9223372036854775807L, -9223372036854775807L, retryCount);
    }

    @Override
    public Activity getActivity() {
        return null;
    }

    public void sendMessages(Object[] messages) {
        // Each String is queued as a text write and each byte[] as a binary write on the socket's
        // transport through Dispatcher; elements of any other type are skipped.
        EngineSocket socket = (EngineSocket) this.target;
        for (Object message : messages) {
            if (message instanceof String) {
                Transport transport = socket.transport;
                String text = (String) message;
                Dispatcher.run(new BaseLocationComponent(transport, text, false, 11));
            } else if (message instanceof byte[]) {
                Transport transport = socket.transport;
                byte[] bytes = (byte[]) message;
                Dispatcher.run(new BinaryWriteTask(transport, bytes, false, 11));
            }
        }
        // Clears the busy flag after handing off the batch so the next buffered packet can go out;
        // at most one packet is taken from the head of the buffer per call.
        socket.busy = false;
        ArrayList packetBuffer = socket.packetBuffer;
        if (packetBuffer.isEmpty() || socket.busy) {
            return;
        }
        socket.sendPacket((Packet) packetBuffer.remove(0));
    }

    public long availableStorageBytes() {
        ParcelCreator outputOptions = (ParcelCreator) this.target;
        // Passes for every non-null target; a null target skips to the AssertionError branch.
        if (outputOptions instanceof ParcelCreator) {
            String path = outputOptions.spec.file.getPath();
            // StatFs reports free space for the filesystem holding the output file's path, so the
            // result is the bytes available on that volume rather than the size of the file.
            return new StatFs(path).getAvailableBytes();
        } else {
            throw new AssertionError("Unknown OutputOptions: " + outputOptions);
        }
    }

    public void reportAudioSinkError(Exception error) {
        // The error is always logged first; the session manager is told only if it has a handler.
        MediaUtil.logError("MediaCodecAudioRenderer", "Audio sink error", error);
        ChatSessionManager sessionManager = ((ChatSessionHost) this.target).sessionManager;
        Handler handler = sessionManager.handler;
        if (handler != null) {
            // Posts the error report onto the manager's handler thread; with no handler the error
            // is only logged.
            handler.post(new ChatErrorTask(sessionManager, error, 1));
        }
    }

    public void buildTrackGroups() {
        ActivityHost host = (ActivityHost) this.target;
        // Each call counts one child as prepared; groups are assembled only when the pending count
        // reaches zero or lower, so earlier calls just decrement.
        int remaining = host.pendingPrepareCount - 1;
        host.pendingPrepareCount = remaining;
        if (remaining <= 0) {
            int total = 0;
            // First pass sums the group counts to size the array; for example configs with 2 and 3
            // groups give total 5.
            for (NetworkConfig config : host.configs) {
                config.ensurePrepared();
                total += config.trackGroups.length;
            }
            StorageHelper[] groups = new StorageHelper[total];
            int index = 0;
            // Second pass copies groups in config order, so with the 2 and 3 example the first
            // config fills slots 0–1 and the second fills slots 2–4.
            for (NetworkConfig config : host.configs) {
                config.ensurePrepared();
                int count = config.trackGroups.length;
                for (int i = 0; i < count; i++) {
                    config.ensurePrepared();
                    groups[index] = config.trackGroups.get(i);
                    index++;
                }
            }
            // The flattened list is stored on the host before its callback is told preparation is
            // done, so the callback can read it.
            host.trackGroups = new TrackGroupList(groups);
            host.callback.onPrepared(host);
        }
    }

    @Override
    public long seekToUs(long positionUs) {
        return 0L;
    }

    /**
     * Ignores position and returns the duration unchanged.
     */
    @Override
    public long adjustPosition(long position, long duration) {
        return duration;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public long getDelay(long position, long duration) {
        return 0L;
    }

    @Override
    public void onResult(Object obj) {
        // kind 1 finishes the recording with the session's stored success code and message, 21
        // runs the pending task, 26 does nothing, and every other kind flushes the action
        // handler's queue.
        switch (this.kind) {
            case 1:
                {
                    Logger.debug("Recorder", "Encodings end successfully.");
                    RecorderSession session = (RecorderSession) this.target;
                    session.finish(session.successCode, session.successMessage);
                    return;
                }
            case 21:
                ((PendingTask) this.target).run();
                return;
            case 26:
                return;
            default:
                ((ActionHandler) ((ActionHolder) this.target).handler).actions.flush();
                return;
        }
    }

    @Override
    public void onEnabled(boolean enabled) {
    }

    @Override
    public void onConnectionResult(ConnectResult result) {
        // The result is stored and waiters are notified while holding the message lock, so readers
        // guarded by the same lock never see the result without the notification.
        AssistanceMessage message = (AssistanceMessage) this.target;
        message.lock.lock();
        try {
            message.connectionResult = result;
            AssistanceMessage.notifyResult(message);
        } finally {
            message.lock.unlock();
        }
    }

    @Override
    public void onRelease() {
    }

    @Override
    public void handleException(Exception exc) {
        ((DefaultJSExceptionHandler) this.target).handleException(exc);
    }

    /**
     * Returns the sentinel Long.MIN_VALUE + 1, the same value the loading callbacks compare
     * against and pass as unset times.
     */
    @Override
    public long getTimeUnset(long position, long duration) {
        return -9223372036854775807L;
    }

    @Override
    public SegmentIndex getSegmentIndex(long position) {
        // Returns the index held in target for every position; the argument is not consulted.
        return (SegmentIndex) this.target;
    }

    @Override
    public void onFlush() {
    }

    /**
     * Frames the payload as a type byte (0 for text, 1 for binary), the decimal digits of its
     * length and a -1 terminator, followed by the payload bytes.
     */
    @Override
    public void writePayload(Serializable payload) {
        // Worked example: "hi" gives header [0, 2, -1] and body [104, 105]; a 12-byte array gives
        // header [1, 1, 2, -1] followed by the 12 bytes.
        PayloadSink sink = (PayloadSink) this.target;
        if (payload instanceof String) {
            String text = (String) payload;
            String lengthDigits = String.valueOf(text.length());
            int digitCount = lengthDigits.length();
            byte[] header = new byte[digitCount + 2];
            header[0] = 0;
            for (int i = 0; i < lengthDigits.length(); i++) {
                // Each decimal digit character becomes its numeric value 0–9 as a single byte, not
                // its ASCII code.
                header[i + 1] = (byte) Character.getNumericValue(lengthDigits.charAt(i));
            }
            header[digitCount + 1] = -1;
            int textLength = text.length();
            byte[] body = new byte[textLength];
            for (int i = 0; i < textLength; i++) {
                // One byte per char index, the low 8 bits of the code point there, so the body
                // length always equals text.length(); characters above 0xFF keep only their low
                // byte.
                body[i] = (byte) Character.codePointAt(text, i);
            }
            sink.write(ByteUtils.concat(new byte[][]{header, body}));
            return;
        }
        // Any payload that is not a String is cast to byte[]; other Serializable types throw
        // ClassCastException here.
        byte[] data = (byte[]) payload;
        String lengthDigits = String.valueOf(data.length);
        int digitCount = lengthDigits.length();
        byte[] header = new byte[digitCount + 2];
        header[0] = 1;
        for (int i = 0; i < lengthDigits.length(); i++) {
            header[i + 1] = (byte) Character.getNumericValue(lengthDigits.charAt(i));
        }
        header[digitCount + 1] = -1;
        sink.write(ByteUtils.concat(new byte[][]{header, data}));
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onLoadCompleted(LoadTask loadTask, long elapsedRealtimeMs, long loadDurationMs) {
        DataRequest request = (DataRequest) loadTask;
        CameraChangeCallback source = (CameraChangeCallback) this.target;
        Object idSource = ConnectionConfig.idSource;
        long taskId = request.loadTaskId;
        Uri uri = request.dataSource.lastUri;
        // Load info is built from the load duration and reported as completed before the manifest
        // is inspected.
        ConnectionConfig loadInfo = new ConnectionConfig(loadDurationMs);
        source.eventDispatcher.loadCompleted(loadInfo, request.type);
        StreamManifest manifest = (StreamManifest) request.result;
        StreamManifest oldManifest = source.manifest;
        // With no previous manifest the old period count is 0, so no periods are counted as
        // removed.
        int oldPeriodCount = oldManifest == null ? 0 : oldManifest.periods.size();
        long newStartMs = manifest.getPeriod(0).startMs;
        int removedPeriodCount = 0;
        // Counts old periods that start before the new manifest's first period; for example old
        // starts 0, 10000, 20000 ms against a new first start of 10000 gives 1 removed period.
        while (removedPeriodCount < oldPeriodCount && source.manifest.getPeriod(removedPeriodCount).startMs < newStartMs) {
            removedPeriodCount++;
        }
        if (manifest.dynamic) {
            boolean reload;
            // If more old periods survive than the new manifest contains, the new manifest is
            // behind the one already loaded and a reload is forced.
            if (oldPeriodCount - removedPeriodCount > manifest.periods.size()) {
                MediaUtil.logWarning("DashMediaSource", "Loaded out of sync manifest");
                reload = true;
            } else {
                long expiredPublishTime = source.expiredManifestPublishTime;
                // A manifest is accepted when no expired publish time is recorded (sentinel) or
                // its publishTimeMs scaled by 1000 is later than that time; acceptance also resets
                // the stale-reload counter.
                if (expiredPublishTime == -9223372036854775807L || manifest.publishTimeMs * 1000L > expiredPublishTime) {
                    source.staleManifestReloadAttempt = 0;
                    reload = false;
                } else {
                    MediaUtil.logWarning("DashMediaSource", "Loaded stale dynamic manifest: " + manifest.publishTimeMs + ", " + source.expiredManifestPublishTime);
                    reload = true;
                }
            }
            if (reload) {
                // The counter is incremented before the check, so retries continue while the
                // pre-increment value is below the policy's minimum retry count for this request
                // type.
                int attempt = source.staleManifestReloadAttempt;
                source.staleManifestReloadAttempt = attempt + 1;
                if (attempt < source.errorPolicy.getMinRetryCount(request.type)) {
                    Handler handler = source.handler;
                    Runnable runnable = source.refreshRunnable;
                    // Delay grows by one second per attempt and caps at five: attempts 0, 1, 2 …
                    // wait 0, 1000, 2000 ms, and attempt 7 waits 5000.
                    long delay = Math.min((source.staleManifestReloadAttempt - 1) * 1000, 5000);
                    handler.postDelayed(runnable, delay);
                    return;
                }
                // Once retries are exhausted a stale-manifest exception is stored on the source
                // and this manifest is dropped.
                source.manifestFatalError = new DashManifestStaleException();
                return;
            }
        }
        source.manifest = manifest;
        // The window stays dynamic only while every accepted manifest is dynamic; one static
        // manifest clears it for good.
        source.dynamicWindow = manifest.dynamic & source.dynamicWindow;
        // Start time is derived backward from completion: elapsedRealtimeMs 5000 with
        // loadDurationMs 300 gives a start of 4700.
        source.manifestLoadStartTimestamp = elapsedRealtimeMs - loadDurationMs;
        source.manifestLoadEndTimestamp = elapsedRealtimeMs;
        // Shifting the first period id by the removed count keeps the ids of the surviving periods
        // unchanged.
        source.firstPeriodId += removedPeriodCount;
        // The manifest Uri is only replaced while holding its lock, and only when this request was
        // for the current Uri (or its normalized form while an override is set), so a response to
        // an older Uri cannot overwrite a newer one.
        synchronized (source.manifestUriLock) {
            if (request.spec.uri.equals(source.manifestUri)
                    || source.manifestOverride != null && UriUtils.normalize(request.spec.uri).equals(source.manifestUri)) {
                // Prefers the location the manifest declares; otherwise uses the normalized Uri
                // the data source last read, which may differ from the requested one.
                Uri location = source.manifest.location;
                if (location == null) {
                    location = UriUtils.normalize(request.dataSource.lastUri);
                }
                source.manifestUri = location;
            }
        }
        StreamManifest current = source.manifest;
        // Static manifests, or dynamic ones when the clock offset is already known, are processed
        // at once; only a dynamic manifest without an offset needs UTC timing first.
        if (!current.dynamic || source.elapsedRealtimeOffset != -9223372036854775807L) {
            source.processManifest(true);
            return;
        }
        TimingEntry timing = current.utcTiming;
        // Without a timing element the source falls back to an NTP time load.
        if (timing == null) {
            source.loadNtpTime();
            return;
        }
        String scheme = (String) timing.scheme;
        if (Objects.equals(scheme, "urn:mpeg:dash:utc:direct:2014")
                || Objects.equals(scheme, "urn:mpeg:dash:utc:direct:2012")) {
            try {
                // Direct schemes carry the time inline: the parsed value minus the load end
                // timestamp becomes the offset between server time and elapsed realtime; a parse
                // failure goes to the timing error handler.
                source.elapsedRealtimeOffset = ProtocolConstants.parseXsDateTime((String) timing.value) - source.manifestLoadEndTimestamp;
                source.processManifest(true);
            } catch (ParserException e) {
                source.onTimingError(e);
            }
        } else if (Objects.equals(scheme, "urn:mpeg:dash:utc:http-iso:2014")
                || Objects.equals(scheme, "urn:mpeg:dash:utc:http-iso:2012")) {
            // HTTP ISO schemes fetch the time from the given Uri as request type 5 and hand the
            // result to a UtcTimingCallback bound to this source.
            IsoTimeParser parser = new IsoTimeParser();
            SourceProvider dataSource = source.dataSource;
            Uri timingUri = Uri.parse((String) timing.value);
            Map map = Collections.EMPTY_MAP;
            MediaUtil.checkNotNull(timingUri, "The uri must be set.");
            LoadSpec spec = new LoadSpec(timingUri, 0L, 1, null, map, 0L, -1L, null, 1);
            DataRequest timingRequest = new DataRequest(dataSource, spec, 5, parser);
            source.loader.startLoading(timingRequest, new UtcTimingCallback(0, source), 1);
        } else if (Objects.equals(scheme, "urn:mpeg:dash:utc:http-xsdate:2014")
                || Objects.equals(scheme, "urn:mpeg:dash:utc:http-xsdate:2012")) {
            // The xsdate schemes follow the same request path as the ISO ones but parse the
            // response with a DateParser.
            DateParser parser = new DateParser(16);
            SourceProvider dataSource = source.dataSource;
            Uri timingUri = Uri.parse((String) timing.value);
            Map map = Collections.EMPTY_MAP;
            MediaUtil.checkNotNull(timingUri, "The uri must be set.");
            LoadSpec spec = new LoadSpec(timingUri, 0L, 1, null, map, 0L, -1L, null, 1);
            DataRequest timingRequest = new DataRequest(dataSource, spec, 5, parser);
            source.loader.startLoading(timingRequest, new UtcTimingCallback(0, source), 1);
        } else if (Objects.equals(scheme, "urn:mpeg:dash:utc:ntp:2014")
                || Objects.equals(scheme, "urn:mpeg:dash:utc:ntp:2012")) {
            source.loadNtpTime();
        } else {
            // Any scheme not listed above is reported as a timing error instead of being ignored.
            source.onTimingError(new IOException("Unsupported UTC timing scheme"));
        }
    }

    @Override
    public void onRetry(int cause) {
        AssistanceMessage message = (AssistanceMessage) this.target;
        message.lock.lock();
        try {
            // Retries at most once in a row: only when no retry is already running and the last
            // result exists and is recoverable.
            if (!message.retrying && message.lastResult != null && message.lastResult.isRecoverable()) {
                message.retrying = true;
                message.delegate.retry(cause);
                return;
            }
            // Otherwise the retry flag is cleared and waiters are told of the cause, so a second
            // failure while retrying ends the retry cycle.
            message.retrying = false;
            AssistanceMessage.notifyRetry(message, cause);
        } finally {
            message.lock.unlock();
        }
    }

    @Override
    public void onLoadError(HttpCall call, IOException iOException) {
        // kind 2 completes a future with the failure, and every other kind reports to an inspector
        // listener.
        switch (this.kind) {
            case 2:
                {
                    PendingResult future = (PendingResult) this.target;
                    com.google.common.util.concurrent.a_2 failure = new com.google.common.util.concurrent.a_2(iOException);
                    // The compare-and-set only succeeds from the unset (null) state, so only the
                    // first outcome completes the future and later ones are dropped.
                    if (FutureHelper.helper.casValue(future, null, failure)) {
                        FutureHelper.complete(future);
                    }
                    return;
                }
            default:
                // Errors from calls that were canceled are not reported to the listener.
                if (!call.canceled) {
                    ((InspectorNetworkRequestListener) this.target).onError(iOException.getMessage());
                }
                return;
        }
    }

    @Override
    public long getStartOffset(long position, long duration) {
        return 0L;
    }

    @Override
    public void onExtras(Bundle bundle) {
        AssistanceMessage message = (AssistanceMessage) this.target;
        message.lock.lock();
        try {
            Bundle bundle2 = message.extras;
            // The first bundle is kept as is; later non-null bundles are merged into it, and a
            // null bundle leaves the existing extras unchanged.
            if (bundle2 == null) {
                message.extras = bundle;
            } else if (bundle != null) {
                bundle2.putAll(bundle);
            }
            // Receiving extras counts as a successful connection, and waiters are notified under
            // the lock.
            message.connectionResult = ConnectResult.CONNECTED;
            AssistanceMessage.notifyResult(message);
        } finally {
            message.lock.unlock();
        }
    }

    @Override
    public void onLoadCanceled(LoadTask loadTask, long elapsedRealtimeMs, long loadDurationMs, boolean released) {
        // Cancellation handling is handed to the source along with the load duration.
        DataRequest request = (DataRequest) loadTask;
        ((CameraChangeCallback) this.target).handleLoadCanceled(request, loadDurationMs);
    }

    @Override
    public void sendText(String text) {
    }

    @Override
    public void onResponse(String method, int statusCode, Throwable error, byte[] responseData, Map headers) {
        ((CodecErrorHandler) this.target).handleResponse(method, statusCode, error, responseData, headers);
    }

    @Override
    public void onView(View v) {
    }

    @Override
    public void onRefresh(boolean refresh) {
    }

    @Override
    public void onResponseReceived(HttpCall call, HttpResult response) {
        // kind 2 completes the future with the whole response, using the same first-writer-wins
        // compare-and-set as onLoadError.
        switch (this.kind) {
            case 2:
                {
                    PendingResult future = (PendingResult) this.target;
                    if (FutureHelper.helper.casValue(future, null, response)) {
                        FutureHelper.complete(future);
                    }
                    return;
                }
            default:
                {
                    InspectorNetworkRequestListener listener = (InspectorNetworkRequestListener) this.target;
                    AssistanceDelegate headers = response.headers;
                    HashMap<String, String> headerMap = new HashMap<>();
                    // A case-insensitive sorted set merges header names that differ only in case,
                    // so each name appears once in the map, with the value headers.get returns for
                    // it.
                    Comparator comparator = String.CASE_INSENSITIVE_ORDER;
                    TreeSet names = new TreeSet<>(comparator);
                    int size = headers.size();
                    for (int i = 0; i < size; i++) {
                        names.add(headers.name(i));
                    }
                    Set<String> unmodifiableSet = Collections.unmodifiableSet(names);
                    for (String name : unmodifiableSet) {
                        headerMap.put(name, headers.get(name));
                    }
                    // Status code and headers reach the listener before any body data.
                    listener.onHeaders(response.code, headerMap);
                    HttpResponse body = response.body;
                    // Streams the body to the listener; the body and its stream are closed even on failure.
                    try {
                        try {
                            if (body != null) {
                                InputStream stream = body.openStream();
                                // The body is read in chunks of up to 1024 bytes, and each chunk
                                // is decoded on its own with the default charset and passed to
                                // onData.
                                byte[] buffer = new byte[1024];
                                try {
                                    while (true) {
                                        int read = stream.read(buffer);
                                        if (read == -1) {
                                            break;
                                        }
                                        listener.onData(new String(buffer, 0, read, CharsetHolder.DEFAULT));
                                    }
                                } catch (Throwable readError) {
                                    Closer.closeFinally(stream, readError);
                                    throw readError;
                                }
                                stream.close();
                            }
                            // Completion is signalled only after the stream reaches end of input;
                            // with a null body it follows the headers directly.
                            listener.onCompletion();
                        } catch (Throwable failure) {
                            Closer.closeFinally(body, failure);
                            throw failure;
                        }
                        Closer.closeFinally(body, null);
                    } catch (IOException e) {
                        // Any IOException from reading or closing becomes a single onError call
                        // with its message; other throwables propagate after the body is closed.
                        listener.onError(e.getMessage());
                    }
                    return;
                }
        }
    }

    @Override
    public void onComplete() {
    }

    @Override
    public FallbackAction onLoadErrorPolicy(LoadTask loadTask, long elapsedRealtimeMs, long loadDurationMs, IOException iOException, int errorCount) {
        DataRequest request = (DataRequest) loadTask;
        CameraChangeCallback source = (CameraChangeCallback) this.target;
        Object idSource = ConnectionConfig.idSource;
        long taskId = request.loadTaskId;
        Uri uri = request.dataSource.lastUri;
        ConnectionConfig loadInfo = new ConnectionConfig(loadDurationMs);
        // Request type is captured for the error event, which must report it alongside the load
        // info.
        int type = request.type;
        LoadFailureInfo failureInfo = new LoadFailureInfo(errorCount, iOException);
        // The policy chooses the delay from the attempt count and the exception; the sentinel
        // value means do not retry.
        long retryDelay = source.errorPolicy.getRetryDelayMs(failureInfo);
        FallbackAction action;
        if (retryDelay == -9223372036854775807L) {
            action = LoadErrorActions.NO_RETRY;
        } else {
            // A retryable action carries the policy's delay; the first argument 0 and the false
            // flag are the same for every retry.
            action = new FallbackAction(0, retryDelay, false);
        }
        // The event marks the error as canceled exactly when no retry will follow, and the same
        // action is then returned to the loader.
        boolean canceled = !action.isRetry();
        source.eventDispatcher.loadError(loadInfo, type, iOException, canceled);
        return action;
    }

    /**
     * Sets only the kind; the boolean is ignored and target stays null.
     */
    public MultiplexAdapter(int kind, boolean unused) {
        this.kind = kind;
    }

    public MultiplexAdapter(int kind) {
        this.kind = kind;
        // Builds the target from kind alone: 7 and 8 look up camera quirks by class, 10 makes an
        // exception handler, 16 a weak set, 20 a target config, and anything else an empty
        // HashSet.
        switch (kind) {
            case 7:
                this.target = (SmallDisplaySizeQuirk) QuirkRegistry.quirks.get(SmallDisplaySizeQuirk.class);
                return;
            case 8:
                {
                    ExtraCroppingQuirk quirk = (ExtraCroppingQuirk) QuirkRegistry.quirks.get(ExtraCroppingQuirk.class);
                    this.target = quirk;
                    return;
                }
            case 10:
                this.target = new DefaultJSExceptionHandler();
                return;
            case 16:
                // The set is backed by a WeakHashMap, so an element disappears once nothing else
                // holds it strongly.
                this.target = Collections.newSetFromMap(new WeakHashMap<>());
                return;
            case 20:
                {
                    // Builds a config that targets UseCaseTarget and gets a unique target name if none is set.
                    InvitationPlatform platform = ConfigStore.create();
                    this.target = platform;
                    ConfigOption classOption = TargetConfig.TARGET_CLASS;
                    Object targetName = null;
                    Object targetClass = null;
                    try {
                        // retrieve throws IllegalArgumentException when the option is unset, which
                        // is caught so the value stays null.
                        targetClass = platform.retrieve(classOption);
                    } catch (IllegalArgumentException e) {
                        // option not set
                    }
                    Class configuredClass = (Class) targetClass;
                    // A preset target class is allowed only if it already equals UseCaseTarget;
                    // any other class fails construction.
                    if (configuredClass != null && !configuredClass.equals(UseCaseTarget.class)) {
                        throw new IllegalArgumentException("Invalid target class configuration for " + this + ": " + configuredClass);
                    }
                    ConfigStore store = (ConfigStore) this.target;
                    store.insert(TargetConfig.TARGET_CLASS, UseCaseTarget.class);
                    ConfigOption nameOption = TargetConfig.TARGET_NAME;
                    try {
                        targetName = store.retrieve(nameOption);
                    } catch (IllegalArgumentException e) {
                        // option not set
                    }
                    if (targetName == null) {
                        // A generated name looks like the class's canonical name, a dash and a
                        // random UUID, so two configs never share a default name.
                        String name = UseCaseTarget.class.getCanonicalName() + "-" + UUID.randomUUID();
                        store.insert(TargetConfig.TARGET_NAME, name);
                    }
                    return;
                }
            default:
                this.target = new HashSet<>();
                return;
        }
    }

    public MultiplexAdapter(ParcelCreator outputOptions) {
        // kind 9 pairs with availableStorageBytes, which expects exactly this target type.
        this.kind = 9;
        this.target = outputOptions;
    }

    public MultiplexAdapter(EditText text) {
        this.kind = 14;
        // kind 14 wraps the text field in a TimingEntry rather than storing it directly.
        this.target = new TimingEntry(text);
    }

    public MultiplexAdapter(WorkerThreadFactory threadFactory) {
        this.kind = 4;
        // Zero core threads, an unbounded maximum and a SynchronousQueue mean each task is handed
        // directly to an idle thread or to a new one, and idle threads end after 60 seconds.
        this.target = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue(), threadFactory);
    }
}
