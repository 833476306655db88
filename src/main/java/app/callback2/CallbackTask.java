/*
 * Holds an int, a target object and a kind, and implements several callback interfaces at once so
 * one object can serve many call sites. Each interface method casts the target to the type that
 * call site needs. Only a_4 looks at the kind: it starts an expert meeting, queues a dialog,
 * forwards the number to a listener, or sets a socket controller's pending state and closes or
 * connects it. The other methods ignore the kind and use the number as a message field, a string
 * resource id or a camera argument.
 */
package app.callback2;

import android.content.Context;

import com.dorvano.client.dependencies.webrtc.fragments.ToolSelectionListener;
import com.dorvano.client.dependencies.webrtc.views.BoardView;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.core.deeplinks.OperationRunnable;
import com.dorvano.network.socket.AbstractSocketController;
import com.dorvano.network.socket.SocketCommand;
import com.dorvano.network.socket.SocketEmitter;
import com.dorvano.network.socket.SocketMessageWriter;
import com.dorvano.video.CameraSelectionCallback;
import com.dorvano.video.InputManager;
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

// One callback object for many call sites; "kind" selects the behaviour where a method serves several of them.
public final class CallbackTask implements Observers.NotificationBlock, DialogBuilderFactory, BaseObserver.ExecutionBlock, SocketMessageWriter, CameraSelectionCallback, Blocks.BlockWithObject, Executor.ExecutorBlock {

    /**
     * Read only by a_4, where it picks the branch; the other interface methods behave the same for
     * every kind.
     */
    public final int kind;
    /**
     * Its meaning depends on the caller: a Transformer argument, a count, a digit, a pending
     * socket action, a string resource id, a JSON field or a camera argument.
     */
    public final int number;
    /**
     * Cast to a different type in each method, so a target of the wrong type fails with
     * ClassCastException only when that method runs.
     */
    public final Object target;

    /**
     * Takes number, target, kind in that order; the constructor further down takes target, number,
     * kind and fills the same fields.
     */
    public CallbackTask(int number, Object o, int kind) {
        this.kind = kind;
        this.number = number;
        this.target = o;
    }

    // The capture-result check, the player-listener events, the side-sheet state command and the
    // exposure future were CameraX, Media3 and Material code that the shrinker had merged into this
    // class; those libraries run it themselves.

    @Override
    public final void a_4(final Object o) {
        switch (this.kind) {
            // Catches every kind not listed below, so 0, 1 or 3 all start an expert meeting; o
            // must be an ExpertNetworkManager and target a Blocks.Completion.
            default:
                final Blocks.Completion completion = (Blocks.Completion)this.target;
                final int number = this.number;
                final SocketEmitter socketEmitter = ((ExpertNetworkManager)o).createSocketHandler();
                // The completion gets the reply, requested as a String, with null options and a
                // Transformer built from number and 3.
                socketEmitter.sendRequestWithOptions(SocketCommand.EXPERT_ASSISTANCE_MEETING_START, new Transformer(number, 3), String.class, null, completion);
                break;
            case 4:
                final OperationRunnable deepLink = (OperationRunnable)this.target;
                final int number2 = this.number;
                // The dispatch is only queued on DialogManager here, not run now; it carries the
                // activity, number and deep link with kind 2.
                DialogManager.enqueueRequest(new DispatchAction((CustomerActivity)o, number2, deepLink, 2));
                break;
            case 2:
                ((ToolSelectionListener)o).onCountChanged(this.number);
                break;
            case 8:
                ((BoardView) o).setDigit(this.number);
                break;
            case 6:
                final Blocks.SimpleCompletionBlock callback = (Blocks.SimpleCompletionBlock)this.target;
                final int number3 = this.number;
                final AbstractSocketController abstractSocketController = (AbstractSocketController)o;
                // Both pending fields are set while holding the controller's monitor, so they
                // change together relative to other code locked on the same controller.
                synchronized (abstractSocketController) {
                    AbstractSocketController.setPendingKind(abstractSocketController, number3);
                    AbstractSocketController.setPendingCallback(abstractSocketController, callback);
                }
                // Only 1 and 2 trigger an action: 1 closes the socket, 2 connects it; any other
                // number just records the pending state and callback.
                if (number3 == 1) {
                    abstractSocketController.closeSocket();
                } else if (number3 == 2) {
                    abstractSocketController.connect();
                }
                break;
        }
    }

    @Override
    public final void writeFields(final String s, final JSONObject jsonObject) throws JSONException {
        // Only this method needs the target to be a String.
        final String channelId = (String)target;
        SocketEmitter.putMessageId(s, jsonObject);
        jsonObject.put("channelid", channelId);
        final String formatLocal = IsoDateConverter.formatLocal(null, false);
        // A null formatted date is written as an empty string, so the before_date key is always
        // present.
        jsonObject.put("before_date", formatLocal == null ? "" : formatLocal);
        jsonObject.put("number", number);
    }

    @Override
    public final AlertDialogModel build() {
        // Target must be a CustomerActivity; number must be a string resource id, because it
        // becomes the dialog message.
        final Context context = (CustomerActivity)target;
        final AlertDialogModel alertDialogModel = new AlertDialogModel();
        alertDialogModel.title = context.getString(R.string.general_error);
        alertDialogModel.message = context.getString(number);
        // The OK button gets a null block, so pressing it runs no extra action.
        alertDialogModel.positiveButton = new LabeledBlock(context.getString(R.string.general_ok), null);
        return alertDialogModel;
    }

    @Override
    public void onCameraEvent(final int n, final String s) {
        // Passes this task's number and target along with the camera event's own int and string.
        InputManager.reportCameraChange(number, (CameraSelectionCallback)target, n, s);
    }

    public CallbackTask(Object o, int number, int kind) {
        this.kind = kind;
        this.target = o;
        this.number = number;
    }
}
