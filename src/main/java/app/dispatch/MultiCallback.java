/*
 * Bundles many unrelated callback interfaces into one final class. Its behaviour depends on the
 * kind chosen at construction and on the object stored in target, which most methods cast to the
 * type they expect. A method called on an instance whose target has another type fails with
 * ClassCastException. The paths cover Engine.IO packet handling, manifest error checks,
 * content-info building, bitmap consumption, encoder future results, blob HTTP responses turned
 * into bridge callbacks, connection-state changes guarded by a shared lock, measurement event
 * logging, a binder call and Socket.IO reconnect results. Checked exceptions from inner calls pass
 * through rethrow unchanged.
 */
package app.dispatch;

import android.app.DownloadManager;
import android.content.ClipData;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;
import android.view.ContentInfo;
import android.view.View;
import android.widget.TextView;

import androidx.media3.exoplayer.dash.DashManifestStaleException;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import app.media.codec.EventLogger;
import app.media.codec.MeasurementService;

import hooks.CallbackTarget;

import io.socket.client.SocketIOException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;

import support.CameraLog;
import support.Checks;

public final class MultiCallback implements futures.ResultListener, http.ResponseCallback, hooks.ConnectStarter, CallbackTarget,
        androidx.core.view.d_2, connection.ClientState, connection.CompositeCallbacks, loader.ErrorThrower,
        connection.RemoteInvocation, consumers.ResultConsumer {
    // Selects which of the merged callback behaviours this instance serves.
    public final int kind;
    /**
     * Each method casts this object to its own expected type. The constructors set it, or
     * captureThread sets it to the first calling thread when it is still null.
     */
    public Object target;

    /**
     * Leaves target null, so until target is assigned only paths that fill it or tolerate null,
     * such as captureThread, can be used.
     */
    public MultiCallback(int kind) {
        this.kind = kind;
    }

    /**
     * On the first packet seen while readyState is 1, the transport moves to 2, becomes writable
     * and emits open, so open is always emitted before that packet. A close packet sets readyState
     * 3, emits close instead of packet and returns false. Any other packet is emitted as packet
     * and the method returns true.
     */
    public boolean handlePacket(parser.EnginePacket packet) {
        engineio.EngineTransport transport = (engineio.EngineTransport) this.target;
        if (transport.readyState == 1) {
            transport.readyState = 2;
            transport.writable = true;
            transport.emit("open");
        }
        if ("close".equals(packet.type)) {
            transport.readyState = 3;
            transport.emit("close");
            return false;
        }
        transport.emit("packet", packet);
        return true;
    }

    @Override
    public void maybeThrowError() {
        // Loader failures are reported first through throwIfFailed, then any stored stale-manifest
        // exception. Either one is thrown on unchanged through rethrow, even when it is a checked
        // type.
        try {
            dash.ManifestSource playerInstance = (dash.ManifestSource) this.target;
            playerInstance.manifestLoader.throwIfFailed();
            DashManifestStaleException dashManifestStaleException = playerInstance.manifestError;
            if (dashManifestStaleException != null) {
                throw dashManifestStaleException;
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @Override
    public void onConnected(Bundle listenerArgs) {
    }

    @Override
    public androidx.core.view.g_2 build() {
        // Only valid when target is a ContentInfo.Builder, as set by the ClipData constructor. The
        // built platform ContentInfo is wrapped twice before it is returned.
        return new androidx.core.view.g_2(new shared.ContentInfoWrapper(((ContentInfo.Builder) this.target).build()));
    }

    @Override
    public void consume(Object bitmapAsObject) {
        Bitmap bitmap = (Bitmap) bitmapAsObject;
        // The bitmap is recycled in finally, even when handle throws, so the handler must finish
        // with it inside handle and must not keep a reference to it.
        try {
            imaging.BitmapHandler textRecognizer = (imaging.BitmapHandler) this.target;
            textRecognizer.handle(bitmap);
        } finally {
            bitmap.recycle();
        }
    }

    @Override
    public shared.ApiCall execute(shared.ApiCall t) {
        // Always throws, so an API call routed here before connection fails at once and is not
        // queued.
        throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }

    /**
     * Binds this instance to the first thread that calls it. Every later call checks that the
     * caller is that same thread, and the state check fails for any other thread.
     */
    public void captureThread() {
        Thread curThread = Thread.currentThread();
        if (this.target == null) {
            this.target = curThread;
        }
        checks.StateChecks.checkState(lang.Equality.areEqual((Thread) this.target, curThread));
    }

    @Override
    public void onFailure(Throwable t) {
        try {
            // Kind 0 logs the error and terminates the encoder session, and kind 20 closes the
            // resource. Every other kind reports the failure to the media encoder with error code
            // 0.
            switch (kind) {
                case 0:
                    CameraLog.error("VideoEncoderSession", "VideoEncoder configuration failed.", t);
                    ((EncoderSession) this.target).terminate();
                    return;
                case 20:
                    ((camera.CloseableResource) this.target).close();
                    return;
                default:
                    ((encoder.MediaEncoder) this.target).handleError(0, "Unable to acquire InputBuffer.", t);
                    return;
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    public void onSuccess(Object result) {
        // Kinds 0 and 20 ignore success. Every other kind receives an input buffer and uses it to
        // signal end of stream.
        switch (kind) {
            case 0:
                return;
            case 20:
                return;
            default: {
                encoder.InputBuffer buffer = (encoder.InputBuffer) result;
                encoder.MediaEncoder mediaEncoder = (encoder.MediaEncoder) this.target;
                // The current clock time becomes the buffer's timestamp and must not be negative.
                // The finished flag is checked before each write, so a buffer that was already
                // submitted or cancelled is never changed.
                long timeUs = timing.Clock.nowMicros();
                if (buffer.finished.get()) {
                    throw new IllegalStateException("The buffer is submitted or canceled.");
                }
                Checks.checkArgument(timeUs >= 0L);
                buffer.presentationTimeUs = timeUs;
                if (buffer.finished.get()) {
                    throw new IllegalStateException("The buffer is submitted or canceled.");
                }
                // Marking end of stream and submitting the buffer ends the encoder's input. When
                // the buffer's completion future settles, a dispatcher built with 26 and this runs
                // on the encoder's executor.
                buffer.endOfStream = true;
                buffer.submit();
                futures.FutureHelper.addCallback(futures.FutureHelper.nonCancelling(buffer.completionFuture),
                        new tasks.CallbackDispatcher(26, this), mediaEncoder.encoderExecutor);
                return;
            }
        }
    }

    /**
     * Completes a blob HTTP task. It may register the file with the system download manager, then
     * emits the response state to JavaScript. It then delivers the body as a file path, UTF-8 text
     * or base64, depending on responseType and the content type. The normal path and each early
     * return call finish on the task.
     */
    @Override
    public void onResponse(net.HttpCall call, http.ServerResponse response) {
        http.HttpResponse responseData;
        int t;
        app.packages.ContextReceiver r = (app.packages.ContextReceiver) this.target;
        ReadableMap downloads = r.options.androidDownloads;
        // When download options are present, destPath is registered as a completed download with
        // length 0. Missing keys default to an empty title and description, text/plain, and false
        // for both flags.
        if (downloads != null) {
            String fileName = downloads.hasKey("title") ? r.options.androidDownloads.getString("title") : "";
            String description = downloads.hasKey("description") ? downloads.getString("description") : "";
            String mime = downloads.hasKey("mime") ? downloads.getString("mime") : "text/plain";
            boolean mediaScannable = downloads.hasKey("mediaScannable") ? downloads.getBoolean("mediaScannable") : false;
            boolean notification = downloads.hasKey("notification") ? downloads.getBoolean("notification") : false;
            DownloadManager dm = (DownloadManager) app.packages.ContextHolder.reactContext.getSystemService("download");
            dm.addCompletedDownload(fileName, description, mediaScannable, mime, r.destPath, 0L, notification);
        }
        http.HeaderList headers = response.headers;
        responseData = response.body;
        String respType = app.packages.ContextReceiver.getHeader(headers, "Content-Type");
        boolean isText = respType.equalsIgnoreCase("text/");
        boolean isJson = respType.equalsIgnoreCase("application/json");
        ReadableArray rnfbResp = r.options.binaryContentTypes;
        boolean isRNFBResp = false;
        // Linear scan: the response counts as binary when its lower-cased Content-Type contains
        // any configured entry, also lower-cased. For example, a Content-Type of image/png;
        // charset=x matches the entry IMAGE/, and the scan stops at the first match.
        if (rnfbResp != null) {
            int i = 0;
            while (true) {
                if (i >= rnfbResp.size()) {
                    break;
                }
                if (!respType.toLowerCase(Locale.ROOT).contains(rnfbResp.getString(i).toLowerCase(Locale.ROOT))) {
                    i++;
                } else {
                    isRNFBResp = true;
                    break;
                }
            }
        }
        boolean treatAsBinary;
        if ((isJson && isText) || isRNFBResp) {
            treatAsBinary = true;
        } else {
            treatAsBinary = false;
        }
        // The response info is built once, and the event emitter and each callback receive their
        // own copy of it.
        WritableMap resp = r.buildResponseInfo(response, treatAsBinary);
        WritableMap respCopy = resp.copy();
        app.packages.ContextHolder.reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit("ReactNativeBlobUtilState", respCopy);
        // Branches on the ordinal of responseType. Ordinal 0 picks between a temp file, base64 and
        // UTF-8 based on the body. Ordinal 1 expects a file-backed body already written to
        // destPath. Any other value decodes the whole body as UTF-8.
        t = util.StringFormatter.ordinalOf(r.responseType);
        if (t != 0) {
            if (t == 1) {
                try {
                    // Draining the body may fail; any exception is ignored so that the checks on
                    // the file-backed body below still run.
                    responseData.bytes();
                } catch (Exception ignored) {
                }
                app.blob.progress.FileResponseBody respBody;
                try {
                    respBody = (app.blob.progress.FileResponseBody) responseData;
                } catch (ClassCastException e) {
                    // The body is not file-backed. Any buffered text is read into the error
                    // message, when both the buffer and the content length are above zero.
                    String path = null;
                    if (responseData != null) {
                        try {
                            if (responseData.source().buffer().size > 0 && responseData.contentLength() > 0) {
                                path = responseData.readString();
                            }
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                        r.invokeCallback(util.StringFormatter.concat("Unexpected FileStorage response file: ", path), resp.copy());
                        responseData.close();
                        r.finish();
                        return;
                    }
                    r.invokeCallback("Unexpected FileStorage response with no file.", resp.copy());
                    r.finish();
                    return;
                }
                // The download counts as interrupted when bytesWritten differs from the declared
                // length, unless the length is unknown (-1) and the body reports finished. For
                // example, 500 of 1000 bytes is interrupted, while 800 bytes with length -1 and
                // finished set succeeds.
                if (respBody != null && respBody.bytesWritten != respBody.contentLength()
                        && (respBody.contentLength() != -1L || !respBody.finished)) {
                    r.invokeCallback("Download interrupted.", resp.copy());
                } else {
                    // The ?append=true marker is removed from destPath, the result is stored back,
                    // and that path is reported to the callback.
                    r.invokeCallback(null, "path", r.destPath = r.destPath.replace("?append=true", ""), resp.copy());
                }
            } else {
                try {
                    r.invokeCallback(null, "utf8", new String(responseData.bytes(), "UTF-8"), resp.copy());
                } catch (IOException e2) {
                    r.invokeCallback("ReactNativeBlobUtil failed to encode response data to UTF8 string.", resp.copy());
                }
            }
        } else {
            try {
                // With the auto option, a reply treated as binary is streamed to a per-task temp
                // file in 10240-byte chunks, and the callback receives the file path.
                if (treatAsBinary && r.options.auto) {
                    String cacheName = app.packages.FileHelper.tempFilePath(r.taskId);
                    try (InputStream is = responseData.byteStream();
                            FileOutputStream fos = new FileOutputStream(new File(cacheName))) {
                        byte[] buffer = new byte[10240];
                        while (true) {
                            int read = is.read(buffer);
                            if (read != -1) {
                                fos.write(buffer, 0, read);
                            } else {
                                // The stream and file are flushed and closed before the callback
                                // fires, so the temp file is complete on disk when its path is
                                // delivered. The later close by try-with-resources has no further
                                // effect.
                                is.close();
                                fos.flush();
                                fos.close();
                                r.invokeCallback(null, "path", cacheName, resp.copy());
                                break;
                            }
                        }
                    }
                } else {
                    byte[] b = responseData.bytes();
                    app.packages.RequestConfig config = r.options;
                    // booleanValue unboxes transformFile and fileCache, so both options must be
                    // non-null here. A transform requested together with a file cache or a path
                    // throws IllegalStateException before any callback.
                    boolean isNotNullAndIsTrue = config.transformFile.booleanValue();
                    boolean transformFile = false;
                    if (isNotNullAndIsTrue && (config.fileCache.booleanValue() || config.path != null)) {
                        transformFile = true;
                    }
                    if (transformFile) {
                        throw new IllegalStateException("Write file with transform was specified but the shared file transformer is not set");
                    }
                    // Format 3 always returns base64 without trying UTF-8. Flag 2 is
                    // Base64.NO_WRAP, which keeps the output on one line.
                    if (r.responseFormat == 3) {
                        r.invokeCallback(null, "base64", Base64.encodeToString(b, 2), resp.copy());
                        responseData.close();
                        r.finish();
                        return;
                    }
                    try {
                        Object[] objArr = new Object[4];
                        objArr[0] = null;
                        objArr[1] = "utf8";
                        // Decoding with a fresh decoder is a strict check: malformed bytes throw
                        // CharacterCodingException instead of being silently replaced, as new
                        // String would do.
                        Charset charset = Charset.forName("UTF-8");
                        charset.newDecoder().decode(ByteBuffer.wrap(b));
                        objArr[2] = new String(b, charset);
                        objArr[3] = resp.copy();
                        r.invokeCallback(objArr);
                    } catch (CharacterCodingException error) {
                        // For bytes that are not valid UTF-8, format 2 still returns text decoded
                        // with the platform default charset, and any other format falls back to
                        // base64.
                        if (r.responseFormat == 2) {
                            r.invokeCallback(null, "utf8", new String(b), resp.copy());
                        } else {
                            r.invokeCallback(null, "base64", Base64.encodeToString(b, 2), resp.copy());
                        }
                    }
                }
            } catch (IOException ex2) {
                // An IOException from reading the body or from writing the temp file ends here
                // with this message. The task is then closed and finished below.
                r.invokeCallback("ReactNativeBlobUtil failed to encode response data to BASE64 string.", resp.copy());
            }
        }
        responseData.close();
        r.finish();
    }

    @Override
    public void startConnecting() {
        // Under the coordinator lock, replaces its state with a new connecting state and starts
        // it. It then wakes every thread waiting on the condition so they see the new state.
        // signalAll requires the lock to be held.
        connection.ClientCoordinator b0 = (connection.ClientCoordinator) this.target;
        b0.lock.lock();
        try {
            b0.state = new connection.ConnectingState(b0, b0.clientSettings, b0.clientKeys, b0.availability, b0.clientCallbacks, b0.lock, b0.context);
            b0.state.begin();
            b0.condition.signalAll();
        } finally {
            b0.lock.unlock();
        }
    }

    @Override
    public void onConnectFailed(common.ConnectResult result) {
        // Records the failure under the client lock and leaves it to maybeFinish to decide whether
        // the composite connection is complete.
        connection.CompositeClient client = (connection.CompositeClient) this.target;
        Lock lock = client.lock;
        lock.lock();
        try {
            client.lastResult = result;
            connection.CompositeClient.maybeFinish(client);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void h(Uri uri) {
        androidx.core.view.c_2.v((ContentInfo.Builder) this.target, uri);
    }

    @Override
    public void onConnectionFailed(common.ConnectResult result, api.ApiInfo info, boolean optional) {
    }

    @Override
    public void j(int flags) {
        androidx.core.view.c_2.u((ContentInfo.Builder) this.target, flags);
    }

    @Override
    public void begin() {
        // Disconnects every client in the coordinator's map, then resets the owner's requested
        // scopes to an empty set.
        connection.ClientCoordinator coordinator = (connection.ClientCoordinator) this.target;
        for (api.Client client : (Collection<api.Client>) coordinator.clients.values()) {
            client.disconnect();
        }
        coordinator.owner.requestedScopes = Collections.emptySet();
    }

    @Override
    public void onConnectionSuspended(int code) {
    }

    public void logEvent(String origin, String event, Bundle params) {
        // Kind 17 accepts only an empty origin and logs an internal event named _err with source
        // auto at the current time. Other kinds log an error when origin is empty, but only if a
        // host exists, and otherwise post the event to the worker as a task built with 11.
        switch (kind) {
            case 17: {
                EventLogger eventLogger = (EventLogger) this.target;
                if (!TextUtils.isEmpty(origin)) {
                    throw new IllegalStateException("Unexpected call on client side");
                }
                eventLogger.logInternal("auto", "_err", params, true, true, System.currentTimeMillis());
                return;
            }
            default: {
                MeasurementService appMeasurementDynamiteService = (MeasurementService) this.target;
                if (TextUtils.isEmpty(origin)) {
                    app.media.codec.MeasurementHost host = appMeasurementDynamiteService.host;
                    if (host != null) {
                        app.media.codec.MeasurementLog log = host.log;
                        app.media.codec.MeasurementHost.ensureInitialized(log);
                        log.error.log(event, "AppId not known when logging event");
                    }
                } else {
                    appMeasurementDynamiteService.worker().post(new app.packages.TaskRunnable(this, origin, event, params, 11, false));
                }
                return;
            }
        }
    }

    @Override
    public boolean requestDisconnect() {
        // Always agrees to disconnect.
        return true;
    }

    @Override
    public void onSuspended(int code) {
        // A call that finds suspendPending unset only sets it and notifies the callbacks. A call
        // that finds it set clears it and passes the code to handleSuspend. Both cases run under
        // the client lock.
        connection.CompositeClient client = (connection.CompositeClient) this.target;
        Lock lock = client.lock;
        lock.lock();
        try {
            if (client.suspendPending) {
                client.suspendPending = false;
                connection.CompositeClient.handleSuspend(client, code);
            } else {
                client.suspendPending = true;
                client.callbacks.notifySuspended(code);
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void onRequestFailed(net.HttpCall call, IOException ex) {
        // Releases the task and creates the response info if it is absent. Only the exact
        // SocketTimeoutException class, not a subclass, sets timeout to true and gets the fixed
        // timeout message; any other exception passes its localized message.
        app.packages.ContextReceiver r = (app.packages.ContextReceiver) this.target;
        app.packages.ContextReceiver.releaseTask(r.taskId);
        if (r.responseInfo == null) {
            r.responseInfo = Arguments.createMap();
        }
        if (ex.getClass().equals(SocketTimeoutException.class)) {
            r.responseInfo.putBoolean("timeout", true);
            r.invokeCallback("The request timed out.", null, null);
        } else {
            r.invokeCallback(ex.getLocalizedMessage(), null, null);
        }
        r.finish();
    }

    @Override
    public void onConnectSucceeded(Bundle bundle) {
        // Same as onConnectFailed but records SUCCESS. The lock is released on both the normal
        // path and the throwing path.
        connection.CompositeClient client = (connection.CompositeClient) this.target;
        Lock lock = client.lock;
        lock.lock();
        try {
            client.lastResult = common.ConnectResult.SUCCESS;
            connection.CompositeClient.maybeFinish(client);
            lock.unlock();
        } catch (Throwable th) {
            lock.unlock();
            throw th;
        }
    }

    @Override
    public void setExtras(Bundle extras) {
        androidx.core.view.c_2.w((ContentInfo.Builder) this.target, extras);
    }

    @Override
    public void accept(Object client, Object completion) {
        // Writes the request data into a parcel obtained from the service proxy and sends it as
        // transaction 1. Flag 1 is IBinder.FLAG_ONEWAY, so no reply parcel is passed. The parcel
        // is recycled even if transact throws, and the source is completed with null only after a
        // successful send.
        try {
            services.ServiceClient serviceClient = (remote.RemoteClient) client;
            taskapi.CompletionSource source = (taskapi.CompletionSource) completion;
            com.google.android.gms.internal.measurement.e0_2 proxy = (remote.RemoteService) serviceClient.getServiceInterface();
            services.RequestData data = (services.RequestData) this.target;
            Parcel parcel = proxy.f();
            parcels.ParcelUtil.writeParcelable(parcel, data);
            try {
                proxy.b_3.transact(1, parcel, null, 1);
            } finally {
                parcel.recycle();
            }
            source.setResult(null);
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public MultiCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Kind 28 starts with an empty SparseArray as its target.
     */
    public MultiCallback() {
        this.kind = 28;
        this.target = new SparseArray();
    }

    /**
     * On API 30 and above, the target is a c0_2 whose b field holds the view; below that, it is a
     * z_2 built from the view.
     */
    public MultiCallback(View view) {
        this.kind = 5;
        if (Build.VERSION.SDK_INT >= 30) {
            androidx.core.view.c0_2 insets = new androidx.core.view.c0_2(view);
            insets.b = view;
            this.target = insets;
            return;
        }
        this.target = new androidx.core.view.z_2(view);
    }

    /**
     * Kind 4 stores the result of c_2.o for the clip and source. build casts that result to
     * ContentInfo.Builder, and so do the methods that forward to c_2.
     */
    public MultiCallback(ClipData clip, int source) {
        this.kind = 4;
        this.target = androidx.core.view.c_2.o(clip, source);
    }

    public MultiCallback(TextView textView) {
        this.kind = 13;
        this.target = new text.TextViewWrapper(textView);
    }

    public void onReconnectResult(SocketIOException attemptError) {
        // On error, reconnecting is cleared, reconnect is called again and reconnect_error is
        // emitted. On success, the attempt count is read before backoff is reset to 0, so
        // reconnect is emitted with the earlier value: 3 attempts emit 3 and leave the count at 0.
        socketio.ReconnectTask task = (socketio.ReconnectTask) ((adapters.ValueHolder) this.target).value;
        if (attemptError != null) {
            socketio.ConnectionManager.logger.fine("reconnect attempt error");
            socketio.ConnectionManager manager = (socketio.ConnectionManager) task.manager;
            manager.reconnecting = false;
            manager.reconnect();
            ((socketio.ConnectionManager) task.manager).emit("reconnect_error", attemptError);
            return;
        }
        socketio.ConnectionManager.logger.fine("reconnect success");
        socketio.ConnectionManager manager = (socketio.ConnectionManager) task.manager;
        retry.Backoff backoff = manager.backoff;
        int reconnectAttempts = backoff.attempts;
        manager.reconnecting = false;
        backoff.attempts = 0;
        // An id is regenerated for each namespace key after a successful reconnect.
        for (Map.Entry entry : (Set<Map.Entry>) manager.namespaceSockets.entrySet()) {
            String key = (String) entry.getKey();
            manager.generateId(key);
        }
        manager.emit("reconnect", reconnectAttempts);
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable is thrown as it is. The
        // RuntimeException return type only lets callers write throw rethrow(e), so the compiler
        // treats that branch as ending.
        throw (T) thrown;
    }
}
