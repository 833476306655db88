/*
 * Runs one of many small, unrelated actions chosen by an integer kind, and each action casts the
 * held target and argument to the types it expects. An instance is built with a fixed kind and
 * later run through b(), which switches on that kind. Some actions store a result in a Hook;
 * others forward to completions, executors, the dialog queue or the main thread. Any kind without
 * its own case falls to the alert dialog path, and a target or argument of the wrong type for the
 * chosen kind throws ClassCastException when that case runs.
 */
package com.dorvano.assistance.speech;

import android.content.Intent;
import android.net.Uri;

import alerts.AlertDialogModel;
import alerts.DialogModel;
import app.auth.CustomerNetworkManager;
import app.auth.ExpertNetworkManager;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.calls.CustomerInvitation;
import app.device.IsoDateConverter;
import app.device.MainThreadHandlers;
import app.dialogs.DialogManager;
import app.dialogs.DialogTask;
import app.dispatch.CallbackDispatcher;
import app.dispatch.DispatchTask;
import errors.ErrorCode;
import errors.Errors;

import com.dorvano.client.application.SwitchedBlock;
import com.dorvano.client.databinding.AbstractChatMessageBinding;
import com.dorvano.client.dependencies.webrtc.RequestPayload;
import com.dorvano.client.layout.activities.DeepLinkObserver;
import com.dorvano.client.layout.adapters.viewholders.chat.room.TextMessageViewHolder;
import com.dorvano.client.layout.fragments.customer.CustomerChatRoomFragment;
import com.dorvano.client.layout.fragments.customer.CustomerIdentitySelectionFragment;
import com.dorvano.client.layout.fragments.customer.MultiActionBlock;
import com.dorvano.core.deeplinks.CustomerInvitationDeepLink;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.OperationFailureHandler;
import com.dorvano.core.managers.PushTokenBlock;
import com.dorvano.core.managers.ServerConnectionManager;
import com.dorvano.data.ChatChannel;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Customer2;
import com.dorvano.network.http.ResponseHandler;
import com.dorvano.persistence.AddResultsBlock;
import com.dorvano.persistence.StorageManager;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.messaging.FirebaseMessaging;


import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Error;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.utilities.Executor;
import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Block that runs one of several small actions, chosen by its kind, on the target and argument it holds.
 */
public final class ActionBlock implements Blocks.Block {
    /**
     * Receiver of the action; its expected type depends on kind, such as a Hook for kinds 0, 5 to
     * 8 and 10 to 12.
     */
    public final Object target;
    /**
     * Selects the case run in b(); it is final, so one instance always runs the same action.
     */
    public final int kind;
    /**
     * Value handed to the action, sometimes a second block or callback that runs after, or instead
     * of, the target's work.
     */
    public final Object argument;

