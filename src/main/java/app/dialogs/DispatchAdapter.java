package app.dialogs;

import app.camera.CaptureResults;
import app.capture.CaptureConfig;
import app.capture.MessageDirection;
import app.capture.PostCaptureTask;
import app.capture.SessionController;
import app.capture.SignOutCallback;
import app.checks.Preconditions;
import app.cmcd.CmcdOptions;
import app.collections.DrawerToggle;
import app.collections.StorageKeys;
import app.collections.ViewTagResolver;
import app.content.ExpertContext;
import app.datasource.DataProvider;
import app.datasource.DataProviderFactory;
import app.datasource.DefaultDataProvider;
import app.dialogbuilders.DialogBuilderFactory;
import app.dispatch.HashUtils;
import app.dispatch.MultiCallback;
import app.dispatch3.MultiTask;
import app.encoding.SampleEncoder;
import app.eventstore.EventDatabase;
import app.eventstore.MetricsStore;
import app.eventstore.PendingEventStore;
import app.functions.IndexedFactory;
import app.futures.CompleterResolver;
import app.graphics.Insets;
import app.inputcontent.ContentInfoSource;
import app.insets.InsetsCallback;
import app.insets.InsetsDispatcher;
import app.instances.Cancelable;
import app.instances.InstanceAllocator;
import app.jobs.WorkScheduler;
import app.logging.LogHelper;
import app.media.AssistanceHudFragment;
import app.media.StorageHelper;
import app.mediasource.TrackingConfigFactory;
import app.messages.PriorityMessage;
import app.metrics.DropReason;
import app.metrics.MetricsSnapshot;
import app.playback.PlaybackConfig;
import app.records.RecordSupport;
import app.reflect.ReflectionUtils;
import app.requests.RequestConfigProvider;
import app.rtc.ConnectionConfig;
import app.rtc.RtcListener;
import app.scheduling.PendingWorkScheduler;
import app.security.AssistanceDelegate;
import app.security.AuthManager;
import app.security.KeySystem;
import app.security.KeySystemProvider;
import app.security.SessionHandler;
import app.subtitles.EncodedSample;
import app.subtitles.SampleCollector;
import app.subtitles.TimedValue;
import app.surface.SettableSurface;
import app.surface.SurfaceProvider;
import app.sync.CriticalBlock;
import app.tracking.TrackingConfig;
import app.tracks.EntryListFactory;
import app.tracks.ScoredEntry;
import app.tracks.TrackPreferences;
import app.upload.MetricsUploader;
import app.util.Checks;
import app.util.ValueConsumer;
import app.views.ExpertChannelOwner;

import android.content.ClipData;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.c2_2;

import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;
import com.google.firebase.messaging.v_2;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Observers;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

/**
 * Implements many small callback interfaces at once; {@code kind} selects the behaviour
 * and {@code target} holds the object that behaviour works on.
 */
public final class DispatchAdapter implements Blocks.BlockWithOptionalObject, TrackingConfigFactory, AssistanceDelegate, DataProviderFactory, KeySystemProvider, OnApplyWindowInsetsListener, CompleterResolver, Executor.ExecutorBlock, CriticalBlock, EntryListFactory, Cancelable, ValueConsumer, Observers.NotificationBlock {
    public final int kind;
    public final Object target;

    public DispatchAdapter(final int n, final Object o) {
        this.kind = n;
        this.target = o;
    }

    @Override
    public void apply(Object r) {
        // Kinds 0 and 11 have their own branches. Every other kind expects target to be an
        // Operation and r to be its observer.
        switch (this.kind) {
            case 0: {
                final DialogBuilderFactory dialogBuilderFactory = (DialogBuilderFactory) this.target;
                final AsynchronousBlockOperation asynchronousBlockOperation = (AsynchronousBlockOperation) r;
                DialogManager.runDialogOperation(dialogBuilderFactory.build(), asynchronousBlockOperation);
                return;
            }
            case 11: {
                final ConnectionConfig connectionConfig = (ConnectionConfig) this.target;
                ((WebRtcActivity) (RtcListener) r).applyConnectionConfig(connectionConfig);
                return;
            }
            default: {
                final Operation operation = (Operation) this.target;
                ((Operation.Observer) r).onOperationUpdate(operation);
                return;
            }
        }
    }

