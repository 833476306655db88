package helpers;

import app.dialogs.DialogOption;

import com.syvonia.jfkit.data.Blocks;

/**
 * An option row of a dialog: runs the option's action, then finishes the dialog.
 */
public final class ActivityRunnable implements Runnable {
    public final DialogOption option;
    public final int kind;
    public final Blocks.Block finish;

    public ActivityRunnable(DialogOption option, int kind, Blocks.Block finish) {
        this.option = option;
        this.kind = kind;
        this.finish = finish;
    }

    @Override
    public void run() {
        Runnable action = option.getAction();
        if (action != null) {
            action.run();
        }
        finish.b();
    }
}
