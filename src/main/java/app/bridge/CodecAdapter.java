/*
 * Serves one of three unrelated roles, chosen by the constructor that built it, and reuses the
 * same generic fields in each. As a MediaCodec adapter, it configures and starts the codec with a
 * callback that runs on its own HandlerThread. It then dequeues input and output buffer indices
 * from queues that this callback fills, and rethrows any error the callback recorded. As a network
 * callback, it handles the failure or the response for one request id and emits the body to
 * JavaScript in the requested type. As an observable value, setValue stores a value in an
 * AtomicReference and notifies registered observer wrappers, merging updates that arrive while a
 * notification pass is running.
 */
package app.bridge;

import android.media.LoudnessCodecController;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Trace;
import android.util.Base64;
import android.view.Surface;

import androidx.recyclerview.widget.y_2;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableArrayBuilder;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.network.InspectorNetworkReporter;
import com.facebook.react.modules.network.NetworkingModule;

import h0.p2_2;
import h0.q1_2;
import h0.r1_2;

import ih.b0_2;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import no.w_2;

import v3.z_2;

import xn.e0_2;
import xn.f0_2;
import xn.u_2;

import zf.q8_2;

public final class CodecAdapter implements xn.i_2, r1_2, l4.k {

    /**
     * Holds the MediaCodec in the codec role, the NetworkingModule in the network role, or a plain
     * Object in the value role; the value role synchronizes on it.
     */
    public final Object handle;
    /**
     * Holds the callback state (l4.f_2) in the codec role, the ReactApplicationContext in the
     * network role, or the AtomicReference holding the current value in the value role.
     */
    public final Object sharedState;
    /**
     * Holds the buffer enqueuer in the codec role, the request tag string in the network role, or
     * the map from each observer to its wrapper in the value role.
     */
    public final Object delegate;

    /**
     * Holds the loudness helper, which may be null, in the codec role, the response type string in
     * the network role, or the set of active observer wrappers in the value role; being
     * copy-on-write, the set lets setValue iterate it outside the lock.
     */
    public final Object listeners;

    /**
     * Holds the codec lifecycle in the codec role (0 created, 1 configured and started, 2
     * released), the request id in the network role, or in the value role a version counter bumped
     * on each changed value.
     */
    public int lifecycleState;
    /**
     * In the codec role, records that MediaCodec.release has already run, so release does not
     * repeat it. In the network role, it enables incremental text reads. In the value role, it
     * marks a notification loop in progress.
     */
    public boolean dispatching;

    /**
     * Codec role: the callback state is built around the given HandlerThread, which configureCodec
     * starts later.
     */
    public CodecAdapter(MediaCodec mediaCodec, HandlerThread callbackThread, l4.l_2 bufferEnqueuer, j1.a_2 loudnessHelper) {
        this.handle = mediaCodec;
        this.sharedState = new l4.f_2(callbackThread);
        this.delegate = bufferEnqueuer;
        this.listeners = loudnessHelper;
        this.lifecycleState = 0;
    }

    public CodecAdapter(NetworkingModule networkingModule, int requestId, ReactApplicationContext reactContext, String requestTag, String responseType, boolean incrementalUpdates) {
        this.handle = networkingModule;
        this.lifecycleState = requestId;
        this.sharedState = reactContext;
        this.delegate = requestTag;
        this.listeners = responseType;
        this.dispatching = incrementalUpdates;
    }

    /**
     * Value role: starts at version 0 with no observers and no dispatch running.
     */
    public CodecAdapter(Object initialValue) {
        this.handle = new Object();
        this.lifecycleState = 0;
        this.dispatching = false;
        this.delegate = new HashMap<>();
        this.listeners = new CopyOnWriteArraySet<>();
        this.sharedState = new AtomicReference<>(initialValue);
    }