    @Override
    public void accept(Object o) {
        // Kind 21 encodes and collects subtitle samples. Every other kind adds the value to a
        // StorageKeys target.
        switch (this.kind) {
            case 21: {
                final SampleCollector sampleCollector = (SampleCollector) this.target;
                final TimedValue timedValue = (TimedValue) o;
                final EncodedSample encodedSample = new EncodedSample(timedValue.startTime, SampleEncoder.encode(timedValue.items, timedValue.duration));
                // Every sample is kept in samples. It is written only if the seek time is unset or
                // the sample ends at or after it. With seekTime 5000, a sample ending at 5000 is
                // written and one ending at 4999 is not.
                sampleCollector.samples.add(encodedSample);
                final long j = sampleCollector.seekTime;
                // -9223372036854775807L marks an unset seek time
                if (j == -9223372036854775807L || timedValue.endTime >= j) {
                    sampleCollector.write(encodedSample);
                }
                return;
            }
            default: {
                ((StorageKeys) this.target).add((TimedValue) o);
                return;
            }
        }
    }

    @Override
    public Object call() {
        // Kinds 12 to 14 work on the event database. Any other kind expects a PendingWorkScheduler
        // and reschedules every pending message the store returns.
        switch (this.kind) {
            case 12: {
                final EventDatabase eventDatabase = (EventDatabase) (MetricsStore) this.target;
                final int defaultValue = MetricsSnapshot.defaultValue;
                final v_2 metricsBuilder = new v_2();
                metricsBuilder.b = null;
                metricsBuilder.c = new ArrayList<>();
                metricsBuilder.d = null;
                metricsBuilder.a = "";
                final HashMap hashMap = new HashMap<>();
                final SQLiteDatabase database = eventDatabase.getDatabase();
                database.beginTransaction();
                MetricsSnapshot metricsSnapshot;
                try {
                    // Reading the drop counts inside a transaction means they come from one
                    // consistent view of log_event_dropped.
                    metricsSnapshot = (MetricsSnapshot) EventDatabase.withCursor(database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", new String[0]), new com.google.firebase.messaging.o_2(21, eventDatabase, hashMap, metricsBuilder));
                    database.setTransactionSuccessful();
                } finally {
                    // endTransaction in finally commits only if setTransactionSuccessful was
                    // reached; if the query throws, the transaction rolls back.
                    database.endTransaction();
                }
                return metricsSnapshot;
            }
            case 13: {
                final EventDatabase eventDatabase = (EventDatabase) (PendingEventStore) this.target;
                // Events older than maxEventAge fall before the cutoff. For example, now 1_000_000
                // and maxEventAge 600_000 give a cutoff of 400_000, so rows with timestamp_ms
                // below 400_000 are dropped.
                final long cutoff = eventDatabase.clock.getTime() - eventDatabase.settings.maxEventAge;
                final SQLiteDatabase database = eventDatabase.getDatabase();
                database.beginTransaction();
                int delete;
                try {
                    final String[] array = { String.valueOf(cutoff) };
                    // Drops must be counted before the delete, because afterwards no old rows are
                    // left to count. The count and the delete share one cutoff argument and one
                    // transaction, so the recorded counts match the rows removed.
                    final Cursor rawQuery = database.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name", array);
                    try {
                        while (rawQuery.moveToNext()) {
                            eventDatabase.recordDrop(rawQuery.getInt(0), DropReason.MESSAGE_TOO_OLD, rawQuery.getString(1));
                        }
                    } finally {
                        rawQuery.close();
                    }
                    delete = database.delete("events", "timestamp_ms < ?", array);
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                // This is the number of rows deleted, and it is 0 when no event is older than the
                // cutoff.
                return delete;
            }
            case 14: {
                final EventDatabase eventDatabase = (EventDatabase) (MetricsStore) ((MetricsUploader) this.target).metricsStore;
                final SQLiteDatabase database = eventDatabase.getDatabase();
                database.beginTransaction();
                try {
                    // Clearing the drop counts and stamping the upload time run in one
                    // transaction, so either both apply or neither does.
                    database.compileStatement("DELETE FROM log_event_dropped").execute();
                    database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + eventDatabase.clock.getTime()).execute();
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                return null;
            }
            default: {
                final PendingWorkScheduler pendingWorkScheduler = (PendingWorkScheduler) this.target;
                for (final PriorityMessage priorityMessage : (Iterable<PriorityMessage>) ((EventDatabase) (PendingEventStore) pendingWorkScheduler.eventStore).query(new IndexedFactory(22))) {
                    ((WorkScheduler) pendingWorkScheduler.scheduler).schedule(priorityMessage, 1, false);
                }
                return null;
            }
        }
    }

    @Override
    public TrackingConfig intercept(final AssistanceHudFragment assistanceHudFragment) {
        // Only kind 2 builds a new config. Other kinds forward to the TrackingConfigFactory held
        // in target.
        switch (this.kind) {
            default: {
                return ((TrackingConfigFactory) this.target).intercept(assistanceHudFragment);
            }
            case 2: {
                final PlaybackConfig playbackConfig = (PlaybackConfig) this.target;
                // Each call gets a new random session id. Its 36-character UUID string always
                // passes the 64-character check below.
                final String sessionId = UUID.randomUUID().toString();
                final String mediaId = assistanceHudFragment.mediaId;
                final RequestConfigProvider requestConfigProvider = new RequestConfigProvider(playbackConfig);
                final int e = ((CmcdOptions) playbackConfig.options).mode;
                // Mode 0 yields 0 and mode 1 yields 1. Any other mode logs a warning and also
                // yields 0. For example, mode 2 ends up as 0.
                int n = 0;
                if (e != 0) {
                    if (e != 1) {
                        LogHelper.warn("CMCDConfig", "Unsupported mode: " + e + ", fallback on MODE_REQUEST_HEADER");
                    } else {
                        n = 1;
                    }
                }
                final TrackingConfig trackingConfig = new TrackingConfig();
                Checks.checkArgument(sessionId == null || sessionId.length() <= 64);
                // A null mediaId is allowed, but one longer than 64 characters fails the argument
                // check.
                Checks.checkArgument(mediaId == null || mediaId.length() <= 64);
                trackingConfig.sessionId = sessionId;
                trackingConfig.contentId = mediaId;
                trackingConfig.requestConfig = requestConfigProvider;
                trackingConfig.mode = n;
                return trackingConfig;
            }
        }
    }

    @Override
    public SessionHandler resolve(final AssistanceHudFragment assistanceHudFragment) {
        // The fragment is ignored, so every call returns the same handler.
        return (SessionHandler) this.target;
    }

    @Override
    public Object construct() {
        switch (this.kind) {
            default: {
                final Class clazz = (Class) this.target;
                try {
                    return InstanceAllocator.INSTANCE.newInstance(clazz);
                } catch (Exception ex) {
                    // Any failure to allocate is rethrown unchecked, and the message names the
                    // class.
                    throw new RuntimeException("Unable to create instance of " + clazz + ". Registering an InstanceCreator or a TypeAdapter for this type, or adding a no-args constructor may fix this problem.", ex);
                }
            }
            case 18: {
                final Constructor constructor = (Constructor) this.target;
                try {
                    // A null argument array to Constructor.newInstance counts as no arguments, so
                    // this works only for no-arg constructors.
                    return constructor.newInstance(null);
                } catch (InstantiationException ex2) {
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionUtils.describe(constructor) + "' with no args", ex2);
                } catch (InvocationTargetException ex3) {
                    // The exception thrown by the constructor itself becomes the cause, rather
                    // than the reflective wrapper.
                    throw new RuntimeException("Failed to invoke constructor '" + ReflectionUtils.describe(constructor) + "' with no args", ex3.getCause());
                } catch (IllegalAccessException ex4) {
                    final RecordSupport recordSupport = ReflectionUtils.recordSupport;
                    throw new RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.13.2). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.", ex4);
                }
            }
        }
    }

