/*
 * Collects many small, unrelated adapters in one class. Each constructor fixes `kind` and fills
 * the two untyped slots `target` and `holder`, and each method casts those slots to whatever its
 * own role expects. The roles include a MediaCodec wrapper with loudness registration, a chunked
 * UTF-8 decoder, a growable int index map that shifts item positions, an MPEG program stream seek
 * scanner, a queue of sessions waiting for DRM provisioning, crash report and analytics routing, a
 * cached settings lookup, and a retry policy for trigger registration. Methods shared by several
 * roles, such as onFailure, get and toString, switch on `kind`. Calling a method on an instance
 * built for another role typically fails with ClassCastException or reaches a default branch.
 */
package app.media.codec;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.camera2.CaptureResult;
import android.media.LoudnessCodecController;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.Surface;
import android.view.View;

import androidx.camera.video.internal.compat.quirk.ExtraSupportedQualityQuirk;
import androidx.camera.video.internal.encoder.InvalidConfigException;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.gms.internal.measurement.m5_2;
import com.google.android.gms.internal.measurement.o4_2;
import com.google.android.gms.internal.measurement.zzhd;

import app.core2.TypedDelegate;
import app.dispatch.AudioSettingsSpec;
import app.dispatch.BreadcrumbReceiver;
import app.dispatch.DefaultRanges;
import app.dispatch.DispatchTask2;
import app.dispatch.EncoderSession;
import app.dispatch.MultiCallback;
import app.dispatch.RecorderSession;
import async.AttachResolver;
import audio.AudioSourceSettings;
import audio.AudioSourceSettingsBuilder;
import base.ComponentBase;
import camera.AudioProfileInfo;
import camera.CameraDetails;
import camera.CaptureFailureInfo;
import camera.CaptureListener;
import camera.CaptureRequestSpec;
import camera.CaptureResultData;
import camera.EncoderProfiles;
import camera.ImmutableProfiles;
import camera.ObserverRemoval;
import camera.ObserverWrapper;
import camera.ProfilesProvider;
import camera.RequestTags;
import camera.StateObservable;
import camera.StateObserver;
import camera.StringUtils;
import camera.VideoProfile;
import camera2.CaptureResultHolder;
import capture.CaptureTracker;
import codecutil.EncoderInfoFactory;
import codecutil.LoudnessHelper;
import collect.FrozenList;
import collect.FrozenListIterator;
import concurrent.FutureAdapter;
import crashlytics.AnalyticsEventLogger;
import decoder.BufferCryptoInfo;
import drm.ContextModule;
import drm.ProvisionTicket;
import drm.RequestEnvelope;
import drm.SessionHandle;
import emoji.EmojiInfo;
import emoji.EmojiSpanImpl;
import emoji.EmojiSpannable;
import emoji.SpanCallback;
import emoji.SwitchRunnable;
import encoder.EncoderSpecs;
import encoder.MediaEncoder;
import encoder.MimeInfo;
import encoder.StreamEncoder;
import encoder.VideoEncoderInfo;
import events.EventListener;
import executors.SerialExecutor;
import extractor.InputSource;
import extractor.SearchResult;
import extractor.TimestampScanner;
import followup.ReportSender;
import fonts.TypefaceDelivery;
import fonts.TypefaceResult;
import function.ValueSupplier;
import futures.ResultCallback;
import futuretypes.PendingResult;
import image.DecodedImage;
import image.DrawableImage;
import image.EncodedData;
import image.Quality;
import imaging.CaptureRequestInfo;
import inject.InstanceProvider;
import insets.FallbackOptions;
import insets.InsetsCallback;
import interpreter.Scope;
import jpeg.ScanDecoderFactory;
import lang.Preconditions;
import lazy.LazyValue;
import loading.LoadIds;
import logging.Logger2;
import mediacodec.CodecBridge;
import mediacodec.FrameRenderedRelay;
import mediautil.ByteReader;
import mediautil.Checks;
import mediautil.ClockAdjuster;
import mediautil.ProtocolConstants;
import metadata.GlyphIndex;
import modules.ContextBound;
import options.DecodeOptions;
import persist.NameLengthLimits;
import persist.ReportStore;
import pipeline.AbortHandle;
import playback.FlagBits;
import ps.PsBytes;
import quality.ProfileMath;
import quirks.QuirkList;
import render.FrameRenderCallback;
import reports.CrashController;
import reports.DataCollection;
import requests.RequestTracker;
import resources.ResourcesCache;
import sizes.Resolutions;
import spans.SpanFactory;
import support.ArgumentChecks;
import support.AudioResolver;
import support.CameraLog;
import support.MainExecutors;
import support.TaskResults;
import support.ThreadChecks;
import tasks.PendingTask;
import tasks.SuccessStep;
import tasks.TaskImpl;
import tasks.TaskSource;
import text.StringNumbers;
import timing.ScrReader;
import tracking.EventStamp;
import uris.UriHelper;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Each implemented interface only works for the `kind` whose constructor stored matching objects
 * in `target` and `holder`.
 */
public final class CodecAdapter implements ResultCallback, CaptureListener, OnApplyWindowInsetsListener, SpanCallback, com.google.android.gms.internal.measurement.b0_2, TimestampScanner, ValueSupplier, StateObservable, ProfilesProvider, SuccessStep, CodecBridge, InstanceProvider, ScanDecoderFactory {
    /**
     * Set once by the constructor. onFailure, onReleased, get and toString branch on it, while
     * single-purpose methods ignore it and depend on the slot types instead.
     */
    public final int kind;
    /**
     * First role-specific slot, for example the MediaCodec, the int index array, the
     * CharsetDecoder or the session set. Some methods replace it after construction, such as
     * ensureCapacity and applySpan.
     */
    public Object target;
    /**
     * Second role-specific slot. In the UTF-8 decoder it carries undecoded trailing bytes between
     * calls, in the observer role it is the map that also serves as the lock, and in the
     * resource-id role it is the id cache.
     */
    public Object holder;

    /**
     * Sets only `kind` and ignores the flag. Both slots stay null, so the instance only suits
     * methods that cope with null slots, such as ensureCapacity.
     */
    public CodecAdapter(int kind, boolean flag) {
        this.kind = kind;
    }

    /**
     * Parses a binary list of native library names: one architecture byte, an unsigned 16-bit
     * count, and then, for each name, an unsigned 16-bit byte length followed by that many UTF-8
     * bytes. DataInputStream reads big-endian, and readFully throws EOFException on truncated
     * input. For example, the bytes 01, 00 01, 00 03 followed by three name bytes give arm64-v8a
     * and a one-element list.
     */
    public static CodecAdapter readNativeLibs(InputStream inputStream) throws IOException {
        DataInputStream dataInputStream = new DataInputStream(inputStream);
        byte archId = dataInputStream.readByte();
        String arch;
        switch (archId) {
            case 1:
                arch = "arm64-v8a";
                break;
            case 2:
                arch = "armeabi-v7a";
                break;
            case 3:
                arch = "x86_64";
                break;
            case 4:
                arch = "x86";
                break;
            default:
                // Only ids 1 to 4 are accepted. Any other byte aborts parsing before the count is
                // read.
                throw new RuntimeException(StringUtils.concatInt(archId, "Unrecognized arch id: "));
        }
        // Masking with 0xffff turns the signed short into 0..65535. A count written as 0x8000
        // therefore reads as 32768, not as a negative number that would skip the loop.
        int count = dataInputStream.readShort() & 0xffff;
        ArrayList libs = new ArrayList();
        for (int i = 0; i < count; i++) {
            byte[] buffer = new byte[dataInputStream.readShort() & 0xffff];
            dataInputStream.readFully(buffer);
            libs.add(new String(buffer, StandardCharsets.UTF_8));
        }
        // The (String, ArrayList) constructor sets kind 9 and wraps the list as unmodifiable.
        return new CodecAdapter(arch, libs);
    }

