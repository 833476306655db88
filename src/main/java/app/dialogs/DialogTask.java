package app.dialogs;

import alerts.DialogBuilderFactory;
import alerts.DialogModel;

import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.data.Blocks;

/**
 * The work of a queued dialog operation: shows the model, or the alert that the factory builds, and
 * lets the dialog finish the operation. The kind only records which screen queued it.
 */
public final class DialogTask implements Blocks.BlockWithOptionalObject<AsynchronousBlockOperation> {
    public final Object model;
    public final int kind;

    public DialogTask(Object model, int kind) {
        this.model = model;
        this.kind = kind;
    }

    @Override
    public void a_4(AsynchronousBlockOperation operation) {
        if (model instanceof DialogBuilderFactory) {
            DialogManager.runDialogOperation(((DialogBuilderFactory) model).build(), operation);
        }
        else {
            DialogManager.runModel((DialogModel) model, operation);
        }
    }
}
