/*
 * Decides what to show when a chat message arrives, choosing between an alert dialog, a queued
 * direct operation, or nothing at all. The choice depends on the screen on top, whether the
 * message's company matches the default company (or expert mode is on), the message content, and a
 * one-shot push flag. dispatchMessage does not decide anything itself; it queues a
 * CompositeCallback on DialogManager. The static handleReceivedMessage makes the decision for a
 * given instance, building dialog models through createAlertDialog or starting operations through
 * runDirectOperation. markPushHandling, clear and reset arm the handlingPush flag, which the
 * home-screen branch reads and disarms.
 */
package com.dorvano.client.core;

import androidx.fragment.app.Fragment;

import com.dorvano.client.application.ConstantsHolder;
import com.dorvano.client.application.LinkTarget;
import com.dorvano.client.dependencies.webrtc.activities.WebRtcActivity;
import com.dorvano.client.layout.activities.BaseDrawerActivity;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.fragments.customer.CustomerChatRoomFragment;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.data.ItemType;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.roots.BaseActivity;
import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.core.operations.BlockOperation;
import com.syvonia.jfkit.data.Hook;

import alerts.AlertDialogModel;
import app.dialogs.DialogManager;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;

import java.util.Objects;

/**
 * Subclasses only supply displayText; every other instance method except dispatchMessage is final,
 * so the routing below cannot be overridden.
 */
public abstract class MessageNotifier extends BaseLoggable {

    /**
     * One-shot flag, set by markPushHandling, clear and reset. Only the CONTEXT_HOME branch of
     * handleReceivedMessage reads it and sets it back to false. A mark therefore survives any
     * number of messages arriving on other screens.
     */
    private boolean handlingPush;
    /**
     * Package-private, so code elsewhere in the package may assign it; in this class only
     * cancelPendingOperation touches it, calling f and then nulling it.
     */
    AsynchronousBlockOperation pendingOperation;

    /**
     * All new received message should be dispatched here
     *
     * @param chatRoomMessage the received message
     */
    public void dispatchMessage(final ChatRoomMessage chatRoomMessage, final boolean handlingPush, final Company company) {
        // The tag is captured now and carried into the queued callback, so logging done later
        // while handling the message uses this notifier's tag.
        LogTagSupplier tag = getLogTag();
        // Handling is deferred to DialogManager's queue rather than done inline; note the
        // CompositeCallback constructor takes the company before the message, unlike this method's
        // parameters.
        DialogManager.enqueueRequest(new CompositeCallback(this, company, chatRoomMessage, tag, handlingPush));
    }