    /**
     * The callback and its Handler are attached before configure, because MediaCodec needs
     * setCallback before configure to run in asynchronous mode. Tracing sections wrap configure
     * and start.
     */
    public static void configureCodec(CodecAdapter codecAdapter, MediaFormat mediaFormat, Surface surface, MediaCrypto mediaCrypto, int flags) {
        l4.f_2 callback = (l4.f_2) codecAdapter.sharedState;
        MediaCodec mediaCodec = (MediaCodec) codecAdapter.handle;
        HandlerThread handlerThread = callback.b;
        // The condition passed to v3.b.j is that no Handler is attached yet; HandlerThread.start
        // would also throw if this thread had already been started.
        v3.b.j(callback.c == null);
        handlerThread.start();
        // Codec callbacks are delivered on the dedicated thread's looper, not on the caller's
        // thread.
        Handler handler = new Handler(handlerThread.getLooper());
        mediaCodec.setCallback(callback, handler);
        // The Handler is kept in the callback state so that flush can post work to the same
        // thread.
        callback.c = handler;
        Trace.beginSection("configureCodec");
        mediaCodec.configure(mediaFormat, surface, mediaCrypto, flags);
        Trace.endSection();
        ((l4.l_2) codecAdapter.delegate).start();
        Trace.beginSection("startCodec");
        mediaCodec.start();
        Trace.endSection();
        // LoudnessCodecController exists only from API 35. When the helper has a controller, the
        // codec is recorded in the helper's set only if addMediaCodec accepts it; with no
        // controller, it is always recorded.
        if (Build.VERSION.SDK_INT >= 35) {
            j1.a_2 loudnessHelper = (j1.a_2) codecAdapter.listeners;
            if (loudnessHelper != null) {
                LoudnessCodecController loudnessCodecController = (LoudnessCodecController) loudnessHelper.d;
                if (loudnessCodecController == null || loudnessCodecController.addMediaCodec(mediaCodec)) {
                    // The result of the add is passed to v3.b.j, so the same codec is expected not
                    // to be in the set already.
                    v3.b.j(((HashSet) loudnessHelper.b_3).add(mediaCodec));
                }
            }
        }
        // Marks the codec as started; only in this state does release shut down the enqueuer and
        // the callback thread.
        codecAdapter.lifecycleState = 1;
    }

    /**
     * Returns the prefix plus a track label: 1 gives "Audio", 2 gives "Video", and any other
     * value, such as 5 with prefix "track ", gives "track Unknown(5)".
     */
    public static String trackTypeName(int trackType, String prefix) {
        StringBuilder builder = new StringBuilder(prefix);
        if (trackType == 1) {
            builder.append("Audio");
        } else if (trackType == 2) {
            builder.append("Video");
        } else {
            builder.append("Unknown(");
            builder.append(trackType);
            builder.append(")");
        }
        return builder.toString();
    }

    /**
     * Input buffers are queued through the enqueuer, not straight to MediaCodec; b does the same
     * for encrypted input.
     */
    @Override
    public void a(long timeUs, int index, int size, int flags) {
        ((l4.l_2) this.delegate).a(timeUs, index, size, flags);
    }

    @Override
    public void b(int index, b4.c_2 cryptoInfo, long timeUs, int flags) {
        ((l4.l_2) this.delegate).b(index, cryptoInfo, timeUs, flags);
    }

    /**
     * Returns the output buffer to the codec without rendering it to the surface.
     */
    @Override
    public void d(int index) {
        ((MediaCodec) this.handle).releaseOutputBuffer(index, false);
    }

    /**
     * Registers an observer whose wrapper runs on the given executor. Any earlier wrapper for the
     * same observer is deactivated and replaced, so registering twice never duplicates
     * notifications.
     */
    @Override
    public void f(Executor executor, q1_2 observer) {
        p2_2 wrapper;
        synchronized (this.handle) {
            removeListener(observer);
            wrapper = new p2_2((AtomicReference) this.sharedState, executor, observer);
            ((HashMap) this.delegate).put(observer, wrapper);
            ((CopyOnWriteArraySet) this.listeners).add(wrapper);
        }
        // The first call, with version 0, happens after the lock is released, so the wrapper's
        // work never runs while holding handle.
        wrapper.a(0);
    }

    /**
     * Flushes the enqueuer first, then the codec, then counts a pending flush and posts a task to
     * the callback thread. It restarts the codec last, because MediaCodec in asynchronous mode
     * must be started again after a flush.
     */
    @Override
    public void flush() {
        ((l4.l_2) this.delegate).flush();
        ((MediaCodec) this.handle).flush();
        l4.f_2 callback = (l4.f_2) this.sharedState;
        synchronized (callback.a) {
            // While this count is above zero, l and n return -1 rather than handing out buffer
            // indices queued before the flush.
            callback.l++;
            Handler handler = callback.c;
            int sdkInt = z_2.a;
            // Handler posts run in FIFO order, so this task runs on the callback thread after any
            // callbacks already queued there.
            handler.post(new jh.d_2(4, callback));
        }
        ((MediaCodec) this.handle).start();
    }

