package app.dialogs;

import alerts.DialogModel;

import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;

/**
 * Kind 0: a dialog that could not be shown is queued again and its operation finished, so it shows
 * once an activity can present it. Kind 3: a button runs its own block, then finish. Kind 27: a
 * queued operation starts its dialog work with the operation held by the hook.
 */
public final class CameraChangeCallback implements Blocks.Block {
    public final Object first;
    public final int kind;
    public final Object second;

    public CameraChangeCallback(Object first, int kind, Object second) {
        this.first = first;
        this.kind = kind;
        this.second = second;
    }

    @Override
    public void b() {
        switch (kind) {
            case 0:
                DialogManager.enqueue(new DialogTask((DialogModel) first, 0), DialogManager.NORMAL_PRIORITY);
                AsynchronousBlockOperation.w((AsynchronousBlockOperation) second);
                return;
            case 3: {
                Blocks.Block block = ((LabeledBlock) first).block;
                if (block != null) {
                    block.b();
                }
                ((Blocks.Block) second).b();
                return;
            }
            default:
                ((Blocks.BlockWithOptionalObject) first).a_4(((Hook) second).a());
        }
    }
}
