package alerts;

import app.dialogs.LabeledBlock;

import java.util.List;

/**
 * An alert whose extra entries are listed as choices.
 */
public final class ChoiceDialogModel extends DialogModel {
    public LabeledBlock positiveButton;
    public LabeledBlock negativeButton;
    public List<LabeledBlock> options;
}