    /**
     * Stores the listener in the callback state under its lock and always reports success.
     */
    @Override
    public boolean g(b0_2 listener) {
        l4.f_2 callback = (l4.f_2) this.sharedState;
        synchronized (callback.a) {
            callback.o = listener;
        }
        return true;
    }

    @Override
    public ByteBuffer getInputBuffer(int index) {
        return ((MediaCodec) this.handle).getInputBuffer(index);
    }

    @Override
    public ByteBuffer getOutputBuffer(int index) {
        return ((MediaCodec) this.handle).getOutputBuffer(index);
    }

    /**
     * Returns the format held in the callback state, which n updates on a -2 result; throws
     * IllegalStateException while it is still null.
     */
    @Override
    public MediaFormat getOutputFormat() {
        MediaFormat mediaFormat;
        l4.f_2 callback = (l4.f_2) this.sharedState;
        synchronized (callback.a) {
            mediaFormat = callback.h;
            if (mediaFormat == null) {
                throw new IllegalStateException();
            }
        }
        return mediaFormat;
    }

    @Override
    public void h() {
        ((MediaCodec) this.handle).detachOutputSurface();
    }

    /**
     * Releases the output buffer for rendering at the given timestamp in nanoseconds.
     */
    @Override
    public void k(int index, long renderTimeNs) {
        ((MediaCodec) this.handle).releaseOutputBuffer(index, renderTimeNs);
    }

    /**
     * Dequeues an input buffer index. It first calls the enqueuer's c(), then rethrows and clears
     * any error the callback recorded, checked in the order IllegalStateException, CodecException,
     * CryptoException, so each error surfaces once. It returns -1 while a flush is pending, after
     * release has set the shutdown flag, or when the queue is empty.
     */
    @Override
    public int l() {
        int pending;
        int result;
        ((l4.l_2) this.delegate).c();
        l4.f_2 callback = (l4.f_2) this.sharedState;
        synchronized (callback.a) {
            IllegalStateException illegalStateException = callback.n;
            if (illegalStateException != null) {
                callback.n = null;
                throw illegalStateException;
            }
            MediaCodec.CodecException codecException = callback.j;
            if (codecException != null) {
                callback.j = null;
                throw codecException;
            }
            MediaCodec.CryptoException cryptoException = callback.k;
            if (cryptoException != null) {
                callback.k = null;
                throw cryptoException;
            }
            long pendingFlushes = callback.l;
            // The m flag is set by release; either condition stops dequeuing.
            if (pendingFlushes <= 0 && !callback.m) {
                pending = 0;
            } else {
                pending = 1;
            }
            if (pending == 0) {
                // The queue is a circular int array: b is the head, c is the tail, and d is the
                // wrap mask, so head == tail means empty. For example, with d = 7, a head at 7
                // advances to (7 + 1) & 7 = 0.
                y_2 queue = callback.d;
                int head = queue.b;
                int tail = queue.c;
                if (head == tail) {
                    result = 1;
                } else {
                    result = 0;
                }
                if (result != 0) {
                    return -1;
                }
                if (head == tail) {
                    throw new ArrayIndexOutOfBoundsException();
                }
                result = queue.a[head];
                queue.b = (head + 1) & queue.d;
                return result;
            }
            return -1;
        }
    }

