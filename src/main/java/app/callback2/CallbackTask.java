package app.callback2;

import android.content.Context;
import android.hardware.camera2.TotalCaptureResult;
import android.view.View;
import android.view.ViewParent;

import com.dorvano.client.dependencies.webrtc.fragments.ToolSelectionListener;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.core.deeplinks.DeepLink;
import com.dorvano.network.socket.AbstractSocketController;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.network.socket.SocketMessageWriter;
import com.dorvano.video.CameraSelectionCallback;
import com.dorvano.video.InputManager;
import com.google.android.gms.internal.measurement.z1_2;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.BaseObserver;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Observers;

import org.json.JSONException;
import org.json.JSONObject;

import alerts.AlertDialogModel;
import alerts.DialogBuilderFactory;
import app.auth.ExpertNetworkManager;
import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;
import app.device.IsoDateConverter;
import app.ui.CameraController;
import bindings.Binding;
import camera.CapturePipeline;
import camera.StringFormatter;
import capturecheck.CaptureResultChecker;
import commands.ViewCommand;
import concurrent.AsyncResult;
import executors.OrderedExecutor;
import futures.AsyncTransform;
import player.PlayerItem;
import player.PlayerListener;
import playback.ListenerEvent;
import resolvers.FutureResolver;
import shapes.ToolChangeListener;

// One callback object for many call sites; "kind" selects the behaviour where a method serves several of them.
public final class CallbackTask implements ListenerEvent, Observers.NotificationBlock, DialogBuilderFactory, BaseObserver.ExecutionBlock, SocketMessageWriter, CameraSelectionCallback, Blocks.BlockWithObject, Executor.ExecutorBlock, ViewCommand, AsyncTransform, FutureResolver {

    public final int kind;
    public final int number;
    public final Object target;

    public CallbackTask(int number, Object o, int kind) {
        this.kind = kind;
        this.number = number;
        this.target = o;
    }

    @Override
    public final AsyncResult apply(final Object o) {
        final CapturePipeline pipeline = (CapturePipeline)target;
        final TotalCaptureResult captureResult = (TotalCaptureResult)o;
        // The timeout is only ever raised here, never restored; the result goes to the stage in
        // both cases.
        if (CaptureResultChecker.isRequired(captureResult, number)) {
            pipeline.timeout = CapturePipeline.EXTENDED_TIMEOUT;
        }
        return pipeline.stage.process(captureResult);
    }

    @Override
    public final void invoke(final Object o) {
        final PlayerSnapshot snapshot;
        // Kind 0 breaks out of this block to report the snapshot content. Every other kind reports
        // the item change and returns before reaching that call.
        notifySnapshot: {
            switch (kind) {
                default:
                    final PlayerItem item = (PlayerItem)target;
                    final int number = this.number;
                    ((PlayerListener)o).onItemChanged(item, number);
                    break;
                case 0:
                    snapshot = (PlayerSnapshot)target;
                    break notifySnapshot;
            }
            return;
        }
        ((PlayerListener)o).onSnapshotChanged(snapshot.content, number);
    }

    @Override
    public final void execute(final Object o) {
        // Kinds 2, 4, 6 and 8 are listed explicitly. Any other kind treats the target as a
        // completion and starts an expert meeting.
        switch (this.kind) {
            default:
                final Blocks.Completion completion = (Blocks.Completion)this.target;
                final int number = this.number;
                final SocketEmitter socketEmitter = ((ExpertNetworkManager)o).createSocketHandler();
                // The reply is expected as a String. The completion receives the outcome.
                socketEmitter.sendRequestWithOptions(SocketCommand.EXPERT_ASSISTANCE_MEETING_START, new Transformer(number, 3), String.class, null, completion);
                break;
            case 4:
                final DeepLink deepLink = (DeepLink)this.target;
                final int number2 = this.number;
                // The activity is passed to DialogManager's queue rather than handled immediately.
                DialogManager.enqueueRequest(new DispatchAction((CustomerActivity)o, number2, deepLink, 2));
                break;
            case 2:
                ((ToolSelectionListener)o).onCountChanged(this.number);
                break;
            case 8:
                ((BoardView)(ToolChangeListener)o).onToolChanged(this.number);
                break;
            case 6:
                final com.google.firebase.messaging.o_2 callback = (com.google.firebase.messaging.o_2)this.target;
                final int number3 = this.number;
                final AbstractSocketController abstractSocketController = (AbstractSocketController)o;
                // Kind and callback are written inside one lock on the controller, so code
                // synchronizing on it sees them change together.
                synchronized (abstractSocketController) {
                    AbstractSocketController.setPendingKind(abstractSocketController, number3);
                    AbstractSocketController.setPendingCallback(abstractSocketController, callback);
                }
                // Connecting happens outside the lock. Values other than 1 and 2 only record the
                // pending state.
                if (number3 == 1) {
                    abstractSocketController.reconnect();
                } else if (number3 == 2) {
                    abstractSocketController.connect();
                }
                break;
        }
    }

