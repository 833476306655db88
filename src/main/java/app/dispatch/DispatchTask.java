package app.dispatch;

import android.content.Context;
import android.content.Intent;
import android.view.Surface;

import androidx.camera.video.internal.audio.AudioSourceAccessException;

import app.callback2.ChatSession;
import app.callback2.PeriodHolder;
import app.callback2.PlaybackSnapshot;
import app.callback2.TimelineWindows;
import app.callbacks.AppLog;
import app.chat.IndicatorFragment;
import app.ui.callbacks.ActionBlock;

import com.dorvano.assistance.CaseBlock;
import com.dorvano.assistance.speech.SpeechRecorder;
import com.dorvano.client.dependencies.webrtc.CaptureFormat;
import com.dorvano.client.dependencies.webrtc.PeerConnectionClient;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.fragments.customer.CustomerCompanySelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerObserver;
import com.dorvano.client.layout.fragments.customer.CustomerQueueSelectionFragment;
import com.dorvano.client.layout.fragments.customer.CustomerWebHomeFragment;
import com.dorvano.client.layout.fragments.customer.LazyObserver;
import com.dorvano.client.layout.fragments.customer.ObserverBlock;
import com.dorvano.core.managers.ServerConnectionManager;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.messaging.FirebaseMessaging;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.utilities.BaseObserver;
import com.syvonia.jfkit.utilities.Lazy;
import com.syvonia.jfkit.utilities.Observers;
import com.imagepicker.b;

import app.audio.AudioSourceController;
import app.audio.CloseGuard;
import app.audio.CloseTask;

import app.checks.Preconditions;

import app.drawing.DrawingCommand;

import app.requests.ActionRequest;
import app.requests.PendingRequest;
import app.requests.ToolbarHandle;

import app.events.SourceEvent;

import app.tasks.TaskCompletionSource;

import app.locks.TaskLock;

import app.media.MediaPeriodId;

import app.timeline.Period;
import app.timeline.Timeline;

import app.states.StringFormatter;

import app.recording.AudioRecorder;

import app.utils.Logger;
import app.utils.PickerUtils;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

import org.webrtc.DataChannel;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;

/**
 * Runnable that performs one of several deferred actions, selected by {@code kind},
 * on the given target and argument.
 */
public final class DispatchTask implements Runnable {
    public final Object target;
    public final Object argument;
    public final int kind;