    /**
     * Returns the model of the dialog to show, or null when no dialog is wanted: no current
     * activity, already in that company's chat, only logged, or a direct operation was queued
     * instead. alertCompany must be non-null because its code is read unconditionally.
     */
    public static AlertDialogModel handleReceivedMessage(MessageNotifier instance, final Company alertCompany, final ChatRoomMessage chatRoomMessage, LogTagSupplier tag, boolean handlingPush) {
        BaseActivity rootActivity = DialogManager.getCurrentActivity();
        // With no current activity there is nowhere to present anything, so the routine stops
        // before any company or screen lookups.
        if (null == rootActivity) {
            return null;
        }
        AlertDialogModel model = null;
        String alertCompanyId = alertCompany.code;
        boolean isOnAlertCompany;
        // In expert mode every message counts as coming from the current company, so the
        // change-company and simple dialogs below are never chosen then.
        if (PersistenceHelper.isExpertModeActive()) {
            isOnAlertCompany = true;
        } else {
            final Company defaultCompany = PersistenceHelper.getDefaultCompany();
            final String defaultCompanyId = defaultCompany == null ? null : defaultCompany.code;
            // Objects.equals compares codes null-safely: a default code "A" against an alert code
            // "B" gives false, and a missing default company against a null alert code gives true.
            isOnAlertCompany = Objects.equals(defaultCompanyId, alertCompanyId);
        }

        // The screen is classified from the activity on top; a null here maps to NO_CONTEXT.
        final BaseActivity currentActivity = DialogManager.getCurrentActivity();
        final ChatContext context;
        if (currentActivity == null) {
            context = ChatContext.NO_CONTEXT;
        } else if (currentActivity instanceof WebRtcActivity) {
            context = ChatContext.CONTEXT_ASSISTANCE;
        } else if (!(currentActivity instanceof CustomerActivity) && !(currentActivity instanceof ExpertActivity)) {
            context = ChatContext.CONTEXT_OTHER;
        } else {
            // The cast requires both CustomerActivity and ExpertActivity to derive from
            // BaseDrawerActivity; the fragment on top of its back stack then separates the chat
            // screen from any other screen.
            BaseDrawerActivity drawerActivity = (BaseDrawerActivity) currentActivity;
            final Fragment fragment = drawerActivity.backStack.getTop();
            if (null == fragment) {
                context = ChatContext.NO_CONTEXT;
            } else if (fragment instanceof CustomerChatRoomFragment) {
                context = ChatContext.CONTEXT_CHAT;
            } else {
                context = ChatContext.CONTEXT_HOME;
            }
        }
        // Each case either builds a model, queues a direct operation while leaving the model null,
        // or only logs.
        switch (context) {
            case NO_CONTEXT:
                AppLog.criticalTagged(tag, "annot manage message with no presenting activity ");
                break;
            case CONTEXT_ASSISTANCE:
                // The order of checks sets the priority: an image message gets the image dialog
                // even if it also has a link range, and translated text only counts when there is
                // neither an image nor a link.
                if (chatRoomMessage.getContentType() == ItemType.IMAGE) {
                    model = instance.createAlertDialog(chatRoomMessage, alertCompany, AlertDialogType.ALERT_DIALOG_WITH_OPEN_IMAGE);
                } else if (chatRoomMessage.getLinkRange() != null) {
                    model = instance.createAlertDialog(chatRoomMessage, alertCompany, AlertDialogType.ALERT_DIALOG_WITH_OPEN_FILE);
                } else if (chatRoomMessage.getTranslatedText() != null) // SPEECH ENHANCED
                {
                    // Speech-enhanced messages go through a queued operation instead of a dialog,
                    // so this path returns null.
                    instance.runDirectOperation(chatRoomMessage, alertCompany, AlertDialogType.DIRECT_OPERATION_SHOW_SPEECH_ENHANCED_DIALOG);
                } else {
                    AlertDialogType actionType;
                    // Replying is offered only for the current company; messages from another
                    // company get the simple dialog.
                    if (isOnAlertCompany) {
                        actionType = AlertDialogType.ALERT_DIALOG_WITH_REPLY;
                    } else {
                        actionType = AlertDialogType.ALERT_DIALOG_SIMPLE;
                    }

                    model = instance.createAlertDialog(chatRoomMessage, alertCompany, actionType);
                }
                break;
            case CONTEXT_CHAT:
                // already in the chat of that company: no alert needed
                if (isOnAlertCompany) {
                    AppLog.debugTagged(tag, "Already in chat - skipping alert");
                } else {
                    // The user is in the chat of a different company, so the dialog offers to
                    // switch company.
                    AppLog.debugTagged(tag, "Received in chat - Changing company");
                    AlertDialogType actionType = AlertDialogType.ALERT_DIALOG_WITH_CHANGE_COMPANY;
                    model = instance.createAlertDialog(chatRoomMessage, alertCompany, actionType);
                }
                break;
            case CONTEXT_HOME: {
                // Reading then clearing the flag makes it one-shot. After markPushHandling, the
                // first home-screen message with handlingPush true opens the chat directly. A
                // second such message finds the flag false and drops to the dialog branches below.
                boolean wasHandlingPush = instance.handlingPush;
                instance.handlingPush = false;
                AppLog.debugTagged(tag, "Sent as notification: " + handlingPush + "; Handling push notification: " + wasHandlingPush);
                if (!PersistenceHelper.isExpertModeActive()) {
                    ConstantsHolder.getConstants();
                }
                // Both the per-message parameter and the instance flag must be true; either one
                // alone leads to the ordinary dialog branches.
                if (handlingPush && wasHandlingPush) {
                    // open chat direct
                    AlertDialogType actionType;
                    if (isOnAlertCompany) {
                        AppLog.debugTagged(tag, "Notification on default company - forcing open chat");
                        // A direct open-chat operation is queued, and model stays null.
                        instance.runDirectOperation(chatRoomMessage, alertCompany, AlertDialogType.DIRECT_OPERATION_OPEN_CHAT);
                    } else {
                        AppLog.debugTagged(tag, "normal on other company - asking for chat ");
                        actionType = AlertDialogType.ALERT_DIALOG_WITH_CHANGE_COMPANY;
                        model = instance.createAlertDialog(chatRoomMessage, alertCompany, actionType);
                    }
                } else if (isOnAlertCompany) {
                    AlertDialogType actionType;
                    // For the current company, expert mode gets a reply-in-place dialog while
                    // customer mode gets an open-chat confirmation.
                    if (PersistenceHelper.isExpertModeActive()) {
                        AppLog.debugTagged(tag, "normal on default company - reply in-place ");
                        actionType = AlertDialogType.ALERT_DIALOG_WITH_REPLY;
                        // reply in place
                        model = instance.createAlertDialog(chatRoomMessage, alertCompany, actionType);
                    } else {
                        // just open chat (or not) from a confirmation dialog
                        AppLog.debugTagged(tag, "normal on default company - asking for chat ");
                        actionType = AlertDialogType.ALERT_DIALOG_WITH_OPEN_CHAT;
                        model = instance.createAlertDialog(chatRoomMessage, alertCompany, actionType);
                    }
                } else {
                    AlertDialogType actionType;
                    // Message from another company: the dialog asks to switch company.
                    AppLog.debugTagged(tag, "normal on other company - asking for chat ");
                    actionType = AlertDialogType.ALERT_DIALOG_WITH_CHANGE_COMPANY;
                    model = instance.createAlertDialog(chatRoomMessage, alertCompany, actionType);
                }
                break;
            }
            case CONTEXT_OTHER: {
                if (!PersistenceHelper.isExpertModeActive()) {
                    ConstantsHolder.getConstants();
                }
                AppLog.debugTagged(tag, "other activity - normal on default company - asking for chat ");
                // Because isOnAlertCompany is always true in expert mode, expert users on other
                // screens always get the open-chat dialog.
                if (isOnAlertCompany) {
                    // just open chat (or not) from a confirmation dialog
                    AlertDialogType actionType = AlertDialogType.ALERT_DIALOG_WITH_OPEN_CHAT;
                    model = instance.createAlertDialog(chatRoomMessage, alertCompany, actionType);
                } else {
                    AlertDialogType actionType = AlertDialogType.ALERT_DIALOG_WITH_CHANGE_COMPANY;
                    model = instance.createAlertDialog(chatRoomMessage, alertCompany, actionType);
                }
                break;
            }
        }

        // A further BlockOperation is queued only when a model was built and LinkTarget.DEFAULT
        // differs from LinkTarget.WEB; it runs at the same DialogManager.operationPriority as the
        // direct operations.
        if (null != model) {
            ConstantsHolder.getConstants();
            if ((LinkTarget.DEFAULT != LinkTarget.WEB)) {
                BlockOperation displayOperation = new BlockOperation(new BlockRunner(1, chatRoomMessage));
                displayOperation.s(DialogManager.operationPriority);
                DialogManager.enqueueOperation(displayOperation);
            }
        }

        // Null here covers the skipped, logged-only and direct-operation cases alike.
        return model;
    }