    /**
     * Dequeues an output buffer index with the same error and flush checks as l, but from the
     * output queue. A non-negative index also pops the matching BufferInfo into the caller's
     * object, and a -2 pops the next pending MediaFormat.
     */
    @Override
    public int n(MediaCodec.BufferInfo bufferInfo) {
        int pending;
        int result;
        ((l4.l_2) this.delegate).c();
        l4.f_2 callback = (l4.f_2) this.sharedState;
        synchronized (callback.a) {
            IllegalStateException illegalStateException = callback.n;
            if (illegalStateException != null) {
                callback.n = null;
                throw illegalStateException;
            }
            MediaCodec.CodecException codecException = callback.j;
            if (codecException != null) {
                callback.j = null;
                throw codecException;
            }
            MediaCodec.CryptoException cryptoException = callback.k;
            if (cryptoException != null) {
                callback.k = null;
                throw cryptoException;
            }
            long pendingFlushes = callback.l;
            if (pendingFlushes <= 0 && !callback.m) {
                pending = 0;
            } else {
                pending = 1;
            }
            if (pending == 0) {
                y_2 queue = callback.e;
                int head = queue.b;
                int tail = queue.c;
                if (head == tail) {
                    result = 1;
                } else {
                    result = 0;
                }
                if (result != 0) {
                    return -1;
                }
                if (head == tail) {
                    throw new ArrayIndexOutOfBoundsException();
                }
                result = queue.a[head];
                queue.b = (head + 1) & queue.d;
                // Buffer infos are queued alongside non-negative indices, so each removal here
                // pairs with the index just taken.
                if (result >= 0) {
                    // The current format is passed to v3.b.k before an output buffer's info is
                    // handed out.
                    v3.b.k(callback.h);
                    MediaCodec.BufferInfo queuedInfo = (MediaCodec.BufferInfo) callback.f.remove();
                    bufferInfo.set(queuedInfo.offset, queuedInfo.size, queuedInfo.presentationTimeUs, queuedInfo.flags);
                } else if (result == -2) {
                    callback.h = (MediaFormat) callback.g.remove();
                }
                return result;
            }
            return -1;
        }
    }

    /**
     * Network role, failure path: unless the module is shutting down, it drops the request from
     * the module and reports the error for this request id.
     */
    @Override
    public void p(bo.j_2 call, IOException error) {
        int requestId = this.lifecycleState;
        NetworkingModule networkingModule = (NetworkingModule) this.handle;
        if (networkingModule.shuttingDown) {
            return;
        }
        networkingModule.removeRequest(requestId);
        String message = error.getMessage();
        if (message == null) {
            // A missing message becomes, for example, "Error while executing request:
            // SocketTimeoutException", built from the exception's simple class name.
            message = "Error while executing request: ".concat(error.getClass().getSimpleName());
        }
        ud.a_2.d((ReactApplicationContext) this.sharedState, requestId, message, error);
    }

    /**
     * Wraps the frame listener in l4.b together with this adapter, so rendered-frame events arrive
     * on the given handler.
     */
    @Override
    public void r(w4.i_2 frameListener, Handler handler) {
        ((MediaCodec) this.handle).setOnFrameRenderedListener(new l4.b(this, frameListener, 0), handler);
    }

    /**
     * Tears down the codec. In state 1 it stops the enqueuer; then, under the callback lock, it
     * sets the shutdown flag, quits the callback thread and calls the callback state's a(). A
     * never-configured codec in state 0 skips this part, and both end in state 2.
     */
    @Override
    public void release() {
        try {
            if (this.lifecycleState == 1) {
                ((l4.l_2) this.delegate).shutdown();
                l4.f_2 callback = (l4.f_2) this.sharedState;
                synchronized (callback.a) {
                    callback.m = true;
                    callback.b.quit();
                    callback.a();
                }
            }
            this.lifecycleState = 2;
        } catch (Throwable error) {
            // Even when the shutdown steps throw, MediaCodec is still released here, and the
            // original error is rethrown afterwards.
            if (!this.dispatching) {
                int sdkInt;
                try {
                    sdkInt = Build.VERSION.SDK_INT;
                    // MediaCodec.stop is called before release only on API 30 to 32.
                    if (sdkInt >= 30 && sdkInt < 33) {
                        ((MediaCodec) this.handle).stop();
                    }
                } catch (Throwable stopError) {
                    // If stop throws, the codec is still detached and released, and the stop error
                    // propagates in place of any earlier one.
                    if (Build.VERSION.SDK_INT >= 35) {
                        j1.a_2 loudnessHelper = (j1.a_2) this.listeners;
                        if (loudnessHelper != null) {
                            loudnessHelper.L((MediaCodec) this.handle);
                        }
                    }
                    ((MediaCodec) this.handle).release();
                    this.dispatching = true;
                    throw stopError;
                }
                // On API 35 and above, the codec is detached from the loudness helper before it is
                // released.
                if (sdkInt >= 35) {
                    j1.a_2 loudnessHelper = (j1.a_2) this.listeners;
                    if (loudnessHelper != null) {
                        loudnessHelper.L((MediaCodec) this.handle);
                    }
                }
                ((MediaCodec) this.handle).release();
                // Set so that a second call to release skips the MediaCodec teardown.
                this.dispatching = true;
            }
            throw error;
        }
        // The normal path repeats the teardown above, without an earlier error to rethrow.
        if (!this.dispatching) {
            int sdkInt;
            try {
                sdkInt = Build.VERSION.SDK_INT;
                if (sdkInt >= 30 && sdkInt < 33) {
                    ((MediaCodec) this.handle).stop();
                }
            } catch (Throwable stopError) {
                if (Build.VERSION.SDK_INT >= 35) {
                    j1.a_2 loudnessHelper = (j1.a_2) this.listeners;
                    if (loudnessHelper != null) {
                        loudnessHelper.L((MediaCodec) this.handle);
                    }
                }
                ((MediaCodec) this.handle).release();
                this.dispatching = true;
                throw stopError;
            }
            if (sdkInt >= 35) {
                j1.a_2 loudnessHelper = (j1.a_2) this.listeners;
                if (loudnessHelper != null) {
                    loudnessHelper.L((MediaCodec) this.handle);
                }
            }
            ((MediaCodec) this.handle).release();
            this.dispatching = true;
        }
    }