    public DispatchTask(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    public DispatchTask(IndicatorFragment target, Throwable throwable, String argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                ((Executor) this.target).execute((Runnable) this.argument);
                return;
            case 1:
                ((AnimatedImageShape) this.target).consumer.accept((TextRange) this.argument);
                return;
            case 2:
                ToolbarState state = (ToolbarState) this.target;
                // Only the handle currently held by the state triggers a refresh. Stale handles
                // are ignored.
                if (((ToolbarHandle) this.argument) == state.handle) {
                    state.refresh();
                    return;
                }
                return;
            case 3:
                SurfaceRequestHolder holder = (SurfaceRequestHolder) this.target;
                PendingRequest pending = (ActionRequest) this.argument;
                ((ArrayList) pending.bucket.items).remove(holder);
                pending.pending.remove(holder);
                return;
            case 4:
                ((AssistanceHudFragment) ((EncoderSession) this.target).hud).setSurface((Surface) this.argument);
                return;
            case 5:
                androidx.appcompat.app.t_2 delegate = (androidx.appcompat.app.t_2) this.target;
                Runnable runnable = (Runnable) this.argument;
                delegate.getClass();
                try {
                    runnable.run();
                    return;
                } finally {
                    // This runs whether the runnable returns or throws.
                    delegate.a();
                }
            case 6:
                app.threads.PriorityRunner priorityRunner = (app.threads.PriorityRunner) this.target;
                Runnable task = (Runnable) this.argument;
                Preconditions.checkNotNull(priorityRunner, "this$0");
                Preconditions.checkNotNull(task, "$runnable");
                try {
                    // 10 is the platform's background thread priority. A failure to set it is
                    // ignored so the task still runs.
                    android.os.Process.setThreadPriority(10);
                } catch (Throwable ignored) {
                }
                task.run();
                return;
            case 7:
                ChatSession chatSession = (ChatSession) this.target;
                androidx.recyclerview.widget.k0_2 update = (androidx.recyclerview.widget.k0_2) this.argument;
                // Updates are counted down and applied only when the count reaches zero. With 3
                // pending and update.c of 2, 1 remains and nothing is applied yet.
                int remaining = chatSession.pendingOperations - update.c;
                chatSession.pendingOperations = remaining;
                if (update.d) {
                    chatSession.pendingIndex = update.e;
                    chatSession.pendingUpdate = true;
                }
                // Only the update that brings the counter to zero is applied. It carries the
                // snapshot, and the discontinuity data may have been recorded by an earlier
                // update.
                if (remaining == 0) {
                    Timeline timeline = ((PlaybackSnapshot) update.f).timeline;
                    // Going from a non-empty timeline to an empty one resets the current window to
                    // -1 and the position to 0.
                    if (!chatSession.currentSnapshot.timeline.isEmpty() && timeline.isEmpty()) {
                        chatSession.currentWindowIndex = -1;
                        chatSession.currentPositionMs = 0L;
                    }
                    if (!timeline.isEmpty()) {
                        List windows = Arrays.asList(((TimelineWindows) timeline).windows);
                        // Each window is assigned to the period holder at the same index, so the
                        // two counts must match.
                        app.verify.Preconditions.checkArgument(windows.size() == chatSession.periodHolders.size());
                        for (int index = 0; index < windows.size(); index++) {
                            ((PeriodHolder) chatSession.periodHolders.get(index)).timeline = (Timeline) windows.get(index);
                        }
                    }
                    boolean discontinuity;
                    // This value is passed on unchanged unless a discontinuity is found below.
                    long discontinuityPositionUs = -9223372036854775807L;
                    if (chatSession.pendingUpdate) {
                        // A discontinuity is reported when the period id differs or when the
                        // snapshot position differs from the current snapshot's windowSequence.
                        discontinuity = !(((PlaybackSnapshot) update.f).periodId.equals(chatSession.currentSnapshot.periodId) && ((PlaybackSnapshot) update.f).positionUs == chatSession.currentSnapshot.windowSequence);
                        if (discontinuity) {
                            if (!timeline.isEmpty() && !((PlaybackSnapshot) update.f).periodId.isAd()) {
                                PlaybackSnapshot playbackSnapshot = (PlaybackSnapshot) update.f;
                                MediaPeriodId mediaPeriodId = playbackSnapshot.periodId;
                                long snapshotPositionUs = playbackSnapshot.positionUs;
                                Object periodUid = mediaPeriodId.periodUid;
                                Period period = chatSession.period;
                                // The shared period object is filled by this lookup, and its
                                // positionInWindowUs is read right after.
                                timeline.getPeriodByUid(periodUid, period);
                                // The position is converted from period-relative to
                                // window-relative. For example, 2,000,000 plus a period offset of
                                // 500,000 gives 2,500,000.
                                discontinuityPositionUs = snapshotPositionUs + period.positionInWindowUs;
                            } else {
                                // For an ad period or an empty timeline, the snapshot position is
                                // used without any offset.
                                discontinuityPositionUs = ((PlaybackSnapshot) update.f).positionUs;
                            }
                        }
                    } else {
                        discontinuity = false;
                    }
                    // The flag is cleared before applying, so the next batch starts without a
                    // pending discontinuity.
                    chatSession.pendingUpdate = false;
                    chatSession.applyPlaybackUpdate((PlaybackSnapshot) update.f, 1, discontinuity, chatSession.pendingIndex, discontinuityPositionUs, -1, false);
                    return;
                }
                return;
            case 8:
                File file = (File) this.target;
                Hook hook = (Hook) this.argument;
                // The result of delete is ignored. The operation is finished whether or not the
                // file was removed.
                file.delete();
                AsynchronousBlockOperation.w((AsynchronousBlockOperation) hook.a());
                return;
            case 9:
                SpeechRecorder speechRecorder = (SpeechRecorder) this.target;
                CaseBlock caseBlock = (CaseBlock) this.argument;
                speechRecorder.getClass();
                AppLog.debugTagged(speechRecorder, "Speech-to-text conversion phase completed.");
                // Converting is cleared before the block runs, so the block sees the recorder as
                // idle.
                speechRecorder.setConverting(false);
                caseBlock.run();
                return;
            case 10:
                PeerConnectionClient.setFactoryOptions((PeerConnectionClient) this.target, (PeerConnectionFactory.Options) this.argument);
                return;
            case 11:
                ((PeerConnectionClient) this.target).applyCaptureFormat((CaptureFormat) this.argument);
                return;
            case 12:
                PeerConnectionClient.getEvents((PeerConnectionClient) this.target).onSignalingChange((PeerConnection.SignalingState) this.argument);
                return;
            case 13:
                PeerConnectionClient peerConnectionClient = (PeerConnectionClient) this.target;
                DataChannel dataChannel = (DataChannel) this.argument;
                String mediaVideo = PeerConnectionClient.MEDIA_VIDEO;
                // The observer is registered before the channel is stored on the client.
                peerConnectionClient.registerDataChannelObserver(dataChannel);
                PeerConnectionClient.setDataChannel(peerConnectionClient, dataChannel);
                return;
            case 14:
                ActionBlock actionBlock = (ActionBlock) this.target;
                DrawingCommand drawingCommand = (DrawingCommand) this.argument;
                // Touches BoardView so that its class is initialized.
                int mode = BoardView.MODE;
                actionBlock.execute(drawingCommand);
                return;
            case 15:
                ActionBlock pointBlock = (ActionBlock) this.target;
                Geometry.Point3D point3D = (Geometry.Point3D) this.argument;
                int pointMode = BoardView.MODE;
                pointBlock.execute(point3D);
                return;
            case 16:
                CustomerQueueSelectionFragment customerQueueSelectionFragment = (CustomerQueueSelectionFragment) this.target;
                String companyCode = (String) this.argument;
                int initialState = CustomerQueueSelectionFragment.DEFAULT_STATE;
                customerQueueSelectionFragment.getClass();
                // Locale.US keeps the log text the same regardless of the device locale.
                AppLog.errorTagged(customerQueueSelectionFragment, String.format(Locale.US, "Failed to fetch queue lists. [companyCode = '%s']", companyCode));
                return;
            case 17:
                CustomerCompanySelectionFragment customerCompanySelectionFragment = (CustomerCompanySelectionFragment) this.target;
                String filter = (String) this.argument;
                AppLog.errorTagged(customerCompanySelectionFragment, String.format(Locale.US, "Search companies failed. [filter = '%s']", filter));
                // The search is still completed with the same filter after a failure.
                customerCompanySelectionFragment.onSearchComplete(filter);
                return;
            case 18:
                BaseObserver customerObserver = (CustomerObserver) this.target;
                customerObserver.v(new ObserverBlock((Lazy) this.argument, 0), null);
                return;
            case 19:
                BaseObserver lazyObserver = (LazyObserver) this.target;
                lazyObserver.v(new ObserverBlock((Lazy) this.argument, 3), null);
                return;
            case 20:
                CustomerWebHomeFragment.evaluateScript((CustomerWebHomeFragment) this.target, (String) this.argument);
                return;
            case 21:
                ServerConnectionManager.notifyDelegate((ServerConnectionManager) this.target, (Observers.NotificationBlock) this.argument);
                return;
            case 22:
                com.google.android.material.datepicker.c0_2 formatWatcher = (com.google.android.material.datepicker.c0_2) this.target;
                String input = (String) this.argument;
                TextInputLayout textInputLayout = formatWatcher.a;
                DateFormat dateFormat = formatWatcher.c;
                Context context = textInputLayout.getContext();
                String string = context.getString(R.string.mtrl_picker_invalid_format);
                String useFormat = context.getString(R.string.mtrl_picker_invalid_format_use);
                // Spaces become non-breaking spaces (char 160), so the quoted input is not split
                // across lines.
                String useText = String.format(useFormat, input.replace(' ', (char) 160));
                String exampleFormat = context.getString(R.string.mtrl_picker_invalid_format_example);
                String example = dateFormat.format(new Date(com.google.android.material.datepicker.g0_2.d().getTimeInMillis())).replace(' ', (char) 160);
                // The error has three lines: the invalid-format message, the input, and an example
                // date.
                textInputLayout.setError(string + "\n" + useText + "\n" + String.format(exampleFormat, example));
                com.google.android.material.datepicker.d0 listener = formatWatcher.k;
                formatWatcher.j.getError();
                listener.getClass();
                formatWatcher.i.a();
                return;
            case 23:
                ((com.google.firebase.messaging.k) this.target).a((Intent) this.argument);
                return;
            case 24:
                FirebaseMessaging firebaseMessaging = (FirebaseMessaging) this.target;
                TaskCompletionSource taskCompletionSource = (TaskCompletionSource) this.argument;
                TaskLock taskLock = FirebaseMessaging.k;
                try {
                    taskCompletionSource.setResult(firebaseMessaging.a());
                    return;
                } catch (Exception e) {
                    taskCompletionSource.setException(e);
                    return;
                }
            case 25:
                com.google.firebase.messaging.p_2 messagingTask = (com.google.firebase.messaging.p_2) this.target;
                TaskCompletionSource resultSource = (TaskCompletionSource) this.argument;
                try {
                    resultSource.setResult(messagingTask.a());
                    return;
                } catch (Exception e) {
                    resultSource.setException(e);
                    return;
                }
            case 26:
                b picker = (b) this.target;
                List list = (List) this.argument;
                try {
                    picker.c.invoke(PickerUtils.toResult(list, picker.d, picker.b));
                    return;
                } catch (RuntimeException e) {
                    picker.c.invoke(PickerUtils.toError("others", e.getMessage()));
                    return;
                } finally {
                    // Clearing the callback here drops it whether delivery succeeded or failed.
                    picker.c = null;
                }
            case 27:
                AudioRecorder audioRecorder = (AudioRecorder) this.target;
                Throwable error = (Throwable) this.argument;
                audioRecorder.getClass();
                Logger.error("Recorder", "Error occurred after audio source started.", error);
                // All errors are logged, but only AudioSourceAccessException is forwarded to the
                // consumer.
                if (error instanceof AudioSourceAccessException) {
                    ((ConsumerAdapter) audioRecorder.consumer).accept(error);
                    return;
                }
                return;
            case 28:
                AudioSourceController audioSourceController = (AudioSourceController) this.target;
                SourceEvent sourceEvent = (SourceEvent) this.argument;
                int sourceState = StringFormatter.getState(audioSourceController.state);
                if (sourceState != 0 && sourceState != 1) {
                    // State 2 is treated as an assertion failure. States other than 0, 1 and 2
                    // drop the event silently.
                    if (sourceState == 2) {
                        throw new AssertionError("AudioSource is released");
                    }
                    return;
                } else if (audioSourceController.lastEvent != sourceEvent) {
                    audioSourceController.handleEvent(sourceEvent);
                    return;
                } else {
                    return;
                }
            default:
                AudioSourceController controller = (AudioSourceController) this.target;
                androidx.concurrent.futures.b completer = (androidx.concurrent.futures.b) this.argument;
                controller.getClass();
                try {
                    int releaseState = StringFormatter.getState(controller.state);
                    // Release work runs only from states 0 and 1. In other states the completer is
                    // still completed with null.
                    if (releaseState == 0 || releaseState == 1) {
                        controller.handleEvent(null);
                        controller.releaseFlag.closed.getAndSet(true);
                        CloseGuard closeGuard = controller.releaser;
                        // Because of getAndSet, the close task is submitted at most once, even if
                        // release runs again.
                        if (!closeGuard.released.getAndSet(true)) {
                            closeGuard.executor.execute(new CloseTask(closeGuard, 3));
                        }
                        controller.finish();
                        // The state becomes 3 only after finish() has run.
                        controller.setState(3);
                    }
                    completer.b(null);
                    return;
                } catch (Throwable t) {
                    completer.d(t);
                    return;
                }
        }
    }
}