    /**
     * Failure handler chosen by `kind`. Kind 0 classifies a failed trigger registration and then
     * retries, backs off or drops the batch. Kind 1 only logs. Every other kind treats `target` as
     * a capture request and `holder` as its tracker.
     */
    @Override
    public void onFailure(Throwable e) {
        switch (this.kind) {
            case 0:
                MessageBatch messageBatch = (MessageBatch) this.target;
                TriggerRegistrar registrar = (TriggerRegistrar) this.holder;
                // Runs on the registrar's worker. triggerInFlight is cleared before any branch
                // below is taken, so the next registration is not blocked by this one whatever the
                // outcome.
                registrar.checkOnWorker();
                registrar.triggerInFlight = false;
                Language service = (Language) registrar.service;
                int n;
                // Classification: 1 is retriable (an IllegalStateException, a message mentioning
                // garbage collection, or an exception class named ServiceUnavailableException). 3
                // is a SecurityException whose message does not end with READ_DEVICE_CONFIG. 2 is
                // everything else, including a null message and the case where classification is
                // disabled.
                if (service.config.isEnabled(null, ExpertChannelOwner.ERROR_CLASSIFICATION)) {
                    String message = e.getMessage();
                    registrar.backgroundBlocked = false;
                    if (message != null) {
                        // backgroundBlocked is only recomputed on the enabled path. There, a
                        // retriable error whose message contains "Background" sets it, and any
                        // other failure leaves it false.
                        if (e instanceof IllegalStateException || message.contains("garbage collected") || e.getClass().getSimpleName().equals("ServiceUnavailableException")) {
                            if (message.contains("Background")) {
                                registrar.backgroundBlocked = true;
                            }
                            n = 1;
                        } else if (e instanceof SecurityException && !message.endsWith("READ_DEVICE_CONFIG")) {
                            n = 3;
                        } else {
                            n = 2;
                        }
                    } else {
                        n = 2;
                    }
                } else {
                    n = 2;
                }
                // Subtracting one maps classifications 1, 2 and 3 to cases 0, 1 and 2.
                switch (n - 1) {
                    case 0:
                        registrar.logger().warnLog.logPair(WorkflowData.wrap(service.appMetadata().getAppId()), WorkflowData.wrap(e.toString()), "registerTriggerAsync failed with retriable error. Will try later. App ID, throwable");
                        // A retriable error resets the backoff to 1 and requeues the batch, but
                        // schedules no timer here.
                        registrar.retryDelay = 1;
                        registrar.pendingUris().add(messageBatch);
                        return;
                    case 1:
                        registrar.pendingUris().add(messageBatch);
                        // Backoff: the batch is requeued. While retryDelay is at most
                        // MAX_RETRY_DELAY, a retry is scheduled after retryDelay seconds and the
                        // delay doubles. With a maximum of 8, the delays run 1, 2, 4, 8; the next
                        // failure finds 16 above the limit, resets it to 1 and schedules nothing.
                        if (registrar.retryDelay > ((Integer) ExpertChannelOwner.MAX_RETRY_DELAY.get(null)).intValue()) {
                            registrar.retryDelay = 1;
                            registrar.logger().warnLog.logPair(WorkflowData.wrap(service.appMetadata().getAppId()), WorkflowData.wrap(e.toString()), "registerTriggerAsync failed. May try later. App ID, throwable");
                            return;
                        }
                        registrar.logger().warnLog.logTriple("registerTriggerAsync failed. App ID, delay in seconds, throwable", WorkflowData.wrap(service.appMetadata().getAppId()), WorkflowData.wrap(String.valueOf(registrar.retryDelay)), WorkflowData.wrap(e.toString()));
                        int delay = registrar.retryDelay;
                        if (registrar.retryTask == null) {
                            // The delayed task is created on the first backoff and the same object
                            // is reused for every later one.
                            registrar.retryTask = new DelayedTask(registrar, service, 1);
                        }
                        // retryDelay is in seconds, hence the factor of 1000. The doubling happens
                        // after scheduling, so this call uses the value before doubling.
                        registrar.retryTask.schedule(delay * 1000L);
                        registrar.retryDelay *= 2;
                        return;
                    // Non-retriable: the batch is not requeued. Its source and timestamp are
                    // persisted through pushUriSources, the backoff resets, and processing moves
                    // on to the next URI.
                    case 2:
                        registrar.logger().errorLog.logPair(WorkflowData.wrap(service.appMetadata().getAppId()), e, "registerTriggerAsync failed. Dropping URI. App ID, Throwable");
                        pushUriSources();
                        registrar.retryDelay = 1;
                        registrar.processNextUri();
                        return;
                    default:
                        return;
                }
            case 1:
                CameraLog.debug("Recorder", "Error in ReadyToReleaseFuture: " + e);
                return;
            // Must run on the main thread. A failure for a request that is no longer current is
            // ignored. For the current request, the processing handle's callback is detached
            // before currentRequest is cleared, so nothing stays registered on that handle.
            default:
                ThreadChecks.checkMainThread();
                CaptureRequestInfo request = (CaptureRequestInfo) this.target;
                CaptureTracker tracker = (CaptureTracker) this.holder;
                if (request == (CaptureRequestInfo) tracker.currentRequest) {
                    CameraLog.info("CaptureNode", "request aborted, id=" + ((CaptureRequestInfo) tracker.currentRequest).requestId);
                    AbortHandle handle = (AbortHandle) tracker.processingHandle;
                    if (handle != null) {
                        handle.callback = null;
                    }
                    tracker.currentRequest = null;
                    return;
                }
                return;
        }
    }

    /**
     * Resets every slot of the index map to -1, keeping its length, and drops the item list held
     * in `holder`.
     */
    public void resetIndexMap() {
        int[] data = (int[]) this.target;
        if (data != null) {
            Arrays.fill(data, -1);
        }
        this.holder = null;
    }

    /**
     * Reads the flag from the FlagBits' SparseBooleanArray; keys that were never set read as
     * false.
     */
    public boolean containsKey3(int key) {
        return ((FlagBits) this.target).flags.get(key);
    }

