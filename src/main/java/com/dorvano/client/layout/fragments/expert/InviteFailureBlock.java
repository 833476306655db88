/*
 * Reports failed customer invitations from ExpertCustomerInvitationFragment as high-priority error
 * dialogs. Kind 0 handles a failed SMS send: it logs, then builds a subtitle from the error's d()
 * title and b() number when the error is a jfkit Error. It adds a link button when the error's e()
 * map holds a Uri under linkURI. Every other kind handles a failed link fetch with a bare error
 * dialog.
 */
package com.dorvano.client.layout.fragments.expert;

import android.net.Uri;

import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;

import com.dorvano.client.glasses.R;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.Locale;
import java.util.Objects;

public final class InviteFailureBlock implements Blocks.FailureBlock {

    public final int kind;
    public final ExpertCustomerInvitationFragment fragment;
    public final LogTagSupplier logTag;

    public InviteFailureBlock(final ExpertCustomerInvitationFragment fragment, final LogTagSupplier logTag, final int kind) {
        this.kind = kind;
        this.fragment = fragment;
        this.logTag = logTag;
    }

    @Override
    public final void i(final Throwable error) {
        switch (this.kind) {
            case 0: {
                AppLog.errorTagged(this.logTag, "Failed to send SMS message to invite customer.");

                String alertSubTitle = null;
                Uri linkURI = null;

                // Any other Throwable leaves both the subtitle and the link null, which gives a
                // plain error dialog with one OK button.
                final com.syvonia.jfkit.data.Error knownError = (com.syvonia.jfkit.data.Error) Utilities.b(com.syvonia.jfkit.data.Error.class, error);
                if (knownError != null) {
                    final String alertTitle = knownError.d();

                    final int rowNumber = knownError.b();

                    // The link is read whatever the title is, so even an unrecognised title can
                    // still get the link button.
                    if (knownError.e() != null) {
                        linkURI = (Uri) Utilities.b(Uri.class, knownError.e().get("linkURI"));
                    }

                    if (Objects.equals(alertTitle, "Nexmo")) {
                        // -1, 6 and 9 map to fixed strings. Any other number is appended to the
                        // generic text, so 4 gives that text, a space, then 4.
                        switch (rowNumber) {
                            case -1: {
                                alertSubTitle = this.fragment.getString(R.string.operator_customer_invitation_sms_free_exausted);
                            }
                            break;

                            case 6: {
                                alertSubTitle = this.fragment.getString(R.string.operator_customer_invitation_sms_wrong_phone_number);
                            }
                            break;

                            case 9: {
                                alertSubTitle = this.fragment.getString(R.string.operator_customer_invitation_sms_no_credit);
                            }
                            break;

                            default: {
                                alertSubTitle = String.format(Locale.getDefault(), "%s %d", this.fragment.getString(R.string.operator_customer_invitation_sms_nexmo_error), rowNumber);
                            }
                            break;
                        }
                    }
                    else if (Objects.equals(alertTitle, "Server")) {
                        // Only 610 gets a message; any other number under this title leaves the
                        // subtitle null.
                        if (rowNumber == 610) {
                            alertSubTitle = this.fragment.getString(R.string.operator_customer_invitation_sms_license_exausted);
                        }
                    }
                }

                // When the server sent a link, the dialog offers it and the second button cancels.
                final LabeledBlock magicButton;
                if (linkURI == null) {
                    magicButton = null;
                }
                else {
                    magicButton = new LabeledBlock(this.fragment.getString(R.string.operator_customer_invitation_link_button_title), new ChatBlock(this.fragment, 8, linkURI));
                }

                // With a link this second button reads general_cancel; without one it is the only
                // button and reads general_ok.
                final LabeledBlock okButton = new LabeledBlock(this.fragment.getString(magicButton == null ? R.string.general_ok : R.string.general_cancel), null);

                // Both branches enqueue at HIGH_PRIORITY with general_error as the title.
                DialogManager.enqueueDialog(this.fragment.getString(R.string.general_error), alertSubTitle, magicButton, okButton, null, 0, DialogManager.HIGH_PRIORITY);
            }
            break;

            default: {
                // Link-fetch failures get no subtitle, whatever the error.
                AppLog.errorTagged(this.logTag, "Failed to fetch link to invite customer.");

                final ExpertCustomerInvitationFragment fragment = this.fragment;
                final LabeledBlock okButton = new LabeledBlock(fragment.getString(R.string.general_ok), null);
                final String alertTitle = fragment.getString(R.string.general_error);
                DialogManager.enqueueDialog(alertTitle, null, null, okButton, null, 0, DialogManager.HIGH_PRIORITY);
            }
            break;
        }
    }
}
