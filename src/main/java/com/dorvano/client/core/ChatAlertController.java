/*
 * Turns an incoming chat message into an alert dialog model and carries out the alert's button
 * actions. buildAlert records the alert type, takes the title from getTitle, picks body text by
 * content type and wires buttons to AlertActionBlock codes. Those blocks call back into openUrl,
 * deliverMessage, buildSendMessageDialog or showCompanyChangedToast on the same controller.
 * companyChanged is set only inside buildAlert, so showCompanyChangedToast saves a new default
 * company only after buildAlert has run with the change-company type.
 */
package com.dorvano.client.core;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;
import app.dialogs.LabeledTextBlock;
import app.device.DeviceModel;

import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.application.ConstantsHolder;
import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.data.ImageKey;
import com.dorvano.data.ItemType;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.roots.BaseActivity;
import com.dorvano.roots.BaseApplication;
import com.syvonia.jfkit.utilities.Utilities;

import alerts.AlertDialogModel;
import alerts.InputDialogModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;
import java.util.Set;

/**
 * Builds and handles the alert for an incoming chat message.
 */
public final class ChatAlertController {
    /**
     * Notifier shared with the blocks: ChatMessageBlock.g passes typed reply text to it, and
     * PendingOperationBlock stores its pending operation on it.
     */
    final MessageNotifier stateHolder;
    private final Company newCompany;
    private final ChatRoomMessage message;
    private final Context context;
    /**
     * Starts as the simple alert and is overwritten by each buildAlert call; the button switches
     * read it back from here.
     */
    private AlertDialogType alertType;
    /**
     * True only after buildAlert ran with ALERT_DIALOG_WITH_CHANGE_COMPANY; it gates the
     * save-and-toast part of showCompanyChangedToast.
     */
    private boolean companyChanged;

    public ChatAlertController(
            final MessageNotifier stateHolder,
            final ChatRoomMessage message,
            final Company newCompany) {
        this.stateHolder = stateHolder;
        this.alertType = AlertDialogType.ALERT_DIALOG_SIMPLE;
        this.message = message;
        this.context = BaseApplication.getAppContext();
        this.newCompany = newCompany;
    }

    /**
     * A dialog factory method for a chat message the user has requested to send.
     */
    public static InputDialogModel buildSendMessageDialog(final ChatAlertController stateHolder) {
        InputDialogModel builder = new InputDialogModel(Collections.singletonList(new EmptyTextListener()));

        builder.title = stateHolder.context.getString(R.string.operator_assistance_send_chat_message);
        // Send uses a ChatMessageBlock built on this controller: its g reads the first EditText it
        // receives and passes that text to the notifier's displayText. Cancel has no action.
        builder.positiveButton = new LabeledTextBlock(
                stateHolder.context.getString(R.string.general_send), new ChatMessageBlock(stateHolder));
        builder.negativeButton = new LabeledTextBlock(stateHolder.context.getString(R.string.general_cancel), null);
        return builder;
    }

    public static void showCompanyChangedToast(final ChatAlertController self) {
        ConstantsHolder.getConstants();

        // Saving and the toast run only for change-company alerts; the home refresh below runs on
        // every call.
        if (self.companyChanged) {
            Company company;
            String text;

            {
                // Only code and name are copied into the Company saved as default; getTitle
                // compares the default and message companies by code alone.
                company = new Company();
                Company newCompany = self.newCompany;
                {
                    company.code = newCompany.code;
                    company.name = newCompany.name;
                }
                PersistenceHelper.saveDefaultCompany(company);
            }
            // Falls back to the code when the name is null or empty, e.g. name "" and code "X7"
            // formats the no-name string with "X7".
            boolean hasCompanyName = !TextUtils.isEmpty(company.name);
            Context context = self.context;
            //Create a toast message to inform the user that the company changed.
            if (hasCompanyName) {
                text = String.format(context.getString(R.string.chat_company_changed), self.newCompany.name);
            } else {
                text = String.format(context.getString(R.string.chat_company_changed_no_name), self.newCompany.code);
            }
            Toast toast = Toast.makeText(DialogManager.getCurrentActivity(), text, Toast.LENGTH_SHORT);
            toast.show();
        }

        // Refresh the customer home on the UI thread.
        CustomerActivity customerActivity =
                (CustomerActivity) Utilities.b(CustomerActivity.class, DialogManager.getCurrentActivity());
        // Runs whenever the lookup on the current activity gives a CustomerActivity, whether or
        // not the company changed; runOnUiThread keeps the screen change on the main thread.
        if	(customerActivity != null) {
            customerActivity.runOnUiThread(() -> {
                customerActivity.showCustomerHome();
            });
        }
    }

    public static void deliverMessage(final ChatAlertController self, final MessageListener messageListener) {
        messageListener.onMessageReady(self.message);
    }

    /**
     * Gives just the subject when expert mode is on or the saved default company has the message
     * company's code. Otherwise it gives the company name, a newline and the subject. For example,
     * default code "A" and a message company "B" named "North" with subject "Update" give
     * "North\nUpdate". A missing default compares as null, so it matches only a null code.
     */
    public final String getTitle() {
        // Whether expert mode is active or the default company is the message's company
        String code = newCompany.code;
        boolean sameCompany;
        if (PersistenceHelper.isExpertModeActive()) {
            sameCompany = true;
        } else {
            Company defaultCompany = PersistenceHelper.getDefaultCompany();
            sameCompany = Objects.equals(defaultCompany == null ? null : defaultCompany.code, code);
        }

        String title;
        if (sameCompany) {
            title = this.message.getSubject();
        } else {
            title = this.newCompany.name + "\n" + this.message.getSubject();
        }

        return title;
    }