    public boolean commitContent(final ExpertContext inputContentInfoCompat, final int flags, Bundle bundle) {
        final ExpertChannelOwner view = (ExpertChannelOwner) this.target;
        final int sdk_INT = Build.VERSION.SDK_INT;
        // The permission request happens only on API 25 and above, and only when flag bit 0x1 is
        // set. If it fails, nothing is delivered and false is returned.
        if (sdk_INT >= 25 && (flags & 0x1) != 0x0) {
            try {
                ((ContentInfoSource) inputContentInfoCompat.source).requestPermission();
            }
            catch (Exception ex) {
                Log.w("InputConnectionCompat", "Can't insert content from IME; requestPermission() failed", ex);
                return false;
            }
            final Parcelable parcelable = (Parcelable) ((ContentInfoSource) inputContentInfoCompat.source).getPlatformInfo();
            // A caller's bundle is copied rather than changed, so the added extra never shows up
            // in the caller's object.
            if (bundle == null) {
                bundle = new Bundle();
            }
            else {
                bundle = new Bundle(bundle);
            }
            bundle.putParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", parcelable);
        }
        final ContentInfoSource source = (ContentInfoSource) inputContentInfoCompat.source;
        final ClipData data = new ClipData(source.getDescription(), new ClipData.Item(source.getContentUri()));
        // source 2: the content comes from an input method
        final androidx.core.view.d_2 builder;
        if (sdk_INT >= 31) {
            builder = new MultiCallback(data, 2);
        }
        else {
            final androidx.core.view.e_2 compatBuilder = new androidx.core.view.e_2();
            builder = compatBuilder;
            compatBuilder.b = data;
            compatBuilder.c = 2;
        }
        builder.h(source.getLinkUri());
        builder.setExtras(bundle);
        // performReceiveContent returns whatever part of the content was not handled. The result
        // is true only when nothing is left over.
        return ViewCompat.performReceiveContent(view, builder.build()) == null;
    }