    /**
     * Initializes a new instance.
     * @param target The object the action works on.
     * @param kind Selects the action run by {@link #b()}.
     * @param argument The value handed to the action.
     */
    public ActionBlock(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Initializes a new instance.
     * @param argument The value handed to the action.
     * @param target The {@link Hook hook} the action works on.
     * @param kind Selects the action run by {@link #b()}.
     * @see #b()
     */
    public ActionBlock(Object argument, Hook target, int kind) {
        // Sets the same three fields as the other constructor; only the parameter order and the
        // declared Hook type of the target differ.
        this.kind = kind;
        this.argument = argument;
        this.target = target;
    }

    @Override
    public final void b() {
        switch (kind) {
            case 26:
                // Logs first, then runs the held switched block, so the message comes before
                // whatever the block does.
                AppLog.infoTagged((LogTagSupplier) target, "Disconnected from the server.");
                ((SwitchedBlock) argument).b();
                break;
            case 10:
                // Only an operation that is present and reports true from l() gets an
                // OPERATION_CANCELED error; the Hook is emptied in every branch, so a later run of
                // this kind finds null and reports nothing.
                Operation operation = (Operation) ((Hook) target).a();
                if (operation != null && operation.l()) ((OperationFailureHandler) argument)
                        .i(Errors.create(ErrorCode.OPERATION_CANCELED, null, null));
                ((Hook) target).b(null);
                break;
            case 27:
                ((Blocks.BlockWithOptionalObject) argument)
                        .a_4((AsynchronousBlockOperation) ((Hook) target).a());
                break;
            case 25:
                ((Observers.NotificationBlock) target).a_4(argument);
                break;
            case 14:
                CustomerCoreManager.callSuperOnClose((CustomerCoreManager) target, (CustomerNetworkManager) argument);
                break;
            case 3:
                ((CustomerChatRoomFragment) target).removeTemporaryMessage((ChatRoomMessage) argument);
                break;
            // Hands the completion the value Utilities.a builds from the message and its CREATOR,
            // not the message itself.
            case 13:
                ((Blocks.Completion) target).c(Utilities.a((ChatRoomMessage) argument, ChatRoomMessage.CREATOR));
                break;
            // Runs the target block before the argument block; if the first throws, the second
            // never runs.
            case 23:
                ((Blocks.Block) target).b();
                ((Blocks.Block) argument).b();
                break;
            case 17:
                AppLog.infoTagged((LogTagSupplier) target, "Chat channel messages initial batch fetched.");
                // Queues a request of type 10 keyed by the channel id and stamped with the current
                // time, formatted by formatUtc with true, right after logging the first batch.
                StorageManager.enqueue(new RequestPayload(10,
                        ((ChatChannel) argument).getChannelId(),
                        IsoDateConverter.formatUtc(new Date(), true)));
                break;
            case 22:
                ((Blocks.FailureBlock) target).i((Throwable) argument);
                break;
            case 24:
                // The flag in slot 0 of the array decides: false sends the failure block an error
                // with code 1 in domain Executor, and true sends nothing.
                if (!((boolean[]) target)[0]) ((Blocks.FailureBlock) argument)
                        .i(new Error(1, "Executor", "Operation canceled.", null));
                break;
            case 12:
                // Same steps as kind 10: report cancellation for an operation whose l() is true,
                // then empty the Hook.
                Operation operation2 = (Operation) ((Hook) target).a();
                if (operation2 != null && operation2.l()) ((OperationFailureHandler) argument)
                        .i(Errors.create(ErrorCode.OPERATION_CANCELED, null, null));
                ((Hook) target).b(null);
                break;
            case 20:
                ((AddResultsBlock) target).a_4((ArrayList) argument);
                break;
            case 21:
                ((CallbackDispatcher) target).a_4((HashMap) argument);
                break;
            // Copies the list into a ChatMessage2 array; an empty list yields an empty array, and
            // an element of another type throws ArrayStoreException.
            case 18:
                ((Blocks.Completion) target).c(((ArrayList) argument).toArray(new ChatMessage2[0]));
                break;
            case 5:
                Intent intent = (Intent) argument;
                AppLog.info("AppLinks", "Fetching app link.");
                // Only an android.intent.action.VIEW intent is examined; any other action ends
                // here with a log line and leaves the Hook unchanged.
                if (!"android.intent.action.VIEW".equals(intent.getAction()))
                    AppLog.info("AppLinks", "No app link to fetch.");
                else {
                    Uri deeplink = intent.getData();
                    // An intent without data stops here; no link is built.
                    if (deeplink == null) AppLog.info("AppLinks", "No deep link to fetch inside app link.");
                    else {
                        CustomerInvitationDeepLink link = new CustomerInvitationDeepLink(deeplink, "Android App Link");
                        // An invalid link is only logged; only a valid one is written into the
                        // Hook, replacing what it held.
                        if (!link.isValid())
                            AppLog.warning("AppLinks", String.format(Locale.US,
                                    "Fetched deep link from app link is not valid. [deepLink = '%s']", link));
                        else {
                            AppLog.info("AppLinks", String.format(Locale.US,
                                    "Deep link fetched from app link. [deepLink = '%s']", link));
                            ((Hook) target).b(link);
                        }
                    }
                }
                break;
            case 6:
                AppLog.info("AppLinks", "Fetching deep link from Branch.");
                // The MultiActionBlock's get() supplies the Uri; null means no link, and the steps
                // that follow mirror kind 5: validate, log, and store only a valid link in the
                // Hook.
                Uri result = (Uri) ((MultiActionBlock) argument).get();
                if (result == null) AppLog.info("AppLinks", "No deep link to fetch from Branch.");
                else {
                    CustomerInvitationDeepLink deeplink = new CustomerInvitationDeepLink(result, "Branch Link");
                    if (!deeplink.isValid()) AppLog.warning("AppLinks", String.format(Locale.US,
                            "Fetched deep link from Branch is not valid. [deepLink = '%s']", deeplink));
                    else {
                        AppLog.info("AppLinks", String.format(Locale.US,
                                "Deep link fetched from Branch. [deepLink = '%s']", deeplink));
                        ((Hook) target).b(deeplink);
                    }
                }
                break;
            case 9:
                ServerConnectionManager manager = (ServerConnectionManager) target;
                Blocks.Completion tokenCompletion = (Blocks.Completion) argument;
                AppLog.infoTagged(manager, "Fetching push notifications token.");
                // Both outcomes of the completion go to PushTokenBlock instances built from the
                // same manager and token completion.
                Blocks.Completion completion = new Blocks.Completion<>(new PushTokenBlock(manager, tokenCompletion),
                        new PushTokenBlock(manager, tokenCompletion));
                AppLog.info("FirebaseMessagingService", "Fetch token task started.");
                FirebaseMessaging messaging;
                // The FirebaseMessaging instance is read while holding a lock on its class.
                synchronized (FirebaseMessaging.class) {
                    messaging = FirebaseMessaging.getInstance();
                }
                // Runs the token request on the messaging executor and listens to the resulting task.
                Task task = messaging.getToken();
                ResponseHandler successHandler = new ResponseHandler(11, completion);
                java.util.concurrent.Executor mainExecutor = TaskExecutors.MAIN_THREAD;
                // Success and failure listeners run on the main-thread executor, while the
                // canceled listener uses the overload without one; the three ResponseHandlers
                // differ only in kind (11, 12, 13) and share one completion.
                task.addOnSuccessListener(mainExecutor, successHandler);
                task.addOnCanceledListener(new ResponseHandler(12, completion));
                task.addOnFailureListener(mainExecutor, new ResponseHandler(13, completion));
                // The complete listener only logs and fires after any of the three outcomes.
                task.addOnCompleteListener(done -> AppLog.info("FirebaseMessagingService", "Fetch token task finished."));
                break;
            case 4:
                ((CustomerIdentitySelectionFragment) target).confirmDelete((Customer2) argument, true);
                break;
            case 11:
                // Schedules MultiActionBlock(19) with no completion only while the Hook is empty;
                // a stored value skips it.
                if (((Hook) target).a() == null) ((Executor) argument).b(new MultiActionBlock(19), null);
                break;
            case 16:
                ExpertCoreManager.invokeSuper((ExpertCoreManager) target, (ExpertNetworkManager) argument);
                break;
            // Empties the Hook before posting the runnable, so the Hook is already empty by the
            // time the runnable runs.
            case 0:
                ((Hook) target).b(null);
                MainThreadHandlers.runOnMainThread((Runnable) argument);
                break;
            case 28:
                // Queues a DialogTask of kind 0 at VERY_HIGH priority before finishing the held
                // operation, so the dialog is queued by the time the operation ends; the default
                // case does the same with kind 1 for an AlertDialogModel.
                DialogManager.enqueue(new DialogTask((DialogModel) target, 0),
                        Operation.QueuePriority.VERY_HIGH);
                DialogManager.finishOperation((AsynchronousBlockOperation) argument);
                break;
            case 1:
                // Wraps target and argument in a DispatchTask of kind 9 and posts it to the main
                // thread instead of running it here.
                MainThreadHandlers.runOnMainThread(new DispatchTask(target, 9, argument));
                break;
            case 8:
                // Takes the first Hook holding a non-null link, stores it in the target Hook and
                // returns, which skips the not-found log; for hooks holding null, L and M it picks
                // L and never reads the third. An empty list or all-null hooks leave the target
                // unchanged.
                for (Hook hook : (List<Hook>) argument) {
                    CustomerInvitationDeepLink link2 = (CustomerInvitationDeepLink) hook.a();
                    if (link2 == null) continue;
                    AppLog.info("AppLinks", String.format(Locale.US, "Deep link selected. [deepLink = '%s']", link2));
                    ((Hook) target).b(link2);
                    return;
                }
                AppLog.info("AppLinks", "No valid deep link found.");
                break;
            case 15:
                ((Executor) target).b(new MultiActionBlock(26), null);
                AppLog.infoTagged((LogTagSupplier) argument, "Sent logs on kicked.");
                break;
            case 19:
                ((Blocks.BlockWithOptionalObject) target).a_4((ArrayList) argument);
                break;
            case 7:
                DeepLinkObserver notifications = (DeepLinkObserver) argument;
                CustomerInvitation invitation = (CustomerInvitation) ((Hook) target).a();
                // Notifies only for an invitation that exists and is queued, building the
                // dispatcher from its singleAssistance, lastName, email and firstName with kind 1.
                if (invitation != null && invitation.queued)
                    notifications.v(new com.dorvano.client.dependencies.webrtc.views.CallbackDispatcher(invitation.singleAssistance, invitation.lastName,
                            invitation.email, invitation.firstName, 1), null);
                break;
            case 2:
                AbstractChatMessageBinding columns = (AbstractChatMessageBinding) argument;
                // Passing null clears both text rows with their labels, then both flag images on
                // the bound view.
                TextMessageViewHolder.setTextAndVisibility(columns.textRow, columns.languageLabel, null);
                TextMessageViewHolder.setTextAndVisibility(columns.translatedTextRow, columns.translatedLabel, null);
                ((TextMessageViewHolder) target).setFlagImage(columns.languageImage, null);
                ((TextMessageViewHolder) target).setFlagImage(columns.translatedLanguageImage, null);
                break;
            default:
                // Every kind not matched above, such as 29 or -1, lands here and expects an
                // AlertDialogModel target and an AsynchronousBlockOperation argument.
                DialogManager.enqueue(new DialogTask((AlertDialogModel) target, 1),
                        Operation.QueuePriority.VERY_HIGH);
                DialogManager.finishOperation((AsynchronousBlockOperation) argument);
        }
    }
}
