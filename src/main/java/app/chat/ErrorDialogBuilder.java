/*
 * Builds the alert shown when saving translation settings fails: each build call makes a new
 * AlertDialogModel with a generic error title and a single OK button, both read from the
 * fragment's string resources.
 */
package app.chat;

import androidx.fragment.app.Fragment;

import app.dialogs.LabeledBlock;

import com.dorvano.client.glasses.R;

import alerts.AlertDialogModel;
import alerts.DialogBuilderFactory;

public final class ErrorDialogBuilder implements DialogBuilderFactory {
    public final int index;
    public final ExpertChatRoomTranslationSettingsFragment fragment;

    public ErrorDialogBuilder(ExpertChatRoomTranslationSettingsFragment expertChatRoomTranslationSettingsFragment, int i) {
        this.index = i;
        this.fragment = expertChatRoomTranslationSettingsFragment;
    }

    @Override
    public final AlertDialogModel build() {
        AlertDialogModel alertDialogModel = new AlertDialogModel();
        // Fragment.getString throws IllegalStateException when the fragment is not attached, so
        // build must run while it is.
        Fragment host = this.fragment;
        alertDialogModel.title = host.getString(R.string.general_error);
        alertDialogModel.positiveButton = new LabeledBlock(host.getString(R.string.general_ok), null);
        return alertDialogModel;
    }
}
