package com.dorvano.client.core;

/**
 * The type of alert shown for an incoming chat message.
 */
public enum AlertDialogType {
    /**
     * An alert dialog with only an "OK" button.
     */
    ALERT_DIALOG_SIMPLE,

    /**
     * An alert with 2 options: "Reply" or "Cancel".
     */
    ALERT_DIALOG_WITH_OPEN_CHAT,

    /**
     * An alert dialog with an option to open a URI.
     */
    ALERT_DIALOG_WITH_OPEN_FILE,

    /**
     * An alert dialog with an option to open/ view an image.
     */
    ALERT_DIALOG_WITH_OPEN_IMAGE,

    /**
     * An alert dialog with 2 options: "Reply" or "Cancel".
     */
    ALERT_DIALOG_WITH_REPLY,

    /**
     * This alerts the user, with 2 options, "Reply" or "Cancel",
     * that the company has changed; choosing reply makes the
     * new company the default one.
     */
    ALERT_DIALOG_WITH_CHANGE_COMPANY,

    /**
     * Direct operation for opening the chat.
     */
    DIRECT_OPERATION_OPEN_CHAT,

    /**
     * Direct operation for showing a speech enhanced dialog.
     */
    DIRECT_OPERATION_SHOW_SPEECH_ENHANCED_DIALOG;
}