    @Override
    public DrawerToggle buildEntries(final int n, final StorageHelper storageHelper, final int[] array) {
        final TrackPreferences trackPreferences = (TrackPreferences) this.target;
        final StorageKeys storageKeys = ViewTagResolver.builder();
        // array needs at least storageHelper.length entries. The entry at index i gets score
        // array[i].
        for (int i = 0; i < storageHelper.length; ++i) {
            storageKeys.add(new ScoredEntry(n, storageHelper, i, trackPreferences, array[i]));
        }
        return storageKeys.build();
    }

    @Override
    public KeySystem forUuid(final UUID uuid) {
        final AuthManager authManager = (AuthManager) this.target;
        // A null uuid throws here. Every non-null uuid maps to the same AuthManager.
        Preconditions.checkNotNullParameter(uuid, "it");
        return authManager;
    }

    @Override
    public DataProvider getProvider() {
        return (DefaultDataProvider) this.target;
    }

    @Override
    public Object attachCompleter(final CallbackToFutureAdapter.Completer completer) {
        switch (this.kind) {
            // The returned strings are debug labels for the future. Results arrive only through
            // the completer.
            case 28: {
                ((PostCaptureTask) this.target).owner.listener.notifyComplete();
                // The future completes with null right after the listener is notified.
                completer.set(null);
                return "invokePostCaptureFuture";
            }
            case 27: {
                final SignOutCallback signOutCallback = (SignOutCallback) this.target;
                signOutCallback.camera.exposure.setCompleter(completer);
                // started is set only after the completer has been handed to the exposure step.
                signOutCallback.state.started = true;
                return "AePreCapture";
            }
            case 25: {
                final SessionController sessionController = (SessionController) this.target;
                // The completer goes to a task on the controller's executor, so the future
                // completes on that executor.
                sessionController.executor.execute(new MultiTask(sessionController, 3, completer));
                return "updateSessionConfigAsync";
            }
            case 10: {
                ((SurfaceProvider) this.target).closeCompleter = completer;
                return "SurfaceOutputImpl close future complete";
            }
            case 9: {
                final SettableSurface settableSurface = (SettableSurface) this.target;
                settableSurface.completer = completer;
                // The hash code in the label tells apart the futures of different surfaces.
                return "SettableFuture hashCode: " + settableSurface.hashCode();
            }
            default: {
                ((CaptureResults) this.target).submit(new MessageDirection(0, completer));
                return "submitStillCapture";
            }
        }
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(final View view, final WindowInsetsCompat windowInsets) {
        final InsetsDispatcher insetsDispatcher = (InsetsDispatcher) this.target;
        final ArrayList callbacks = insetsDispatcher.callbacks;
        final c2_2 impl = windowInsets.a;
        final Insets visibleInsets = Insets.max(impl.f(519), impl.f(64));
        final Insets allInsets = Insets.max(impl.g(519), impl.g(64));
        // Callbacks are reached only when either inset value differs from the stored one. Both
        // stored values are updated first, so a repeat of the same insets does nothing.
        if (!visibleInsets.equals(insetsDispatcher.insets) || !allInsets.equals(insetsDispatcher.stableInsets)) {
            insetsDispatcher.insets = visibleInsets;
            insetsDispatcher.stableInsets = allInsets;
            for (int i = callbacks.size() - 1; i >= 0; --i) {
                final ArrayList listeners = ((InsetsCallback) callbacks.get(i)).listeners;
                for (int j = listeners.size() - 1; j >= 0; --j) {
                    throw HashUtils.errorAt(j, listeners);
                }
            }
        }
        // The insets are passed on unchanged and are not consumed.
        return windowInsets;
    }

    /**
     * Kind 29 has no case of its own in attachCompleter, so that method takes its default branch
     * and submits a still capture.
     */
    public DispatchAdapter(final CaptureConfig captureConfig, final CaptureResults target) {
        this.kind = 29;
        this.target = target;
    }
}
