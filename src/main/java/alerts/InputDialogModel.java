package alerts;

import app.dialogs.LabeledTextBlock;
import app.dialogs.TextConfigurer;

import java.util.List;

/**
 * A dialog with one text field per configurer; its buttons receive the fields.
 */
public final class InputDialogModel extends DialogModel {
    public final List<TextConfigurer> textConfigurers;
    public LabeledTextBlock positiveButton;
    public LabeledTextBlock negativeButton;
    public LabeledTextBlock neutralButton;

    public InputDialogModel(List<TextConfigurer> textConfigurers) {
        this.textConfigurers = textConfigurers;
    }
}
