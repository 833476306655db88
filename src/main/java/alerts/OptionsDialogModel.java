package alerts;

import app.dialogs.DialogOption;

import java.util.List;

/**
 * An alert with a list of option rows, each with an icon and a text.
 */
public final class OptionsDialogModel extends AlertDialogModel {
    public List<DialogOption> options;

    public OptionsDialogModel(List<DialogOption> options) {
        this.options = options;
    }
}
