package app.callbacks;

import app.chat.ComponentFactory2;
import app.core.MultiplexAdapter;
import app.dialogs.DialogListener;
import app.dialogs.DialogManager;
import app.dispatch.MultiCallback;
import app.formatting.Timestamps;
import app.prompts.PromptContent;
import app.tasks.TaskRunnable;
import app.ui.CameraController;
import app.ui.TextMatchFilter;

import agreement.AgreementTree;
import agreement.CompanyAgreement;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.media.AudioTrack;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.o_2;
import androidx.fragment.app.q_2;
import androidx.fragment.app.w0_2;
import androidx.fragment.app.x0_2;
import androidx.lifecycle.b0_2;
import androidx.lifecycle.c0_2;
import androidx.lifecycle.z_2;

import background.TransferTask;
import backends.BackendClient;
import browser.BrowserSession;
import camera.FrameRequest;
import camera.SurfaceOutput;
import camera.SurfaceProcessor;
import capture.CaptureCallbackRelay;

import com.dorvano.client.dependencies.webrtc.CaptureFormat;
import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;
import com.dorvano.client.dependencies.webrtc.activities.ActivityActionBlock;
import com.dorvano.client.dependencies.webrtc.activities.ActivityWeakCallback;
import com.dorvano.client.dependencies.webrtc.activities.DispatchBlock;
import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.FragmentStackController;
import com.dorvano.client.layout.activities.ActivityBlock;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.fragments.common.CompanyAgreementFragment;
import com.dorvano.core.managers.ResultHandlerBlock;
import com.dorvano.core.managers.ServerHostBlock2;
import com.dorvano.network.socket.DialogCallback;
import com.dorvano.roots.BaseActivity;
import com.dorvano.roots.BaseApplication;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.modules.camera.ImageStoreManager;
import com.google.android.material.datepicker.t_2;
import com.syvonia.jfkit.data.Blocks;
import com.reactcommunity.rndatetimepicker.DatePickerModule;
import com.reactcommunity.rndatetimepicker.MaterialDatePickerModule;
import com.reactcommunity.rndatetimepicker.MaterialTimePickerModule;
import com.reactcommunity.rndatetimepicker.TimePickerModule;

import common.Closeables;
import common.DeferredRunnable;
import completion.ScheduleCallback;
import crashmeta.SessionMetadata;
import decorators.DecoratingBackend;
import events.EventContext;
import events.EventRecord;
import futures.SurfaceFuture;
import guards.WorkGuard;
import logging.DebugLog;
import media.AudioOutput;
import media.AudioTrackConfig;
import metastore.MetadataFileStore;
import preview.TexturePreview;
import scheduling.EventScheduler;
import splash.ActivityHolder;
import splash.SplashHandler;
import sqlstore.SqlWorkGuard;
import transfer.SplashImageTransfer;
import twa.TrustedWebLauncher;
import twafallback.ErrorPresenter;
import twaintents.LaunchIntentBuilder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.logging.Logger;

import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;

// Runs one of several deferred actions, selected by kind, on up to four captured values.
public final class TaskRunner implements Runnable
{
    /**
     * The meaning and type of first to fourth depend on kind. Each case casts them to the types it
     * expects, so a TaskRunner built with a mismatched kind fails with ClassCastException when it
     * runs.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * This constructor always selects kind 11 and stores the picker, callback, live data and owner
     * in that slot order. The controller argument is not stored.
     */
    public TaskRunner(final t_2 o, final MultiCallback o2, final CameraController h,
                      final androidx.lifecycle.b0_2 u, final o_2 m) {
        this.kind = 11;
        this.first = o;
        this.second = o2;
        this.third = u;
        this.fourth = m;
    }