    /**
     * Decodes one chunk of a byte stream whose multi-byte characters may be split across calls.
     * Bytes carried from the previous call are prepended, and trailing bytes of an incomplete
     * character are stored in `holder` for the next call. For example, a three-byte character
     * whose first two bytes end this chunk fails with 0 bytes trimmed and decodes with 2 trimmed,
     * and those 2 bytes lead the next chunk.
     */
    public String decodeUtf8(int length, byte[] bytes) {
        byte[] pending = (byte[]) this.holder;
        if (pending != null) {
            byte[] joined = new byte[pending.length + length];
            System.arraycopy(pending, 0, joined, 0, pending.length);
            System.arraycopy(bytes, 0, joined, pending.length, length);
            length += pending.length;
            bytes = joined;
        }
        // Only the first `length` bytes are decoded, so the array may be longer than the valid
        // data.
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes, 0, length);
        byte[] leftover = null;
        int decoded = 0;
        int trimmed = 0;
        CharBuffer charBuffer = null;
        // retry without up to three trailing bytes of an incomplete character
        while (decoded == 0 && trimmed < 4) {
            try {
                charBuffer = ((CharsetDecoder) this.target).decode(byteBuffer);
                decoded = 1;
            } catch (CharacterCodingException characterCodingException) {
                trimmed++;
                byteBuffer = ByteBuffer.wrap(bytes, 0, length - trimmed);
            }
        }
        // Trailing bytes are kept only when decoding eventually succeeded. On total failure
        // `leftover` stays null, and the carried bytes are discarded along with this chunk.
        if (decoded != 0 && trimmed > 0) {
            leftover = new byte[trimmed];
            System.arraycopy(bytes, length - trimmed, leftover, 0, trimmed);
        }
        // Stored even when null, which clears the previous carry once it has been consumed.
        this.holder = leftover;
        if (decoded == 0) {
            Logger2.warn("ReactNative", "failed to decode string from byte array");
            return "";
        } else if (charBuffer != null) {
            // The backing array may be longer than the decoded text, so only the first length()
            // chars are copied.
            char[] chars = charBuffer.array();
            Preconditions.checkExpressionNotNull(chars, "array(...)");
            int charCount = charBuffer.length();
            return new String(chars, 0, charCount);
        } else {
            return "";
        }
    }

    /**
     * Grows the index map so that `index` is a valid slot, filling new slots with -1 and keeping
     * existing values in place. A missing array starts with max(index, 10) + 1 slots. An existing
     * one doubles until it is longer than index: length 11 asked for index 30 grows to 22 and then
     * to 44.
     */
    public void ensureCapacity(int index) {
        int[] data = (int[]) this.target;
        if (data == null) {
            int[] fresh = new int[Math.max(index, 10) + 1];
            this.target = fresh;
            Arrays.fill(fresh, -1);
        } else if (index >= data.length) {
            int length = data.length;
            while (length <= index) {
                length *= 2;
            }
            this.target = new int[length];
            System.arraycopy(data, 0, (int[]) this.target, 0, data.length);
            int[] grown = (int[]) this.target;
            Arrays.fill(grown, data.length, grown.length, -1);
        }
    }

    /**
     * Checks the override map first and falls back to the wrapped provider. containsKey is used
     * instead of a null check, so an override mapped to null hides the provider's entry. With a
     * null `holder`, each lookup goes to the provider.
     */
    public EncoderProfiles findEntry(int quality) {
        HashMap overrides = (HashMap) this.holder;
        if (overrides != null) {
            if (overrides.containsKey(quality)) {
                return (EncoderProfiles) overrides.get(quality);
            }
        }
        return ((ProfilesProvider) this.target).getCaptureEntry(quality);
    }

    public int resolveResourceId(String source) {
        ConcurrentHashMap cache = (ConcurrentHashMap) this.holder;
        Object cached = cache.get(source);
        // On a miss, two concurrent callers may both parse the same key; they store the same
        // value.
        if (cached == null) {
            Uri parse = Uri.parse(source);
            Preconditions.checkExpressionNotNull(parse, "parse(...)");
            if (!"res".equals(UriHelper.schemeOf(parse)) && !"android.resource".equals(UriHelper.schemeOf(parse))) {
                throw new IllegalStateException(("Unsupported uri " + parse).toString());
            }
            List<String> pathSegments = parse.getPathSegments();
            Preconditions.checkExpressionNotNull(pathSegments, "getPathSegments(...)");
            String lastSegment = (String) (pathSegments.isEmpty() ? null : pathSegments.get(pathSegments.size() - 1));
            Integer resourceId;
            if (lastSegment == null || (resourceId = StringNumbers.toIntOrNull(lastSegment)) == null) {
                throw new IllegalStateException(("Unable to read resource ID from " + parse.getPath()).toString());
            }
            cache.put(source, resourceId);
            cached = resourceId;
        }
        return ((Number) cached).intValue();
    }

    /**
     * Opens `count` slots of -1 at `start`, shifting later entries right, and moves each tracked
     * item at or after start forward by count. For example, inserting 2 at index 1 turns 5, 6, 7
     * into 5, -1, -1, 6, 7 and moves an item at position 3 to 5. Nothing happens when the map is
     * unallocated or start is past its length.
     */
    public void insertGap(int start, int count) {
        int index;
        int[] data = (int[]) this.target;
        if (data != null) {
            if (start < data.length) {
                int end = start + count;
                // The array is first grown to cover start + count. Entries pushed past the end of
                // the grown array are dropped by the copy below.
                ensureCapacity(end);
                int[] grown = (int[]) this.target;
                System.arraycopy(grown, start, grown, end, grown.length - start - count);
                Arrays.fill((int[]) this.target, start, end, -1);
                List items = (ArrayList) this.holder;
                if (items != null) {
                    for (index = items.size() - 1; index >= 0; index--) {
                        androidx.recyclerview.widget.b2_2 item = (androidx.recyclerview.widget.b2_2) ((ArrayList) this.holder).get(index);
                        int position = item.a;
                        if (position >= start) {
                            item.a = position + count;
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes `count` slots at `start`, shifting later entries left and filling the freed tail
     * with -1. Tracked items inside the range are removed, and those after it move back by count:
     * deleting 2 at index 1 removes items at 1 and 2 and moves an item at 5 to 3. Nothing happens
     * when the map is unallocated or start is past its length.
     */
    public void deleteRange(int start, int count) {
        int index;
        int[] data = (int[]) this.target;
        if (data != null) {
            if (start < data.length) {
                int end = start + count;
                // Growing to start + count first keeps the copy's source range inside the array,
                // even when the deleted range runs past the current end.
                ensureCapacity(end);
                int[] grown = (int[]) this.target;
                System.arraycopy(grown, end, grown, start, grown.length - start - count);
                int[] shifted = (int[]) this.target;
                Arrays.fill(shifted, shifted.length - count, shifted.length, -1);
                List items = (ArrayList) this.holder;
                if (items != null) {
                    // Walking backwards lets remove(index) run without skipping the element that
                    // slides into the removed index.
                    for (index = items.size() - 1; index >= 0; index--) {
                        androidx.recyclerview.widget.b2_2 item = (androidx.recyclerview.widget.b2_2) ((ArrayList) this.holder).get(index);
                        int position = item.a;
                        if (position >= start) {
                            if (position < end) {
                                ((ArrayList) this.holder).remove(index);
                            } else {
                                item.a = position - count;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Routes an analytics message to one of two listeners. Messages without a "name" are ignored,
     * and a missing params bundle becomes an empty one. Params whose "_o" value equals "clx" go to
     * the receiver in `target`, and all others go to the logger in `holder`. A null listener drops
     * the event.
     */
    public void onAnalyticsEvent(int id, Bundle bundle) {
        Locale locale = Locale.US;
        String msg = "Analytics listener received message. ID: " + id + ", Extras: " + bundle;
        // Level 2 is Log.VERBOSE. The message string is built on every call but is written only
        // when verbose logging is enabled for the tag.
        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
            Log.v("FirebaseCrashlytics", msg, null);
        }
        String string = bundle.getString("name");
        if (string != null) {
            Bundle params = bundle.getBundle("params");
            if (params == null) {
                params = new Bundle();
            }
            EventListener listener;
            if ("clx".equals(params.getString("_o"))) {
                listener = (BreadcrumbReceiver) this.target;
            } else {
                listener = (AnalyticsEventLogger) this.holder;
            }
            if (listener != null) {
                listener.onEvent(string, params);
            }
        }
    }

    /**
     * Fails every queued provisioning session. `holder` is cleared first, so a later enqueue
     * starts a new request. The set is copied and then cleared before the callbacks run, so
     * changes to it made inside onError do not disturb this loop. The error code is 1 when the
     * failure happened during the request and 3 otherwise.
     */
    public void notifyFailure(Exception e, boolean duringRequest) {
        this.holder = null;
        HashSet set = (HashSet) this.target;
        FrozenList sessions = FrozenList.copyOf(set);
        set.clear();
        FrozenListIterator iterator = sessions.listIterator(0);
        while (iterator.hasNext()) {
            SessionHandle session = (SessionHandle) iterator.next();
            // getClass() acts as a null check: a null element throws NullPointerException here,
            // before onError is called.
            session.getClass();
            session.onError(duringRequest ? 1 : 3, e);
        }
    }

    /**
     * Delivers a font load result through the serial executor. Status 0 hands over the typeface,
     * and any other status is forwarded as it is.
     */
    public void onTypefaceResult(TypefaceResult result) {
        SerialExecutor executor = (SerialExecutor) this.holder;
        MultiCallback multiCallback = (MultiCallback) this.target;
        int status = result.status;
        if (status == 0) {
            Typeface typeface = result.typeface;
            executor.execute(new TypefaceDelivery(multiCallback, 0, typeface));
        } else {
            executor.execute(new SwitchRunnable(multiCallback, status, 4));
        }
    }

    /**
     * Adds a session to the provisioning queue. Only when no session is provisioning does it make
     * this one active and send its request; otherwise the session just waits in the set. A
     * duplicate collapses in the HashSet but still takes the early return when a session is
     * active.
     */
    public void enqueue(SessionHandle session) {
        ((HashSet) this.target).add(session);
        if ((SessionHandle) this.holder != null) {
            return;
        }
        this.holder = session;
        // The ticket is kept on the session as pendingProvision and is also sent in a what = 1
        // message, together with a fresh LoadIds id and the elapsed-realtime send time.
        ProvisionTicket ticket = session.drmBackend.createProvisionRequest();
        session.pendingProvision = ticket;
        Handler handler = session.requestHandler;
        int apiLevel = ProtocolConstants.API_LEVEL;
        handler.getClass();
        handler.obtainMessage(1, new RequestEnvelope(LoadIds.NEXT_ID.getAndIncrement(), true, SystemClock.elapsedRealtime(), ticket)).sendToTarget();
    }

    /**
     * Reads the value for the key in `holder` through a shared static cache guarded by its own
     * monitor. The first call creates the maps and registers a content observer. A later call that
     * finds the AtomicBoolean in b_3 set clears every map and creates a new generation object in
     * h. A cached key returns at once, a key under a listed prefix is answered from one bulk load,
     * and any other key is queried individually outside the lock.
     */
    public Object queryGservice() {
        o4_2 supplier = (o4_2) this.target;
        String key = (String) this.holder;
        ContentResolver cr = ((Context) supplier.b_3).getContentResolver();
        com.google.android.gms.internal.measurement.h4_2 cache = com.google.android.gms.internal.measurement.e4_2.a;
        // A null resolver throws before the cache is touched.
        if (cr == null) {
            cache.getClass();
            throw new IllegalStateException("ContentResolver needed with GservicesDelegateSupplier.init()");
        } else {
            Object generation;
            synchronized (cache) {
                if ((HashMap) cache.c == null) {
                    ((AtomicBoolean) cache.b_3).set(false);
                    cache.c = new HashMap<>(16, 1.0f);
                    cache.h = new Object();
                    cr.registerContentObserver(com.google.android.gms.internal.measurement.g4_2.a, true, new com.google.android.gms.internal.measurement.i4_2(0, cache));
                } else if (((AtomicBoolean) cache.b_3).getAndSet(false)) {
                    ((HashMap) cache.c).clear();
                    ((HashMap) cache.d).clear();
                    ((HashMap) cache.e).clear();
                    ((HashMap) cache.f).clear();
                    ((HashMap) cache.g).clear();
                    // A new object here marks a new generation, which the store check at the end
                    // compares against.
                    cache.h = new Object();
                    cache.a = false;
                }
                generation = cache.h;
                // containsKey is used because null values are cached too, so a key known to be
                // absent is answered without another query.
                if (((HashMap) cache.c).containsKey(key)) {
                    String cached = (String) ((HashMap) cache.c).get(key);
                    return cached == null ? null : cached;
                }
                // keys under a known prefix are loaded in bulk once
                for (String prefix : (String[]) cache.i) {
                    if (key.startsWith(prefix)) {
                        // The bulk load runs at most once per generation. After a successful load,
                        // `a` is set, and later prefix keys missing from the map return null
                        // without a query. A failed load (an exception or a null result) leaves
                        // `a` unset, so the next call tries again.
                        if (!cache.a) {
                            HashMap fetched;
                            try {
                                String[] prefixes = (String[]) cache.i;
                                m5_2 reader = (m5_2) cache.j;
                                m5_2 mode = new m5_2(1);
                                reader.getClass();
                                fetched = m5_2.d(cr, prefixes, mode);
                            } catch (zzhd ignored) {
                                fetched = null;
                            }
                            if (fetched != null) {
                                // Keys already present in the four other maps are removed from the
                                // bulk result before it is merged into c.
                                if (!fetched.isEmpty()) {
                                    Set<String> keySet = fetched.keySet();
                                    keySet.removeAll(((HashMap) cache.d).keySet());
                                    keySet.removeAll(((HashMap) cache.e).keySet());
                                    keySet.removeAll(((HashMap) cache.f).keySet());
                                    keySet.removeAll(((HashMap) cache.g).keySet());
                                }
                                if (!fetched.isEmpty()) {
                                    // While c is still empty, the fetched map replaces it outright
                                    // instead of being copied into it.
                                    if (((HashMap) cache.c).isEmpty()) {
                                        cache.c = fetched;
                                    } else {
                                        ((HashMap) cache.c).putAll(fetched);
                                    }
                                }
                                cache.a = true;
                            }
                            if (((HashMap) cache.c).containsKey(key)) {
                                String cached = (String) ((HashMap) cache.c).get(key);
                                return cached == null ? null : cached;
                            }
                        }
                        return null;
                    }
                }
            }
            String value;
            try {
                ((m5_2) cache.j).getClass();
                // This query runs outside the lock, so other callers can use the cache meanwhile.
                value = m5_2.c(cr, key);
            } catch (zzhd ignored) {
                return null;
            }
            if (value != null && value.equals(null)) {
                value = null;
            }
            synchronized (cache) {
                // The value is cached only if no reset happened during the query. Otherwise it is
                // returned but not stored, because the maps now belong to a newer generation.
                if (generation == cache.h) {
                    ((HashMap) cache.c).put(key, value);
                }
            }
            return value;
        }
    }

    /**
     * Persists this batch's source and timestamp in the stored map, replacing any earlier
     * timestamp for the same source. The SparseArray is flattened into two parallel arrays in
     * ascending key order, so index i of uriSources pairs with index i of uriTimestamps.
     */
    public void pushUriSources() {
        ComponentBase registrar = (TriggerRegistrar) this.holder;
        SparseArray sparseArray = registrar.preferences().readUriTimestamps();
        MessageBatch messageBatch = (MessageBatch) this.target;
        sparseArray.put(messageBatch.source, messageBatch.timestamp);
        AnalyticsPrefs prefs = registrar.preferences();
        int[] sources = new int[sparseArray.size()];
        long[] timestamps = new long[sparseArray.size()];
        for (int i = 0; i < sparseArray.size(); ++i) {
            sources[i] = sparseArray.keyAt(i);
            timestamps[i] = (Long) sparseArray.valueAt(i);
        }
        Bundle bundle = new Bundle();
        bundle.putIntArray("uriSources", sources);
        bundle.putLongArray("uriTimestamps", timestamps);
        prefs.uriTimestampsPref.store(bundle);
    }

    /**
     * Queues `size` bytes from offset 0 of input buffer `index`. The timestamp comes first here,
     * unlike the MediaCodec argument order.
     */
    @Override
    public void queueInputBuffer2(long presentationTimeUs, int index, int size, int flags) {
        ((MediaCodec) this.target).queueInputBuffer(index, 0, size, presentationTimeUs, flags);
    }

    /**
     * Encrypted counterpart of queueInputBuffer2, passing the platform CryptoInfo held in
     * cryptoInfo, again from offset 0.
     */
    @Override
    public void queueSecureInputBuffer2(int index, BufferCryptoInfo cryptoInfo, long presentationTimeUs, int flags) {
        ((MediaCodec) this.target).queueSecureInputBuffer(index, 0, cryptoInfo.platformInfo, presentationTimeUs, flags);
    }

    @Override
    public Object getSpannableText() {
        return (EmojiSpannable) this.target;
    }

    /**
     * Returns the buffer to the codec without rendering it.
     */
    @Override
    public void releaseOutputBuffer2(int index) {
        ((MediaCodec) this.target).releaseOutputBuffer(index, false);
    }

    /**
     * Only kind 1 acts. A pending release future is cancelled, and if the cancel succeeded and
     * this encoder is still the active one, it is released here. The recorder then takes `target`
     * as its pending session, drops its encoder and reapplies its current state. A null encoder is
     * only logged.
     */
    @Override
    public void onReleased(Object obj) {
        switch (this.kind) {
            case 1:
                MediaEncoder encoder = (MediaEncoder) obj;
                RecorderSession recorder = (RecorderSession) this.holder;
                CameraLog.debug("Recorder", "VideoEncoder can be released: " + encoder);
                if (encoder != null) {
                    Future future = recorder.releaseFuture;
                    if (future != null && future.cancel(false)) {
                        StreamEncoder active = recorder.activeEncoder;
                        if (active != null && active == encoder) {
                            RecorderSession.releaseEncoder(active);
                        }
                    }
                    recorder.pendingSession = (EncoderSession) this.target;
                    recorder.setEncoder(null);
                    recorder.applyState(recorder.currentState());
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Registers an observer or replaces its registration. An earlier wrapper for the same observer
     * has its active flag cleared before the new wrapper is stored, and both are handed to a
     * main-thread task. The map in `holder` is also the lock shared with removeListener.
     */
    @Override
    public void addListener(Executor executor, StateObserver observer) {
        synchronized ((HashMap) this.holder) {
            ObserverWrapper previous = (ObserverWrapper) ((HashMap) this.holder).get(observer);
            if (previous != null) {
                previous.active.set(false);
            }
            ObserverWrapper wrapper = new ObserverWrapper(executor, observer);
            ((HashMap) this.holder).put(observer, wrapper);
            MainExecutors.main().execute(new DispatchTask2(23, this, previous, wrapper));
        }
    }

    @Override
    public void flush() {
        ((MediaCodec) this.target).flush();
    }

    /**
     * Kind 20 resolves audio source settings. Every other kind builds a ContextBound from the
     * module's context and the value of the lazy loudness helper.
     */
    @Override
    public Object get() {
        switch (this.kind) {
            case 20:
                AudioSettingsSpec spec = (AudioSettingsSpec) this.target;
                int audioSource = AudioResolver.sourceOf(spec);
                int audioFormat = AudioResolver.formatOf(spec);
                int channelCount = spec.channelCount;
                Range sampleRateRange = spec.sampleRateRange;
                AudioProfileInfo profile = (AudioProfileInfo) this.holder;
                int profileChannels = profile.channels;
                // A spec channel count of -1 means unset and takes the profile's count; any other
                // value overrides it. The sample rate then comes from nearestSampleRate, given the
                // spec's range, the resolved channel count, the format and the profile's rate.
                if (channelCount == -1) {
                    CameraLog.debug("AudioSrcAdPrflRslvr", "Resolved AUDIO channel count from AudioProfile: " + profileChannels);
                    channelCount = profileChannels;
                } else {
                    CameraLog.debug("AudioSrcAdPrflRslvr", StringUtils.concatFive("Media spec AUDIO channel count overrides AudioProfile [AudioProfile channel count: ", profileChannels, ", Resolved Channel Count: ", channelCount, "]"));
                }
                int profileSampleRate = profile.sampleRate;
                int sampleRate = AudioResolver.nearestSampleRate(sampleRateRange, channelCount, audioFormat, profileSampleRate);
                CameraLog.debug("AudioSrcAdPrflRslvr", StringUtils.concatFive("Using resolved AUDIO sample rate or nearest supported from AudioProfile: ", sampleRate, "Hz. [AudioProfile sample rate: ", profileSampleRate, "Hz]"));
                List supportedRates = AudioSourceSettings.SUPPORTED_RATES;
                AudioSourceSettingsBuilder builder = new AudioSourceSettingsBuilder();
                // All four builder fields start at -1 and are then overwritten, so build()
                // receives every field.
                Integer unset = -1;
                builder.audioSource = unset;
                builder.sampleRate = unset;
                builder.channelCount = unset;
                builder.audioFormat = unset;
                builder.audioSource = audioSource;
                builder.audioFormat = audioFormat;
                builder.channelCount = channelCount;
                builder.sampleRate = sampleRate;
                return builder.build();
            default:
                Context context = (Context) ((ContextModule) this.target).context;
                Object value = ((LazyValue) this.holder).get();
                return new ContextBound(context, (LoudnessHelper) value);
        }
    }

    @Override
    public ByteBuffer getInputBuffer(int index) {
        return ((MediaCodec) this.target).getInputBuffer(index);
    }

    @Override
    public ByteBuffer getOutputBuffer(int index) {
        return ((MediaCodec) this.target).getOutputBuffer(index);
    }

    @Override
    public MediaFormat getOutputFormat() {
        return ((MediaCodec) this.target).getOutputFormat();
    }

    @Override
    public void detachOutputSurface() {
        ((MediaCodec) this.target).detachOutputSurface();
    }

    /**
     * True when findEntry returns a non-null profile, so an override mapped to null reports the
     * quality as unsupported.
     */
    @Override
    public boolean hasCaptureEntry(int quality) {
        return findEntry(quality) != null;
    }

    /**
     * Copies the scope in `target`, then defines the name in `holder` on the copy with `value` and
     * marks it constant there.
     */
    @Override
    public Scope j(com.google.android.gms.internal.measurement.n_2 value) {
        Scope scope = ((Scope) this.target).copy();
        String name = (String) this.holder;
        scope.define(name, value);
        ((HashMap) scope.constants).put(name, Boolean.TRUE);
        return scope;
    }

    /**
     * Releases the buffer for rendering at the given system time in nanoseconds.
     */
    @Override
    public void releaseOutputBufferAt(int index, long renderTimeNs) {
        ((MediaCodec) this.target).releaseOutputBuffer(index, renderTimeNs);
    }

    /**
     * A timeout of 0 makes this non-blocking. With no free input buffer, MediaCodec returns
     * INFO_TRY_AGAIN_LATER (-1).
     */
    @Override
    public int dequeueInputIndex() {
        return ((MediaCodec) this.target).dequeueInputBuffer(0L);
    }

    /**
     * Looks in an MPEG program stream for the pack nearest before targetTimeUs, peeking up to
     * 20000 bytes without consuming them. Each pack's SCR is converted by the ClockAdjuster. A
     * pack later than the target returns the previous pack's start; if it is the first pack, it
     * returns a type -1 result with its time and the window start. A pack within 100000 us before
     * the target returns its own offset. If the window ends first, a type -2 result carries the
     * last time and the end of the last parsed pack. NO_MATCH means no SCR was read.
     */
    @Override
    public SearchResult seekToTime(InputSource input, long targetTimeUs) {
        long position = input.getPosition();
        // The window is the smaller of 20000 bytes and what remains of the input.
        int length = (int) Math.min(20000L, input.getLength() - position);
        ByteReader reader = (ByteReader) this.holder;
        reader.resize(length);
        input.peekFully(reader.data, 0, length);
        int lastPackEnd = -1;
        int lastPackStart = -1;
        // -9223372036854775807 marks "no time" here, both for lastTimeUs and for an unreadable
        // SCR.
        long lastTimeUs = -9223372036854775807L;
        // walk the pack headers (start code 442) and compare their clock values with the target
        while (reader.bytesLeft() >= 4) {
            byte[] data = reader.data;
            if (PsBytes.peekIntAt(reader.position, data) != 442) {
                reader.skip(1);
                continue;
            }
            reader.skip(4);
            long scr = ScrReader.readScr(reader);
            if (scr != -9223372036854775807L) {
                long timeUs = ((ClockAdjuster) this.target).adjustTimestamp(scr);
                if (timeUs > targetTimeUs) {
                    if (lastTimeUs == -9223372036854775807L) {
                        return new SearchResult(timeUs, -1, position);
                    }
                    return new SearchResult(-9223372036854775807L, 0, position + lastPackStart);
                }
                // Example: with a target of 1000000 and packs at 700000 and 950000, the first pack
                // is neither past the target nor within 100000 of it, so it becomes lastTimeUs.
                // For the second, 950000 + 100000 exceeds the target, so its offset is returned.
                // Had the second pack been at 1200000, the first pack's start would be returned
                // instead.
                if (timeUs + 100000L > targetTimeUs) {
                    long offset = position + reader.position;
                    return new SearchResult(-9223372036854775807L, 0, offset);
                }
                lastPackStart = reader.position;
                lastTimeUs = timeUs;
            }
            int limit = reader.limit;
            skipPack:
            {
                // The rest of the pack is skipped so that the next iteration starts at the
                // following start code. This covers nine header bytes, a stuffing count from the
                // low three bits of the next byte (0 to 7), an optional system header (start code
                // 443) with a 16-bit length, and PES packets with 16-bit lengths. Any truncation
                // jumps to the window limit, which ends the scan.
                if (reader.bytesLeft() < 10) {
                    reader.setPosition(limit);
                } else {
                    reader.skip(9);
                    int stuffing = reader.readUnsignedByte() & 7;
                    if (reader.bytesLeft() < stuffing) {
                        reader.setPosition(limit);
                    } else {
                        reader.skip(stuffing);
                        if (reader.bytesLeft() >= 4) {
                            byte[] headerData = reader.data;
                            if (PsBytes.peekIntAt(reader.position, headerData) == 443) {
                                reader.skip(4);
                                int headerLength = reader.readUnsignedShort();
                                if (reader.bytesLeft() < headerLength) {
                                    reader.setPosition(limit);
                                    break skipPack;
                                }
                                reader.skip(headerLength);
                            }
                            while (reader.bytesLeft() >= 4) {
                                byte[] packetData = reader.data;
                                int startCode = PsBytes.peekIntAt(reader.position, packetData);
                                // The packet loop stops at the next pack (442), the end code
                                // (441), or any four bytes that do not begin with the 00 00 01
                                // prefix.
                                if (startCode == 442 || startCode == 441 || startCode >>> 8 != 1) {
                                    break;
                                }
                                reader.skip(4);
                                if (reader.bytesLeft() < 2) {
                                    reader.setPosition(limit);
                                    break;
                                }
                                int packetLength = reader.readUnsignedShort();
                                // A packet length that runs past the window is clamped to the
                                // limit rather than rejected.
                                reader.setPosition(Math.min(reader.limit, reader.position + packetLength));
                            }
                        } else {
                            reader.setPosition(limit);
                        }
                    }
                }
            }
            // Records where this pack ended; a final type -2 result points here.
            lastPackEnd = reader.position;
        }
        if (lastTimeUs != -9223372036854775807L) {
            return new SearchResult(lastTimeUs, -2, position + lastPackEnd);
        }
        return SearchResult.NO_MATCH;
    }

    /**
     * Loops past -3, MediaCodec's INFO_OUTPUT_BUFFERS_CHANGED, so callers never see that value.
     * The timeout of 0 keeps each call non-blocking.
     */
    @Override
    public int dequeueOutput(MediaCodec.BufferInfo info) {
        while (true) {
            int outputIndex = ((MediaCodec) this.target).dequeueOutputBuffer(info, 0L);
            if (outputIndex != -3) {
                return outputIndex;
            }
        }
    }

    /**
     * Attaches an emoji span over start..end. An info with bit 4 set in its flags gets no span.
     * The spannable is created on first use, reusing the text if it is already Spannable and
     * otherwise wrapping a SpannableString copy. Later calls add spans to that same object, which
     * getSpannableText returns.
     */
    @Override
    public boolean applySpan(CharSequence charSequence, int start, int end, EmojiInfo info) {
        if ((info.flags & 4) > 0) {
            return true;
        }
        if (((EmojiSpannable) this.target) == null) {
            this.target = new EmojiSpannable(charSequence instanceof Spannable ? (Spannable) charSequence : new SpannableString(charSequence));
        }
        ((SpanFactory) this.holder).getClass();
        // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge stays outside the
        // span.
        EmojiSpanImpl span = new EmojiSpanImpl(info);
        ((EmojiSpannable) this.target).setSpan(span, start, end, 33);
        return true;
    }

    /**
     * Validates the platform result, wraps it together with the request tags from `holder`, stores
     * it on the tracker and completes the tracker. A failed capture only marks the tracker failed.
     */
    @Override
    public void onCaptureCompleted(CaptureRequestSpec request, CaptureResultData resultData) {
        RequestTracker tracker = (RequestTracker) this.target;
        CaptureResultHolder resultHolder = (CaptureResultHolder) resultData;
        resultHolder.validate();
        tracker.result = new TypedDelegate((RequestTags) this.holder, 9, (CaptureResult) resultHolder.captureResult);
        tracker.complete();
    }

    @Override
    public void onCaptureFailed(CaptureRequestSpec request, CaptureFailureInfo failure) {
        ((RequestTracker) this.target).fail();
    }

    /**
     * Replaces the reader's data with the shared empty array, discarding buffered bytes without
     * allocating.
     */
    @Override
    public void resetBuffer() {
        ByteReader reader = (ByteReader) this.holder;
        byte[] empty = ProtocolConstants.EMPTY_BYTES;
        reader.getClass();
        reader.wrap(empty.length, empty);
    }

    /**
     * A false value deletes the cached reports: marker files in the storage root, then every file
     * in the reports, priority and native directories. reportsHandled is then completed and an
     * already finished task is returned. A true value opens the data collection token and chains
     * the send onto the task in `target`, run on the common worker.
     */
    @Override
    public PendingTask sendCrashReports(Object obj) {
        Boolean send = (Boolean) obj;
        CrashController controller = (CrashController) this.holder;
        // Unboxing a null argument throws NullPointerException here.
        if (!send) {
            if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                Log.v("FirebaseCrashlytics", "Deleting cached crash reports...", null);
            }
            for (File file : (List<File>) NameLengthLimits.safeList(((File) controller.storage.rootDir).listFiles(CrashController.MARKER_FILTER))) {
                file.delete();
            }
            NameLengthLimits files = ((ReportStore) controller.reporting.store).files;
            ReportStore.deleteFiles(NameLengthLimits.safeList(((File) files.reportsDir).listFiles()));
            ReportStore.deleteFiles(NameLengthLimits.safeList(((File) files.priorityDir).listFiles()));
            ReportStore.deleteFiles(NameLengthLimits.safeList(((File) files.nativeDir).listFiles()));
            controller.reportsHandled.setResult(null);
            return TaskResults.forValue(null);
        } else {
            if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                Log.d("FirebaseCrashlytics", "Sending cached crash reports...", null);
            }
            boolean booleanValue = send;
            DataCollection collection = controller.dataCollection;
            if (!booleanValue) {
                collection.getClass();
                throw new IllegalStateException("An invalid data collection token was used.");
            }
            ((TaskSource) collection.tokenSource).setResult(null);
            return ((TaskImpl) this.target).thenOnSuccess(controller.workers.common, new ReportSender(this));
        }
    }

    /**
     * Forwards rendered-frame events to callback through a relay, delivered on the given handler.
     */
    @Override
    public void setFrameListener(FrameRenderCallback callback, Handler handler) {
        ((MediaCodec) this.target).setOnFrameRenderedListener(new FrameRenderedRelay(this, callback, 1), handler);
    }

    /**
     * On API 30 to 32 the codec is stopped before release. The finally block ensures that the
     * loudness removal on API 35+ and the release still run if stop throws.
     */
    @Override
    public void release() {
        LoudnessHelper loudness = (LoudnessHelper) this.holder;
        MediaCodec mediaCodec = (MediaCodec) this.target;
        try {
            if (Build.VERSION.SDK_INT >= 30 && Build.VERSION.SDK_INT < 33) {
                mediaCodec.stop();
            }
        } finally {
            if (Build.VERSION.SDK_INT >= 35 && loudness != null) {
                loudness.removeCodec(mediaCodec);
            }
            mediaCodec.release();
        }
    }

    /**
     * Loads the drawable resource named by the encoded image's source URI and wraps it. Length and
     * quality are unused, and options is only null-checked. Any error, including an unsupported
     * URI or a missing resource, is logged and yields null instead of propagating.
     */
    @Override
    public DecodedImage decodeXml(EncodedData encodedImage, int length, Quality quality, DecodeOptions imageDecodeOptions) {
        Preconditions.checkParameterNotNull(encodedImage, "encodedImage");
        Preconditions.checkParameterNotNull(imageDecodeOptions, "options");
        try {
            String source = encodedImage.source;
            if (source == null) {
                throw new IllegalStateException("No source in encoded image");
            } else {
                int resourceId = resolveResourceId(source);
                ThreadLocal valueCache = ResourcesCache.VALUE_CACHE;
                Drawable drawable = ((Resources) this.target).getDrawable(resourceId, null);
                if (drawable != null) {
                    DrawableImage resultXml = new DrawableImage();
                    resultXml.drawable = drawable;
                    return resultXml;
                } else {
                    return null;
                }
            }
        } catch (Throwable th) {
            Logger2.error("XmlFormatDecoder", "Cannot decode xml", th);
            return null;
        }
    }

    @Override
    public void setParameters(Bundle bundle) {
        ((MediaCodec) this.target).setParameters(bundle);
    }

    /**
     * Each call creates a new future through FutureAdapter, with a resolver bound to this
     * instance.
     */
    @Override
    public PendingResult getFutureResult() {
        return FutureAdapter.getFuture(new AttachResolver(16, this));
    }

    /**
     * Kind 17 prints the owner's simple class name followed by the collected parameters. For
     * example, appendParam(3, "id") and appendParam("bar", "name") on a Foo give "Foo{id=3,
     * name=bar}". Other kinds use Object.toString.
     */
    @Override
    public String toString() {
        switch (this.kind) {
            case 17:
                StringBuilder stringBuilder = new StringBuilder(100);
                stringBuilder.append(((Object) this.holder.getClass().getSimpleName()));
                stringBuilder.append('{');
                ArrayList parts = (ArrayList) this.target;
                int size = parts.size();
                for (int i = 0; i < size; i++) {
                    stringBuilder.append((String) parts.get(i));
                    if (i < size - 1) {
                        stringBuilder.append(", ");
                    }
                }
                return stringBuilder.append('}').toString();
            default:
                return super.toString();
        }
    }

    /**
     * Removes the observer's wrapper, clears its active flag under the lock and schedules the
     * removal on the main thread. An unknown observer changes nothing.
     */
    @Override
    public void removeListener(StateObserver observer) {
        synchronized ((HashMap) this.holder) {
            ObserverWrapper wrapper = (ObserverWrapper) ((HashMap) this.holder).remove(observer);
            if (wrapper != null) {
                wrapper.active.set(false);
                MainExecutors.main().execute(new ObserverRemoval(this, 0, wrapper));
            }
        }
    }

    @Override
    public void setScalingMode(int mode) {
        ((MediaCodec) this.target).setVideoScalingMode(mode);
    }

    @Override
    public EncoderProfiles getCaptureEntry(int quality) {
        return findEntry(quality);
    }

    /**
     * Adds "s=value" to the kind 17 parameter list; String.valueOf turns a null obj into "null".
     */
    public void appendParam(Object obj, String s) {
        String pair = StringUtils.concatThree(s, "=", String.valueOf(obj));
        ((ArrayList) this.target).add(pair);
    }

    /**
     * Hands the callback a fresh copy of the initial padding on every dispatch, so changes the
     * callback makes to its copy do not affect the next insets pass.
     */
    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        InsetsCallback callback = (InsetsCallback) this.target;
        FallbackOptions initial = (FallbackOptions) this.holder;
        FallbackOptions copy = new FallbackOptions();
        copy.start = initial.start;
        copy.top = initial.top;
        copy.end = initial.end;
        copy.bottom = initial.bottom;
        return callback.onInsets(view, insets, copy);
    }

    @Override
    public void attachOutputSurface(Surface surface) {
        ((MediaCodec) this.target).setOutputSurface(surface);
    }

    /**
     * Stores both slots as given under the chosen kind.
     */
    public CodecAdapter(Object holder, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.holder = holder;
    }

    /**
     * Same as the previous constructor with the slot order swapped; flag is ignored.
     */
    public CodecAdapter(Object target, Object holder, boolean flag, int kind) {
        this.kind = kind;
        this.target = target;
        this.holder = holder;
    }

    /**
     * Kind 17: the owner supplies only the class name for toString, and parameters collect in a
     * new list via appendParam.
     */
    public CodecAdapter(Object owner) {
        this.kind = 17;
        this.holder = owner;
        this.target = new ArrayList<>();
    }

    /**
     * Kind 29 for decodeXml: the resources supply drawables, and the map caches resource ids per
     * URI string.
     */
    public CodecAdapter(Resources resources) {
        this.kind = 29;
        Preconditions.checkParameterNotNull(resources, "resources");
        this.target = resources;
        this.holder = new ConcurrentHashMap<>();
    }

    /**
     * Kind 6 for decodeUtf8. A fresh decoder reports malformed or truncated input by throwing,
     * which the trimming loop depends on. decode(ByteBuffer) resets the decoder on each call, so
     * the carry between chunks lives in `holder`.
     */
    public CodecAdapter(Charset charset) {
        this.kind = 6;
        CharsetDecoder decoder = charset.newDecoder();
        Preconditions.checkExpressionNotNull(decoder, "newDecoder(...)");
        this.target = decoder;
    }

    /**
     * Kind 9, built by readNativeLibs: `target` is the architecture name and `holder` an
     * unmodifiable view of the library names.
     */
    public CodecAdapter(String arch, ArrayList libs) {
        this.kind = 9;
        this.target = arch;
        this.holder = Collections.unmodifiableList(libs);
    }

    /**
     * Kind 22 starts the empty session set used by enqueue and notifyFailure. Every other kind
     * creates the pair used by the observer methods, whose `holder` map also serves as their lock.
     */
    public CodecAdapter(int kind) {
        this.kind = kind;
        switch (kind) {
            case 22:
                this.target = new HashSet<>();
                return;
            default:
                this.target = new androidx.lifecycle.b0_2();
                this.holder = new HashMap<>();
                return;
        }
    }

    /**
     * Kind 23: a provider with optional overrides. Without the quirk, `holder` stays null and each
     * lookup reaches the provider. With the quirk, one device, matched by brand and model, gets a
     * synthesized quality 4 entry for camera "1" when the provider lacks one. Any other device
     * gets an empty override map.
     */
    public CodecAdapter(QuirkList quirks, CameraDetails cameraInfo, ProfilesProvider provider) {
        this.kind = 23;
        this.target = provider;
        ArrayList found = quirks.getAll(ExtraSupportedQualityQuirk.class);
        if (!found.isEmpty()) {
            boolean single = found.size() == 1;
            VideoEncoderInfo encoderInfo = null;
            Map extraProfiles = null;
            ArgumentChecks.check(null, single);
            ((ExtraSupportedQualityQuirk) found.get(0)).getClass();
            if ("motorola".equalsIgnoreCase(Build.BRAND) && "moto c".equalsIgnoreCase(Build.MODEL)) {
                if ("1".equals(cameraInfo.cameraId()) && !provider.hasCaptureEntry(4)) {
                    EncoderProfiles profiles = provider.getCaptureEntry(1);
                    VideoProfile profile;
                    if (profiles != null && !profiles.videoProfiles().isEmpty()) {
                        // The synthesized entry is based on the first video profile of quality 1.
                        // Without such a profile, no override is made and `holder` stays null.
                        profile = (VideoProfile) profiles.videoProfiles().get(0);
                    } else {
                        profile = null;
                    }
                    if (profile != null) {
                        MimeInfo mimeInfo = ProfileMath.mimeInfoFor(profile);
                        try {
                            encoderInfo = EncoderInfoFactory.create(EncoderSpecs.mimeOf(mimeInfo), null);
                        } catch (InvalidConfigException e) {
                            CameraLog.warn("VideoEncoderInfoImpl", "Unable to find a VideoEncoderInfoImpl", e);
                        }
                        // Falls back to DefaultRanges.BITRATE when no encoder info could be
                        // created for the profile's media type.
                        Range bitrateRange = encoderInfo != null ? encoderInfo.supportedBitrates() : DefaultRanges.BITRATE;
                        Size targetSize = Resolutions.HD_SIZE;
                        int bitrate = profile.bitrate;
                        int bitDepth = profile.bitDepth;
                        int frameRate = profile.frameRate;
                        // The bitrate is rescaled from the profile's size to HD_SIZE, with bit
                        // depth and frame rate unchanged and bitrateRange passed along. The new
                        // profile copies every other field and takes the HD width and height.
                        int scaledBitrate = ProfileMath.scaleBitrate(bitrate, bitDepth, bitDepth, frameRate, frameRate, targetSize.getWidth(), profile.width, targetSize.getHeight(), profile.height, bitrateRange);
                        int codec = profile.codec;
                        String mediaType = profile.mediaType;
                        int scaledFrameRate = profile.frameRate;
                        int width = targetSize.getWidth();
                        int height = targetSize.getHeight();
                        int profileId = profile.profileId;
                        int scaledBitDepth = profile.bitDepth;
                        int chromaSubsampling = profile.chromaSubsampling;
                        int hdrFormat = profile.hdrFormat;
                        VideoProfile scaled = new VideoProfile(codec, mediaType, scaledBitrate, scaledFrameRate, width, height, profileId, scaledBitDepth, chromaSubsampling, hdrFormat);
                        ImmutableProfiles extra = ImmutableProfiles.create(profiles.durationSeconds(), profiles.fileFormat(), profiles.audioProfiles(), Collections.singletonList(scaled));
                        HashMap extraMap = new HashMap<>();
                        extraProfiles = extraMap;
                        extraMap.put(4, extra);
                        Size profileSize = new Size(profile.width, profile.height);
                        int targetWidth = targetSize.getWidth();
                        int targetArea = targetSize.getHeight() * targetWidth;
                        int profileWidth = profileSize.getWidth();
                        // The same entry also overrides quality 1 when HD_SIZE has a larger area
                        // than the source profile. A 640x480 profile has area 307200, so any
                        // larger target area replaces quality 1 too.
                        if (targetArea > profileSize.getHeight() * profileWidth) {
                            extraMap.put(1, extra);
                        }
                    }
                }
            } else {
                extraProfiles = Collections.EMPTY_MAP;
            }
            // Null here means the device matched but no entry was synthesized, which leaves
            // `holder` null. A non-null map is copied into a mutable HashMap.
            if (extraProfiles != null) {
                this.holder = new HashMap<>(extraProfiles);
            }
        }
    }

    /**
     * Kind 14 keeps the application context, or null when given null.
     */
    public CodecAdapter(Context context) {
        this.kind = 14;
        this.target = context == null ? null : context.getApplicationContext();
    }

    /**
     * Kind 16 for seekToTime and resetBuffer: the adjuster converts SCR values, and the reader is
     * reused as the peek buffer.
     */
    public CodecAdapter(ClockAdjuster adjuster) {
        this.kind = 16;
        this.target = adjuster;
        this.holder = new ByteReader();
    }

    /**
     * Kind 27 wraps the codec. On API 35+ with a helper, the codec is added to the loudness
     * controller, and it is recorded in the helper's set when there is no controller or the add
     * succeeded. checkState fails if the codec was already recorded; release removes it again.
     */
    public CodecAdapter(MediaCodec codec, LoudnessHelper loudness) {
        this.kind = 27;
        this.target = codec;
        this.holder = loudness;
        if (Build.VERSION.SDK_INT >= 35 && loudness != null) {
            LoudnessCodecController controller = (LoudnessCodecController) loudness.controller;
            if (controller == null || controller.addMediaCodec(codec)) {
                Checks.checkState(((HashSet) loudness.codecs).add(codec));
            }
        }
    }

    /**
     * Kind 12 pairs each set flag with its stamp, in the order flagAt returns them. A flag with no
     * stamp fails with NullPointerException at getClass().
     */
    public CodecAdapter(FlagBits flagBits, SparseArray stamps) {
        this.kind = 12;
        this.target = flagBits;
        SparseBooleanArray bits;
        SparseArray byFlag = new SparseArray<>((bits = flagBits.flags).size());
        for (int i = 0; i < bits.size(); i++) {
            int flag = flagBits.flagAt(i);
            EventStamp stamp = (EventStamp) stamps.get(flag);
            stamp.getClass();
            byFlag.append(flag, stamp);
        }
        this.holder = byFlag;
    }

    /**
     * Kind 13 gradient stops: `target` holds the colors and `holder` their positions at matching
     * indexes. A positions list shorter than colors throws IndexOutOfBoundsException, and a null
     * element throws on unboxing.
     */
    public CodecAdapter(ArrayList colors, ArrayList positions) {
        this.kind = 13;
        int size = colors.size();
        this.target = new int[size];
        this.holder = new float[size];
        for (int i = 0; i < size; i++) {
            ((int[]) this.target)[i] = (Integer) colors.get(i);
            ((float[]) this.holder)[i] = (Float) positions.get(i);
        }
    }

    /**
     * Two stops at positions 0 and 1.
     */
    public CodecAdapter(int startColor, int endColor) {
        this.kind = 13;
        this.target = new int[]{startColor, endColor};
        this.holder = new float[]{0.0F, 1.0F};
    }

    /**
     * Three stops evenly spaced at 0, 0.5 and 1.
     */
    public CodecAdapter(int startColor, int centerColor, int endColor) {
        this.kind = 13;
        this.target = new int[]{startColor, centerColor, endColor};
        this.holder = new float[]{0.0F, 0.5F, 1.0F};
    }

    /**
     * Kind 5 keeps only the glyph index; `target` stays null.
     */
    public CodecAdapter(GlyphIndex glyphIndex) {
        this.kind = 5;
        this.holder = glyphIndex;
    }

    /**
     * Always sets kind 3, whatever `kind` is passed. The tracker and tags are what
     * onCaptureCompleted and onCaptureFailed read.
     */
    public CodecAdapter(RequestTracker tracker, int kind, RequestTags tags) {
        this.kind = 3;
        this.target = tracker;
        this.holder = tags;
    }
}
