package app.dialogs;

import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;

/**
 * Tells DialogManager.presentDialog which kind of dialog to build (0 choice, 1 alert, 2 options,
 * 3 input, any other error) and which queued operation the dialog finishes.
 */
public final class DialogListener {
    public final AsynchronousBlockOperation operation;
    public final int kind;

    public DialogListener(AsynchronousBlockOperation operation, int kind) {
        this.operation = operation;
        this.kind = kind;
    }
}