    /** dispatchMessage under the name the assistance screens use. */
    public final void handleMessage(final ChatRoomMessage chatRoomMessage, final boolean handlingPush, final Company company) {
        dispatchMessage(chatRoomMessage, handlingPush, company);
    }

    public abstract void displayText(String text);

    /**
     * Arms the one-shot flag that the next home-screen message in handleReceivedMessage reads and
     * clears.
     */
    public final void markPushHandling() {
        handlingPush = true;
    }

    /** A push notification was opened: the next message comes from it (see markPushHandling). */
    public final void clear() {
        markPushHandling();
    }

    /**
     * Like clear, this only arms the push flag.
     */
    public final void reset() {
        markPushHandling();
    }

    /**
     * The null check makes a repeated call a no-op, and nulling the field after f ensures the same
     * operation is never acted on twice.
     */
    public final void cancelPendingOperation() {
        if (null == pendingOperation) {
            return;
        }
        pendingOperation.f();
        pendingOperation = null;
    }

    /** The speech dialog closed: the operation waiting for it goes on. */
    public final void onDialogClosed() {
        cancelPendingOperation();
    }

    /** The HUD animation ended: the operation waiting for it goes on. */
    public final void update() {
        cancelPendingOperation();
    }

    public final void runDirectOperation(final ChatRoomMessage chatRoomMessage, final Company company, AlertDialogType actionType) {

        // The controller is built before the action type is checked, so types with no operation
        // still construct one.
        final ChatAlertController alertController = new ChatAlertController(this, chatRoomMessage, company);
        AsynchronousBlockOperation operation = null;
        // The hook is handed to both blocks before the operation exists; the operation itself is
        // given to the hook through b only after it has been built.
        Hook<AsynchronousBlockOperation> hook = new Hook<>();
        switch (actionType) {
            case DIRECT_OPERATION_SHOW_SPEECH_ENHANCED_DIALOG:
                operation = new AsynchronousBlockOperation(new PendingOperationBlock(alertController, hook, 0));
                break;
            case DIRECT_OPERATION_OPEN_CHAT:
                ConstantsHolder.getConstants();
                operation = new AsynchronousBlockOperation(new PendingOperationBlock(alertController,
                        hook, 1));
                break;
            // Any other action type, such as the ALERT_DIALOG_* values, leaves operation null, so
            // nothing is queued.
            default:
                break;
        }
        if (operation == null) {
            return;
        }
        // Priority, runner and hook are all set before the operation is handed to DialogManager.
        operation.s(DialogManager.operationPriority);
        operation.r(new BlockRunner(2, hook));
        hook.b(operation);
        DialogManager.enqueueOperation(operation);
    }

    /**
     * A fresh controller is built per call, and the model itself comes from the static buildAlert.
     */
    public final AlertDialogModel createAlertDialog(ChatRoomMessage message, Company company, AlertDialogType actionType) {
        ChatAlertController alertController = new ChatAlertController(this, message, company);
        return ChatAlertController.buildAlert(alertController, actionType);
    }
}