    public static void openUrl(final ChatAlertController self) {
        // Within WebRTC activity only
        BaseActivity currentActivity = DialogManager.getCurrentActivity();
        // Links open only while a WebRtcActivity is in front; elsewhere, or with no link range,
        // the button does nothing.
        if (!(currentActivity instanceof WebRtcActivity)) {
            return;
        }

        // The incoming message
        ChatRoomMessage message = self.message;

        String text;
        {
            ImageKey linkRange = message.getLinkRange();
            if (linkRange == null) {
                return;
            }
            text = linkRange.uri.toString();
        }

        // Open the linked URI
        AppDelegate delegate = AppDelegate.getInstance2();
        delegate.openPushUrl(text);
    }

    public static void broadcastTranslation(ChatAlertController owner, BaseActivity activity) {
        Intent tmp;
        tmp = new Intent("TRANSLATION_RECEIVED_ACTION");
        tmp.putExtra("SOURCE_MESSAGE", owner.message);
        // The title is computed now through getTitle, so it reflects the default company and
        // expert mode at broadcast time.
        tmp.putExtra("TITLE", owner.getTitle());

        // Local broadcast: delivered later on the main thread to the receivers registered for the action.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(tmp);
    }

    /**
     * Each call overwrites alertType and companyChanged on the controller, so the button actions
     * follow the most recently built alert.
     */
    public static AlertDialogModel buildAlert(ChatAlertController self, AlertDialogType type) {
        AlertDialogType alertType;
        AlertDialogModel alertDialogModel;
        {
            self.companyChanged = type == AlertDialogType.ALERT_DIALOG_WITH_CHANGE_COMPANY;
            self.alertType = type;
            alertDialogModel = new AlertDialogModel();
        }

        // Set the title/ message
        alertDialogModel.title = self.getTitle();

        String message;
        ChatRoomMessage chatRoomMessage = self.message;
        ItemType contentType = chatRoomMessage.getContentType();
        if (contentType == ItemType.IMAGE) {
            message = self.context.getString(R.string.chat_message_alert_picture_text);
        } else if (contentType == ItemType.WORKFLOW) {
            message = self.context.getString(R.string.chat_message_alert_workflow_text);
        } else {
            // The text and a ChatMessageBlock on the message go to Utilities.j; that block's a
            // adds the language-tagged original and translation when both locales and a
            // translation exist.
            ChatMessageBlock callback = new ChatMessageBlock(chatRoomMessage);
            message = (String) Utilities.j(chatRoomMessage.getText(), callback);
        }
        alertDialogModel.message = message;

        // Every type except the simple alert gets an action-less Cancel, including both
        // direct-operation types.
        if (self.alertType == AlertDialogType.ALERT_DIALOG_SIMPLE) {
            // No cancel button for simple alerts
            alertDialogModel.negativeButton = null;
        } else {
            alertType = self.alertType;
            String cancel = self.context.getString(R.string.general_cancel);
            alertDialogModel.negativeButton = new LabeledBlock(cancel, null);
        }

        // Positive button: OK with no action for simple alerts; Open with action 1 for reply,
        // open-chat and change-company alerts only when the message is an image; otherwise none.
        LabeledBlock primaryButton = null;
        alertType = self.alertType;
        switch (alertType) {
            default:
                break;
            case ALERT_DIALOG_SIMPLE:
                String ok = self.context.getString(R.string.general_ok);
                primaryButton = new LabeledBlock(ok, null);
                break;
            case ALERT_DIALOG_WITH_REPLY:
            case ALERT_DIALOG_WITH_OPEN_CHAT:
            case ALERT_DIALOG_WITH_CHANGE_COMPANY:
                // If this is a picture alert, add an 'Open' button
                ChatRoomMessage message3 = self.message;
                if (message3.getContentType() == ItemType.IMAGE) {
                    String open = self.context.getString(R.string.chat_message_alert_picture_open);
                    primaryButton = new LabeledBlock(open, new AlertActionBlock(self, 1));
                }
                break;
        }

        alertDialogModel.positiveButton = primaryButton;

        {
            alertType = self.alertType;
            String caption = null;
            AlertActionBlock callback = null;
            // Neutral button: reply composes a reply (2), open-image delivers the message (1),
            // open-file opens the link (0), open-chat and change-company run the company-change
            // handler (3). Reply captions are skipped when DeviceModel.isFocusable is true.
            switch (alertType) {
                default:
                    break;
                case ALERT_DIALOG_WITH_REPLY:
                    if (!DeviceModel.isFocusable) {
                        caption = self.context.getString(R.string.general_reply);
                        callback = new AlertActionBlock(self, 2);
                    }
                    break;
                case ALERT_DIALOG_WITH_OPEN_IMAGE:
                    caption = self.context.getString(R.string.chat_message_alert_picture_open);
                    callback = new AlertActionBlock(self, 1);
                    break;
                case ALERT_DIALOG_WITH_OPEN_FILE:
                    caption = self.context.getString(R.string.push_notification_button_open_url);
                    callback = new AlertActionBlock(self, 0);
                    break;
                case ALERT_DIALOG_WITH_OPEN_CHAT:
                case ALERT_DIALOG_WITH_CHANGE_COMPANY:
                    if (!DeviceModel.isFocusable) {
                        caption = self.context.getString(R.string.general_reply);
                        callback = new AlertActionBlock(self, 3);
                    }
                    break;
            }

            // With no caption the neutral button stays null; e.g. a reply alert on a focusable
            // device ends with Cancel only, plus Open for an image.
            alertDialogModel.neutralButton = caption != null ? new LabeledBlock(caption, callback) : null;
        }
        
        return alertDialogModel;
    }
}
