package app.dialogs;

import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.data.Blocks;

/**
 * Finishes the queued operation of a dialog that has closed, so the next dialog can show. The kind
 * is the dialog's kind, as in DialogListener.
 */
public final class CameraCountCallback implements Blocks.Block {
    public final AsynchronousBlockOperation operation;
    public final int kind;

    public CameraCountCallback(AsynchronousBlockOperation operation, int kind) {
        this.operation = operation;
        this.kind = kind;
    }

    @Override
    public void b() {
        AsynchronousBlockOperation.w(operation);
    }
}