    @Override
    public final void run() {
        // Kinds 0 to 21 have their own cases. Every other value, including negative ones, falls to
        // default.
        switch (this.kind) {
            // Default forwards a capture failure, so any kind with no case of its own reaches
            // onCaptureFailed.
            default:
                ((CameraCaptureSession.CaptureCallback)((CaptureCallbackRelay)this.first).callback).onCaptureFailed((CameraCaptureSession)this.second, (CaptureRequest)this.third, (CaptureFailure)this.fourth);
                return;
            case 21:
                ((CameraCaptureSession.CaptureCallback)((CaptureCallbackRelay)this.first).callback).onCaptureProgressed((CameraCaptureSession)this.second, (CaptureRequest)this.third, (CaptureResult)this.fourth);
                return;
            case 20:
                ((CameraCaptureSession.CaptureCallback)((CaptureCallbackRelay)this.first).callback).onCaptureCompleted((CameraCaptureSession)this.second, (CaptureRequest)this.third, (TotalCaptureResult)this.fourth);
                return;
            case 19:
                final EventScheduler scheduler = (EventScheduler)this.first;
                final EventContext eventContext = (EventContext)this.second;
                final String backendName = eventContext.backendName;
                final ScheduleCallback scheduleCallback = (ScheduleCallback)this.third;
                final EventRecord eventRecord = (EventRecord)this.fourth;
                // getClass throws NullPointerException at this point if the scheduler is null,
                // before any backend lookup.
                scheduler.getClass();
                final Logger logger = EventScheduler.LOGGER;
                try {
                    final BackendClient backend = scheduler.backendRegistry.get(backendName);
                    // An unknown backend name is not thrown. It reaches the callback as an
                    // IllegalArgumentException, and nothing is queued.
                    if (backend == null) {
                        final String string = "Transport backend '" + backendName + "' is not registered";
                        logger.warning(string);
                        scheduleCallback.onScheduled(new IllegalArgumentException(string));
                    }
                    else {
                        final EventRecord decorated = ((DecoratingBackend)backend).decorate(eventRecord);
                        final WorkGuard workGuard = scheduler.workGuard;
                        final com.google.firebase.messaging.o_2 relay = new com.google.firebase.messaging.o_2(18, scheduler, eventContext, decorated);
                        ((SqlWorkGuard)workGuard).runCritical(relay);
                        // Success is reported only after runCritical returns. Failures in decorate
                        // or runCritical go to the catch and are passed to the callback instead.
                        scheduleCallback.onScheduled(null);
                    }
                }
                catch (final Exception ex) {
                    logger.warning("Error scheduling event " + ex.getMessage());
                    scheduleCallback.onScheduled(ex);
                }
                return;
            case 18:
                ImageStoreManager.a(
                        (ImageStoreManager)this.first,
                        (String)this.second,
                        (Callback)this.third,
                        (Callback)this.fourth);
                return;
            case 17:
                ((ComponentFactory2)this.second).launch(
                        ((TrustedWebLauncher)this.first).context,
                        (LaunchIntentBuilder)this.third,
                        ((TrustedWebLauncher)this.first).providerPackage,
                        (ErrorPresenter)this.fourth);
                return;
            case 16:
                final TrustedWebLauncher launcher = (TrustedWebLauncher)this.first;
                final LaunchIntentBuilder intentBuilder = (LaunchIntentBuilder)this.second;
                final SplashHandler splashHandler = (SplashHandler)this.third;
                final ErrorPresenter errorPresenter = (ErrorPresenter)this.fourth;
                final BrowserSession session = launcher.session;
                // The session must already be set. Without it the launch stops here with
                // IllegalStateException.
                if (session == null) {
                    throw new IllegalStateException("mSession is null in launchWhenSessionEstablished");
                }
                // With no splash handler, the launcher launches directly. With one, either the
                // splash transfer runs or the fallback does.
                if (splashHandler != null) {
                    final DeferredRunnable fallback = new DeferredRunnable(4, launcher, intentBuilder, errorPresenter);
                    final ActivityHolder activityHolder = (ActivityHolder)splashHandler;
                    // A disabled holder or a missing splash image skips the transfer and runs the
                    // fallback immediately.
                    if (activityHolder.enabled && activityHolder.splashImage != null) {
                        // The splash image cannot be shared without a provider authority, so the
                        // fallback runs at once.
                        if (TextUtils.isEmpty(activityHolder.fileProviderAuthority)) {
                            Log.w("SplashScreenStrategy", "FileProvider authority not specified, can't transfer splash image.");
                            fallback.run();
                        }
                        else {
                            final Context context = activityHolder.context;
                            final Bitmap splashImage = activityHolder.splashImage;
                            final String authority = activityHolder.fileProviderAuthority;
                            final String label = activityHolder.label;
                            final SplashImageTransfer transfer = new SplashImageTransfer();
                            transfer.task = new TransferTask(2, transfer);
                            // The transfer keeps the application context rather than the caller's
                            // context.
                            transfer.context = context.getApplicationContext();
                            transfer.bitmap = splashImage;
                            transfer.authority = authority;
                            transfer.session = session;
                            transfer.label = label;
                            // The holder and the callback are both set before execute, so they are
                            // in place before the task can start work.
                            activityHolder.transfer = transfer;
                            transfer.callback = new com.google.firebase.messaging.o_2(16, activityHolder, intentBuilder, fallback);
                            ((TransferTask)transfer.task).execute(new Void[0]);
                        }
                    }
                    else {
                        fallback.run();
                    }
                }
                else {
                    launcher.launch(intentBuilder, errorPresenter);
                }
                return;
            case 15:
                DialogManager.presentDialog((BaseActivity)this.first, (DialogCallback)this.second, (PromptContent)this.third, (DialogListener)this.fourth);
                return;
            case 14:
                final SessionMetadata metadata = (SessionMetadata)this.first;
                final String s = (String)this.second;
                final Map map = (Map)this.third;
                final List list = (List)this.fourth;
                final MetadataFileStore store = (MetadataFileStore)metadata.store;
                final String str = ((AtomicMarkableReference<String>)metadata.userId).getReference();
                // The user id is written only when the markable reference currently holds a value.
                if (str != null) {
                    store.writeUserId(s, str);
                }
                // An empty map writes no keys file. An empty list skips the rollouts file
                // entirely.
                if (!map.isEmpty()) {
                    store.writeKeys(s, map, false);
                }
                if (!list.isEmpty()) {
                    final File rolloutsFile = store.files.getSessionFile(s, "rollouts-state");
                    if (list.isEmpty()) {
                        MetadataFileStore.deleteWithMessage(rolloutsFile, "Rollout state is empty for session: " + s);
                    }
                    else {
                        // The writer stays null if opening the stream fails, and the finally block
                        // receives that null.
                        BufferedWriter writer = null;
                        try {
                            final String serialized = MetadataFileStore.serializeRollouts(list);
                            final FileOutputStream outputStream = new FileOutputStream(rolloutsFile);
                            final Charset charset = MetadataFileStore.CHARSET;
                            final OutputStreamWriter streamWriter = new OutputStreamWriter(outputStream, charset);
                            writer = new BufferedWriter(streamWriter);
                            writer.write(serialized);
                            writer.flush();
                        }
                        catch (final Exception ex2) {
                            Log.w("FirebaseCrashlytics", "Error serializing rollouts state.", ex2);
                            // When serialization or writing fails, the file is deleted so it does
                            // not keep partial rollout state.
                            MetadataFileStore.deleteFile(rolloutsFile);
                        }
                        finally {
                            Closeables.closeOrLog(writer, "Failed to close rollouts state file.");
                        }
                    }
                }
                return;
            case 13:
                final TexturePreview texturePreview = (TexturePreview)this.first;
                final Surface surface = (Surface)this.second;
                final SurfaceFuture surfaceFuture = (SurfaceFuture)this.third;
                final FrameRequest frameRequest = (FrameRequest)this.fourth;
                DebugLog.debug("TextureViewImpl", "Safe to release surface.");
                final com.google.firebase.messaging.o_2 releaseCallback = texturePreview.releaseCallback;
                // The release callback is invoked at most once, then cleared so a later release
                // does not invoke it again.
                if (releaseCallback != null) {
                    releaseCallback.e();
                    texturePreview.releaseCallback = null;
                }
                surface.release();
                // Fields are cleared only if they still refer to this release's objects, so a
                // newer future or request stored in the meantime is kept.
                if (texturePreview.surfaceFuture == surfaceFuture) {
                    texturePreview.surfaceFuture = null;
                }
                if (texturePreview.frameRequest == frameRequest) {
                    texturePreview.frameRequest = null;
                }
                return;
            case 12:
                TimePickerModule.a(
                        (TimePickerModule)this.first,
                        (w0_2)this.second,
                        (ReadableMap)this.third,
                        (Promise)this.fourth);
                return;
            case 11:
                final q_2 picker = (t_2)this.first;
                final MultiCallback multiCallback = (MultiCallback)this.second;
                final z_2 liveData = (b0_2)this.third;
                final o_2 lifecycleOwner = (o_2)this.fourth;
                // If the dialog, its window or its decor view is missing, this run does nothing.
                final Dialog dialog = picker.S0();
                if (dialog == null) {
                    return;
                }
                final Window window = dialog.getWindow();
                if (window == null) {
                    return;
                }
                final View decorView = window.getDecorView();
                if (decorView == null) {
                    return;
                }
                // Looks for a view whose text is the calendar's year (Calendar.get(1) is YEAR)
                // inside the picker dialog.
                final View matchingView = CameraController.findMatchingView(decorView, new TextMatchFilter(String.valueOf(((Calendar)multiCallback.target).get(1)), 0));
                // Observers are removed only when the year view cannot be found. When it is found,
                // it is clicked and the observers stay registered.
                if (matchingView == null) {
                    z_2.a("removeObservers");
                    final Iterator iterator = liveData.b_3.iterator();
                    while (iterator.hasNext()) {
                        final Map.Entry entry = (Map.Entry)iterator.next();
                        if (((androidx.lifecycle.y_2)entry.getValue()).c(lifecycleOwner)) {
                            liveData.i((c0_2)entry.getKey());
                        }
                    }
                    return;
                }
                matchingView.performClick();
                return;
            case 10:
                MaterialTimePickerModule.a(
                        (ReadableMap)this.first,
                        (Promise)this.second,
                        (x0_2)this.third,
                        (MaterialTimePickerModule)this.fourth);
                return;
            case 9:
                MaterialDatePickerModule.a(
                        (ReadableMap)this.first,
                        (Promise)this.second,
                        (x0_2)this.third,
                        (MaterialDatePickerModule)this.fourth);
                return;
            case 8:
                DatePickerModule.a(
                        (DatePickerModule)this.first,
                        (w0_2)this.second,
                        (ReadableMap)this.third,
                        (Promise)this.fourth);
                return;
            case 7:
                ((SurfaceProcessor)this.first).process((SurfaceOutput)this.second, (Executor)this.third, (CameraController)this.fourth);
                return;
            case 6:
                final AudioTrack audioTrack = (AudioTrack)this.first;
                final MultiplexAdapter multiplexAdapter = (MultiplexAdapter)this.second;
                final Handler handler = (Handler)this.third;
                final AudioTrackConfig trackConfig = (AudioTrackConfig)this.fourth;
                // The try/finally ensures that the notification and the count update happen even
                // if flush or release throws.
                try {
                    audioTrack.flush();
                    audioTrack.release();
                }
                finally {
                    // The adapter is notified only when it exists and the handler's thread is
                    // still alive.
                    if (multiplexAdapter != null && handler.getLooper().getThread().isAlive()) {
                        handler.post(
                                new TaskRunnable(multiplexAdapter, 10, trackConfig));
                    }
                    // The count is changed under the lock. The release that brings it to zero
                    // shuts down the shared executor and clears the field.
                    synchronized (AudioOutput.releaseLock) {
                        --AudioOutput.pendingReleaseCount;
                        if (AudioOutput.pendingReleaseCount == 0) {
                            AudioOutput.releaseExecutor.shutdown();
                            AudioOutput.releaseExecutor = null;
                        }
                    }
                }
                return;
            case 5:
                final ExpertActivity expertActivity = (ExpertActivity)this.first;
                final AgreementTree companyAgreement = (CompanyAgreement)this.second;
                final ServerHostBlock2 serverHostBlock = (ServerHostBlock2)this.third;
                final ResultHandlerBlock resultHandler = (ResultHandlerBlock)this.fourth;
                final int unset_STATE = ExpertActivity.UNSET_STATE;
                final CompanyAgreementFragment agreementFragment = (CompanyAgreementFragment)expertActivity.getTabsHolder().agreementFragment.get();
                agreementFragment.updateAgreeLabel();
                agreementFragment.updateDisagreeLabel();
                agreementFragment.setSearchQuery(expertActivity.getString(R.string.privacy_title));
                agreementFragment.acceptBlock = serverHostBlock;
                agreementFragment.resultHandler = resultHandler;
                // The fragment is fully configured before it is shown. If it is already on top,
                // only its contents change.
                agreementFragment.setItems(companyAgreement.entries, companyAgreement);
                final FragmentStackController backStack = expertActivity.backStack;
                // If the fragment is absent, it is pushed. If it is present below the top, the
                // stack is popped back to it.
                if (!backStack.containsFragment(agreementFragment)) {
                    backStack.push(agreementFragment);
                    return;
                }
                if (backStack.getTop() != agreementFragment) {
                    backStack.popUntil(agreementFragment, false);
                }
                return;
            case 4:
                final CustomerActivity customerActivity = (CustomerActivity)this.first;
                final AgreementTree companyAgreement2 = (CompanyAgreement)this.second;
                final ServerHostBlock2 serverHostBlock2 = (ServerHostBlock2)this.third;
                final ResultHandlerBlock resultHandler2 = (ResultHandlerBlock)this.fourth;
                final int unset_CODE = CustomerActivity.UNSET_CODE;
                // Unlike the expert flow, acceptance goes through an ActivityBlock that wraps this
                // activity together with the host block, rather than through the host block
                // itself.
                final ActivityBlock activityBlock = new ActivityBlock(7, customerActivity, serverHostBlock2, resultHandler2);
                final CompanyAgreementFragment agreementFragment2 = (CompanyAgreementFragment)customerActivity.getFragments().agreementFragment.get();
                agreementFragment2.updateAgreeLabel();
                agreementFragment2.updateDisagreeLabel();
                agreementFragment2.setSearchQuery(customerActivity.getString(R.string.privacy_title));
                agreementFragment2.acceptBlock = activityBlock;
                agreementFragment2.resultHandler = resultHandler2;
                agreementFragment2.setItems(companyAgreement2.entries, companyAgreement2);
                final FragmentStackController backStack2 = customerActivity.backStack;
                if (!backStack2.containsFragment(agreementFragment2)) {
                    backStack2.push(agreementFragment2);
                    return;
                }
                if (backStack2.getTop() != agreementFragment2) {
                    backStack2.popUntil(agreementFragment2, false);
                }
                return;
            case 3:
                final WebRtcActivity webRtcActivity = (WebRtcActivity)this.first;
                final BoardView boardView = (BoardView)this.second;
                final ActivityActionBlock activityActionBlock = (ActivityActionBlock)this.third;
                final Bitmap bitmap = (Bitmap)this.fourth;
                boardView.setDrawingCacheEnabled(true);
                boardView.buildDrawingCache();
                final Bitmap drawingCache = boardView.getDrawingCache();
                // Without a drawing cache, nothing is saved. The cache is switched off and the
                // preview is closed before returning.
                if (drawingCache == null) {
                    AppLog.errorTagged(webRtcActivity, "Failed to save photo sharing preview: missing drawings.");
                    boardView.setDrawingCacheEnabled(false);
                    webRtcActivity.closePhotoSharingPreview(activityActionBlock);
                    return;
                }
                final int width = bitmap.getWidth();
                final int height = bitmap.getHeight();
                final Rect rect = new Rect();
                // The source rectangle excludes the board padding. For example, a 1080x1920 cache
                // with 20 px padding on every side gives (20, 20, 1060, 1900).
                rect.bottom = drawingCache.getHeight() - boardView.getPaddingBottom();
                rect.left = boardView.getPaddingLeft();
                rect.right = drawingCache.getWidth() - boardView.getPaddingRight();
                rect.top = boardView.getPaddingTop();
                // Both layers are stretched onto the full photo size. The photo is drawn first, so
                // the drawings sit on top.
                final Rect rect2 = new Rect(0, 0, width, height);
                final Bitmap.Config config = bitmap.getConfig();
                // createBitmap needs a config. A bitmap whose config is not exposed fails here
                // with NullPointerException.
                Objects.requireNonNull(config);
                final Bitmap bitmap2 = Bitmap.createBitmap(width, height, config);
                final Canvas canvas = new Canvas(bitmap2);
                canvas.drawBitmap(bitmap, null, rect2, null);
                canvas.drawBitmap(drawingCache, rect, rect2, null);
                boardView.setDrawingCacheEnabled(false);
                webRtcActivity.closePhotoSharingPreview(activityActionBlock);
                // The source photo is recycled once it has been merged. Only bitmap2 is used after
                // this point.
                bitmap.recycle();
                // The title is the app name followed by the current timestamp, and the same string
                // is used as the description.
                final String title = webRtcActivity.getString(R.string.app_name).concat(Timestamps.now());
                // The toast (length 1, LENGTH_LONG) appears only when the insert returns a URI. A
                // failed insert is silent.
                if (MediaStore.Images.Media.insertImage(webRtcActivity.getContentResolver(), bitmap2, title, title) != null) {
                    Toast.makeText(webRtcActivity, R.string.client_assistance_shared_photo_saved, 1).show();
                }
                // The completion holds the activity only weakly, so the pending dispatch does not
                // keep it alive.
                final WeakReference reference = new WeakReference<>(webRtcActivity);
                final ActivityWeakCallback weakCallback = new ActivityWeakCallback(reference, 5);
                final Blocks.Completion completion = new Blocks.Completion<>((Blocks.CompletionBlock)weakCallback);
                webRtcActivity.dispatch(new DispatchBlock(1, bitmap2), completion);
                return;
            case 2:
                final PeerConnectionClient peerConnectionClient = (PeerConnectionClient)this.first;
                final CaptureFormat target = (CaptureFormat)this.second;
                final LogTagSupplier tag = (LogTagSupplier)this.third;
                final String fieldTrials = (String)this.fourth;
                // The capture format is applied before the factory is initialized.
                peerConnectionClient.applyCaptureFormat(target);
                AppLog.debugTagged(tag, "Initialize WebRTC. Field trials: " + fieldTrials);
                // Initialization uses the application context and the given field trials, with the
                // internal tracer enabled.
                PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(BaseApplication.getAppContext()).setFieldTrials(fieldTrials).setEnableInternalTracer(true).createInitializationOptions());
                return;
            case 1:
                PeerConnectionClient.setRemoteDescription((PeerConnectionClient)this.first, (SessionDescription.Type)this.second, (Blocks.SimpleCompletion)this.third, (SessionDescription)this.fourth);
                return;
            case 0:
                LogcatMonitor.runCopier((LogFiles)this.first, (Process)this.second, (AtomicBoolean)this.third, (AtomicBoolean)this.fourth);
        }
    }

    /**
     * The kind comes last. The four values must be passed in the slot order that the case for that
     * kind reads them.
     */
    public TaskRunner(final Object first, final Object second, final Object third, final Object fourth, final int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