    /**
     * Clears the wrapper's c flag before removing the wrapper from the active set; an unknown
     * observer is ignored. f and u call this while holding handle.
     */
    public void removeListener(q1_2 observer) {
        p2_2 wrapper = (p2_2) ((HashMap) this.delegate).remove(observer);
        if (wrapper != null) {
            wrapper.c.set(false);
            ((CopyOnWriteArraySet) this.listeners).remove(wrapper);
        }
    }

    /**
     * Stores the value and notifies observers, merging concurrent updates. A value equal to the
     * old one (by Objects.equals, so null equals null) is ignored, and each change bumps the
     * version. If another thread is already dispatching, this call just leaves the new version for
     * that loop. Example: thread A sets version 1 and starts notifying; thread B sets version 2
     * and returns; A finishes, sees 2 != 1, and reruns every wrapper with version 2.
     */
    public void setValue(Object value) {
        int version;
        Iterator iterator;
        synchronized (this.handle) {
            if (Objects.equals(((AtomicReference) this.sharedState).getAndSet(value), value)) {
                return;
            }
            version = this.lifecycleState + 1;
            this.lifecycleState = version;
            if (this.dispatching) {
                return;
            }
            this.dispatching = true;
            // The copy-on-write iterator is a snapshot, so observers added or removed during
            // dispatch do not disturb it.
            iterator = ((CopyOnWriteArraySet) this.listeners).iterator();
        }
        // Keep notifying until no newer value arrived while dispatching
        while (true) {
            if (iterator.hasNext()) {
                ((p2_2) iterator.next()).a(version);
                continue;
            }
            // Dispatch ends only under the lock that also bumps the version, so no update can slip
            // in between the check and clearing the flag.
            synchronized (this.handle) {
                if (this.lifecycleState == version) {
                    this.dispatching = false;
                    return;
                }
                iterator = ((CopyOnWriteArraySet) this.listeners).iterator();
                version = this.lifecycleState;
            }
        }
    }

    /**
     * Codec parameters are routed through the enqueuer rather than set on MediaCodec directly.
     */
    @Override
    public void setParameters(Bundle bundle) {
        ((l4.l_2) this.delegate).setParameters(bundle);
    }

    /**
     * Wraps the current value: a value of type h0.k is unwrapped to its Throwable and passed to
     * m0.m_2, and any other value goes to m0.k.e.
     */
    @Override
    public wh.p_2 t() {
        Object value = ((AtomicReference) this.sharedState).get();
        if (value instanceof h0.k) {
            Throwable failure = ((h0.k) value).a;
            return new m0.m_2(1, failure);
        }
        return m0.k.e(value);
    }

    /**
     * Unregisters an observer under the handle lock; an unknown observer changes nothing.
     */
    @Override
    public void u(q1_2 observer) {
        synchronized (this.handle) {
            removeListener(observer);
        }
    }

    @Override
    public void v(int scalingMode) {
        ((MediaCodec) this.handle).setVideoScalingMode(scalingMode);
    }

