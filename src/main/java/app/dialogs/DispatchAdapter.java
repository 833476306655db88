package app.dialogs;

import alerts.DialogBuilderFactory;
import app.rtc.ConnectionConfig;
import app.rtc.RtcListener;

import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Observers;

/**
 * Implements many small callback interfaces at once; {@code kind} selects the behaviour
 * and {@code target} holds the object that behaviour works on.
 */
public final class DispatchAdapter implements Blocks.BlockWithOptionalObject, Executor.ExecutorBlock, Observers.NotificationBlock {
    public final int kind;
    public final Object target;

    public DispatchAdapter(final int n, final Object o) {
        this.kind = n;
        this.target = o;
    }

    @Override
    public void a_4(Object r) {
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

    // The database, camera, media, subtitle, insets and input-content callbacks that the shrinker
    // had merged into this class belong to Firebase, CameraX, Media3 and AndroidX, which run them
    // themselves.
}