    @Override
    public final void writeFields(final String s, final JSONObject jsonObject) throws JSONException {
        final String channelId = (String)target;
        SocketEmitter.putBaseFields(s, jsonObject);
        jsonObject.put("channelid", channelId);
        // org.json drops a key whose value is null, so an empty string keeps before_date present
        // in every message.
        final String formatLocal = IsoDateConverter.formatLocal(null, false);
        jsonObject.put("before_date", formatLocal == null ? "" : formatLocal);
        jsonObject.put("number", number);
    }

    @Override
    public final AlertDialogModel build() {
        final Context context = (CustomerActivity)target;
        final AlertDialogModel alertDialogModel = new AlertDialogModel();
        alertDialogModel.title = context.getString(R.string.general_error);
        // The number field is a string resource id here.
        alertDialogModel.message = context.getString(number);
        alertDialogModel.positiveButton = new LabeledBlock(context.getString(R.string.general_ok), null);
        return alertDialogModel;
    }

    @Override
    public final boolean perform(final View view) {
        final SideSheetBehavior sideSheetBehavior = (SideSheetBehavior)target;
        final int number = this.number;
        // States 1 and 2 are rejected, e.g. 1 raises "STATE_DRAGGING should not be set
        // externally."
        if (number == 1 || number == 2) {
            throw new IllegalArgumentException(z1_2.l(new StringBuilder("STATE_"), (number == 1) ? "DRAGGING" : "SETTLING", " should not be set externally."));
        }
        // With no view to wait on, the state is applied at once.
        if (sideSheetBehavior.p == null || sideSheetBehavior.p.get() == null) {
            sideSheetBehavior.r(number);
            return true;
        }
        final View sheetView = (View)sideSheetBehavior.p.get();
        final app.dispatch.DispatchRunnable stateChange = new app.dispatch.DispatchRunnable(sideSheetBehavior, number, 9);
        final ViewParent parent = sheetView.getParent();
        // Wait for a pending layout pass before applying the state
        if (parent != null && parent.isLayoutRequested() && sheetView.isAttachedToWindow()) {
            sheetView.post(stateChange);
            return true;
        }
        // No layout is pending, so the change runs synchronously on this call. Every path returns
        // true.
        stateChange.run();
        return true;
    }

    @Override
    public void onCameraEvent(final int n, final String s) {
        InputManager.reportCameraChange(number, (CameraSelectionCallback)target, n, s);
    }

    @Override
    public final Object attach(final androidx.concurrent.futures.b completer) {
        final CameraController cameraController = (CameraController)target;
        final int number = this.number;
        ((OrderedExecutor)cameraController.context).execute(new CallbackRunnable(cameraController, completer, number, 13));
        return StringFormatter.concat(new StringBuilder("setExposureCompensationIndex["), number, "]");
    }

    /**
     * The third int is accepted but never stored.
     */
    public CallbackTask(Binding binding, int number, int ignored, int kind) {
        this.kind = kind;
        this.target = binding;
        this.number = number;
    }

    /**
     * Same fields as the first constructor, with the object and number in the opposite order.
     */
    public CallbackTask(Object o, int number, int kind) {
        this.kind = kind;
        this.target = o;
        this.number = number;
    }
}
