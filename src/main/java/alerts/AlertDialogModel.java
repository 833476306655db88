/*
 * Alert model that adds positive, negative and neutral labeled buttons to the shared dialog
 * fields.
 */
package alerts;

import app.dialogs.LabeledBlock;

public class AlertDialogModel extends DialogModel {
    public LabeledBlock positiveButton;
    public LabeledBlock negativeButton;
    public LabeledBlock neutralButton;
}