    /**
     * Network role, success path: unless the module is shutting down, it removes the request,
     * reports the response through ud.a_2.f, reads the body according to the response type and
     * reports completion. A "blob" type goes to the blob store, incremental "text" is streamed,
     * and otherwise the whole body is sent as one didReceiveNetworkData event.
     */
    @Override
    public void x(bo.j_2 call, e0_2 response) {
        xn.r_2 headers = response.f;
        String responseType = (String) this.listeners;
        ReactApplicationContext reactContext = (ReactApplicationContext) this.sharedState;
        int requestId = this.lifecycleState;
        NetworkingModule networkingModule = (NetworkingModule) this.handle;
        if (networkingModule.shuttingDown) {
            return;
        }
        networkingModule.removeRequest(requestId);
        ud.a_2.f(reactContext, requestId, (String) this.delegate, response);
        try {
            f0_2 body = response.g;
            // A missing body is reported as an error, and the request ends with no completion
            // event.
            if (body == null) {
                ud.a_2.d(reactContext, requestId, "Response body is null", null);
                return;
            }
            String contentEncoding = headers.c("Content-Encoding");
            // Content-Encoding is compared ignoring case, so "GZIP" also matches, while a missing
            // header never does.
            if ("gzip".equalsIgnoreCase(contentEncoding == null ? null : contentEncoding)) {
                no.r_2 source = new no.r_2(body.q());
                String contentType = headers.c("Content-Type");
                if (contentType == null) {
                    contentType = null;
                }
                u_2 mediaType = null;
                if (contentType != null) {
                    Pattern mediaTypePattern = u_2.d;
                    mediaType = q8_2.b(contentType);
                }
                w_2 buffered = no.b.d(source);
                // The gzip body is rebuilt from the buffered no.r_2 source with length -1, meaning
                // unknown, and keeps the original Content-Type if one is present.
                body = new co.f_2(mediaType, -1L, buffered, 1);
            }
            // Each handler is cast to ob.c_2; for a "blob" type the loop returns on the first
            // handler, so at most one handler stores the bytes.
            for (Iterator iterator = networkingModule.responseHandlers.iterator(); iterator.hasNext();) {
                ResponseHandler responseHandler = (ResponseHandler) iterator.next();
                ((ob.c_2) responseHandler).getClass();
                if (responseType.equals("blob")) {
                    byte[] bytes = body.e();
                    ob.c_2 blobHandler = (ob.c_2) responseHandler;
                    WritableMap blob = Arguments.createMap();
                    blob.putString("blobId", blobHandler.a.store(bytes));
                    blob.putInt("offset", 0);
                    blob.putInt("size", bytes.length);
                    // Sends the blob descriptor (id, offset 0, full length) and then completes the
                    // request with the body's m() value.
                    ud.a_2.c(reactContext, requestId, blob, bytes);
                    ud.a_2.e(reactContext, requestId, body.m());
                    return;
                }
            }
            // Incremental updates apply only to text; other types fall through to a single full
            // read.
            if (this.dispatching && responseType.equals("text")) {
                networkingModule.readWithProgress(requestId, body);
                ud.a_2.e(reactContext, requestId, body.m());
                return;
            }
            String emptyBody = "";
            String responseString;
            if (responseType.equals("text")) {
                try {
                    responseString = body.F();
                } catch (IOException readError) {
                    // A read failure on a HEAD request is not reported, since HEAD responses carry
                    // no body; in either case the text becomes empty.
                    if (!ln.n_2.e((String) response.a.c, "HEAD")) {
                        ud.a_2.d(reactContext, requestId, readError.getMessage(), readError);
                    }
                    responseString = "";
                }
            } else if (responseType.equals("base64")) {
                // Flag 2 is Base64.NO_WRAP, so the encoded string has no line breaks.
                responseString = Base64.encodeToString(body.e(), 2);
            } else {
                // Any other response type sends an empty string as its data.
                responseString = "";
            }
            // When gb.a_2.b() is true, the body is also given to the network inspector and flagged
            // as base64 when that was the type.
            if (gb.a_2.b()) {
                InspectorNetworkReporter.maybeStoreResponseBody(requestId, responseString != null ? responseString : emptyBody, responseType.equals("base64"));
            }
            if (reactContext != null) {
                WritableArray createArray = Arguments.createArray();
                ReadableArrayBuilder builder = new ReadableArrayBuilder(createArray);
                builder.add(requestId);
                builder.add(responseString);
                // The event payload is [requestId, responseString].
                reactContext.emitDeviceEvent("didReceiveNetworkData", createArray);
            }
            ud.a_2.e(reactContext, requestId, body.m());
        } catch (IOException error) {
            // IO errors while reading the body are reported as errors for this request id.
            ud.a_2.d(reactContext, requestId, error.getMessage(), error);
        }
    }

    @Override
    public void z(Surface surface) {
        ((MediaCodec) this.handle).setOutputSurface(surface);
    }
}
