/*
 * Expert-side chat room screen for one selected customer. The customer set through setCustomer
 * decides which room is entered and left, which messages are downloaded, and which customer code
 * goes with every outgoing text, photo and quote lookup. onStart registers a status listener and a
 * channel observer and enters the room, and onStop reverses those steps. Text, photo and quote
 * requests first read the current expert from ExpertCoreManager and check its name, company code
 * and webToken, plus the customer code. They then hand the work to ExpertNetworkManager or a local
 * queue, with callbacks that hold the fragment weakly.
 */
package com.dorvano.client.layout.fragments.expert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.dorvano.assistance.speech.SpeechResponseBlock;
import com.dorvano.client.application.SwitchedBlock;
import com.dorvano.client.databinding.ChatComposerBinding;
import com.dorvano.client.dependencies.webrtc.activities.QueuePinFailureBlock;
import com.dorvano.client.dependencies.webrtc.fragments.MultiTaskBlock;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.adapters.viewholders.chat.room.ClickListener;
import com.dorvano.client.layout.fragments.common.BaseChatRoomFragment;
import com.dorvano.client.layout.fragments.common.ListClearer;
import com.dorvano.client.layout.fragments.customer.QuoteFetchCallback;
import com.dorvano.core.managers.ChannelOperationBlock;
import com.dorvano.core.managers.ChatActionBlock;
import com.dorvano.core.managers.ExpertCoreManager;
import com.dorvano.core.managers.SimpleCompletionHandler;
import com.dorvano.core.utilities.UserStatus;
import com.dorvano.data.AgreementData;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.data.Expert;
import com.dorvano.data.StringPair;
import com.dorvano.persistence.PersistenceHelper;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.data.Images;
import com.syvonia.jfkit.utilities.ParameterizedLazy;
import com.syvonia.jfkit.utilities.Utilities;
import app.auth.NetworkManager;
import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import errors.ErrorCode;
import errors.ErrorFactory;
import chat.ChatMessageItem;
import app.auth.ExpertNetworkManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Objects;

/**
 * Fragment responsible for providing chat room for expert.
 */
public class ExpertChatRoomFragment extends BaseChatRoomFragment
{
@SuppressWarnings("unused")
public static final int NO_ID = 0;

/**
 * Both observers are built from this fragment on first demand. onStart adds, and onStop removes,
 * whatever a(this) returns, so each add and remove works with the holder's value for the same
 * fragment.
 */
private final ParameterizedLazy<SignalObserver, ExpertChatRoomFragment> chatRoomObserver =
        ParameterizedLazy.b(fragment -> new SignalObserver(fragment));
private final ParameterizedLazy<ChatRoomObserver, ExpertChatRoomFragment> messageUpdateListener =
        ParameterizedLazy.b(fragment -> new ChatRoomObserver(fragment));
private final OperationQueue chatRoomMessageUpdateQueue =
        OperationQueue.n(1, "ExpertChatRoomFragment.chatRoomMessageUpdateQueue");

/**
 * The selected customer. Every read and write happens under this fragment's monitor, through the
 * synchronized getters and setCustomer. Null means no customer, and then every request that needs
 * a customer code stops early.
 */
@Nullable
private ChatMessage2 customer;
/**
 * Last status passed to setOnline, read by updateOnlineStatusView to pick the icon and label. It
 * starts false, so a newly started screen shows offline until setOnline(true) arrives.
 */
private boolean online;

@Nullable
@Override
public final String getLogTagPrefix()
{
    return "ExpertChatRoomFragment";
}

/**
 * Returns null when neither the loaded nor the temporary messages hold the key. The Hook collects
 * the match from the consumer. A hit among loaded messages means the temporary messages are never
 * enumerated.
 */
@Override
public final ChatRoomMessage findMessageByKey(final String key)
{
    // look for the message in the loaded messages first
    final Hook<ChatRoomMessage> hook = new Hook<>();
    enumerateMessages(new SelectionConsumer(hook, 1, key));
    final ChatRoomMessage message = hook.a();
    if (message == null) {

        // fall back to the temporary messages
        enumerateTemporaryMessages(new SelectionConsumer(key, hook));
        return hook.a();
    }

    return message;
}

/**
 * Builds the list row at once and, when the quoted message is unknown, may start a background
 * fetch. In that case the returned row carries a null quote, and the fetch result is handled by
 * the callbacks below.
 */
@Nullable
@Override
public final ChatMessageItem createRowFor(@NonNull final ChatRoomMessage message)
{
    // check if message is actually a quote
    ChatRoomMessage quoted = null;
    // getSender() is used as the quoted message's ID. A null value means the message quotes
    // nothing, and the row is built directly.
    final String quoteID = message.getSender();
    if (quoteID != null) {

        // find the quoted message
        quoted = findMessageByKey(quoteID);
        // A fetch is considered only when the quote is neither loaded nor a temporary quote. An
        // empty quoteID that matches nothing also reaches here and is logged rather than fetched.
        if (quoted == null && !hasTemporaryQuote(quoteID)) {

            final LogTagSupplier logTAG = getLogTag();
            if (TextUtils.isEmpty(quoteID)) {
                AppLog.errorTagged(logTAG,
                        "Failed to fetch quote: missing quoteID.");
            } else {

                final ExpertCoreManager channel = ExpertCoreManager.getInstance();
                final Expert expert = channel.getCurrentExpert();
                if (expert == null) {
                    AppLog.errorFormatted(logTAG,
                            "Failed to fetch quote: missing expert."
                                    + " [quoteID = '%s']",
                            new Object[] {quoteID});
                } else {

                    final String email = expert.name;
                    // expert.name is checked as a precondition here. The request itself takes only
                    // companyCode, webToken and the customer code.
                    if (TextUtils.isEmpty(email)) {
                        AppLog.errorFormatted(logTAG,
                                "Failed to fetch quote: missing expert email."
                                        + " [quoteID = '%s']",
                                new Object[] {quoteID});
                    } else {
                        final Company company = expert.company;
                        if (company == null) {
                            AppLog.errorFormatted(logTAG,
                                    "Failed to fetch quote: missing company."
                                            + " [quoteID = '%s']",
                                    new Object[] {quoteID});
                        } else {

                            final String companyCode = company.code;
                            if (TextUtils.isEmpty(companyCode)) {
                                AppLog.errorFormatted(logTAG,
                                        "Failed to fetch quote: missing company code."
                                                + " [quoteID = '%s']",
                                        new Object[] {quoteID});
                            } else {

                                final String webToken = expert.webToken;
                                if (TextUtils.isEmpty(webToken)) {
                                    AppLog.errorFormatted(logTAG,
                                            "Failed to fetch quote: missing expert webToken."
                                                    + " [quoteID = '%s']",
                                            new Object[] {quoteID});
                                } else {

                                    final String childCode = getCustomerCode();
                                    if (TextUtils.isEmpty(childCode)) {
                                        AppLog.errorFormatted(logTAG,
                                                "Failed to fetch quote: missing customer code."
                                                        + " [quoteID = '%s']",
                                                new Object[] {quoteID});
                                    } else if (isQueued(quoteID)) {

                                        // Reached only when isQueued(quoteID) returned true.
                                        // Otherwise no request and no log are made for this quote,
                                        // and the row is still returned without it.
                                        AppLog.infoTagged(logTAG,
                                                String.format(Locale.US,
                                                        "Fetching quote."
                                                                + " [quoteID = '%s']",
                                                        quoteID));

                                        // The callbacks get a weak reference, so the pending
                                        // request does not keep the fragment reachable after the
                                        // screen is gone.
                                        final WeakReference<ExpertChatRoomFragment> thiz = new WeakReference<>(this);
                                        final NetworkManager app = channel.getClient();
                                        // All three blocks share quoteID, and the integers 4, 3
                                        // and 1 are passed as given. onQuoteSelected runs the same
                                        // lookup with its own codes (3, 1, 0) and with the flag
                                        // passed to getMessagesAround set to true instead of
                                        // false.
                                        final Blocks.Completion completion = new Blocks.Completion<>(
                                                new QuoteFetchCallback(
                                                        4,
                                                        logTAG,
                                                        quoteID,
                                                        thiz),
                                                new ChatRoomFailureHandler(
                                                        logTAG,
                                                        quoteID,
                                                        3),
                                                new WeakScreenBlock(
                                                        thiz,
                                                        quoteID,
                                                        1));
                                        ((ExpertNetworkManager) app).getExecutor()
                                                .execute(manager -> ExpertNetworkManager.getMessagesAround(companyCode, webToken, childCode,
                                quoteID, childCode, false, completion, (ExpertNetworkManager) manager),
                                                        new SpeechResponseBlock(1, completion));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // Returned whether or not a fetch started. quoted is null when the message is not a quote or
    // its quote is not loaded yet.
    return new ChatMessageItem(message, quoted, true);
}

@Override
public final void onViewCreated(View view,
                                Bundle savedFragmentState)
{
    super.onViewCreated(view, savedFragmentState);

    // binding may be null here, in which case the composer keeps its default background.
    if (binding != null) {
        binding.composerView.setBackgroundResource(R.drawable.shape_border_message_view);
    }
}

/**
 * The key returned by setSelectedKey(null) becomes the photo's agreement key, the same key call
 * that setComposerText makes for text.
 */
@Override
public final void setImage(@NonNull Bitmap image)
{
    sendPhoto(setSelectedKey(null),
            image);
}

@Override
public final String getQuoteText(@NonNull final ChatRoomMessage message)
{
    String quoteText = message.getSubject();
    if (TextUtils.isEmpty(quoteText)) {

        // fetch expert's name if subject is blank
        final Expert expert = PersistenceHelper.getDefaultExpert();
        if (expert != null) {
            quoteText = expert.getDisplayName();
        } else {
            quoteText = null;
        }
    }

    return quoteText;
}

@Nullable
public final String getCustomerCode()
{
    // Locks the same monitor as setCustomer, so a read waits for a running update. It returns null
    // when no customer is set.
    synchronized (this) {
        return customer != null
                ? customer.getCustomerId()
                : null;
    }
}

@Nullable
public final String getCustomerName()
{
    synchronized (this) {
        return customer != null
                ? customer.getCustomerFullName()
                : null;
    }
}

/**
 * Objects.equals lets a repeated call, or a null-to-null call, return without side effects. The
 * old customer is captured before the assignment because the room to leave is known only from it.
 */
public final synchronized void setCustomer(@Nullable final ChatMessage2 childMessage)
{
    final ChatMessage2 oldCustomer = customer;
    if (Objects.equals(oldCustomer,
                       childMessage)) {
        // do nothing as customer has not changed
        return;
    }

    customer = childMessage;
    // Example: switching from customer A to B while started and connected leaves A's room, enters
    // B's, shows B's name on the activity and downloads B's messages. Switching to null enters
    // nothing, because enterChatRoom ignores an empty code, and downloadMessages then passes a
    // ListClearer to updateMessages.
    Utilities.i(getView(), view -> {
        // A started screen leaves the old customer's room and enters the new one.
        if (isStarted() && UserStatus.isExpertConnected()) {
            if (oldCustomer != null) {
                exitChatRoom(oldCustomer.getCustomerId());
            }
            enterChatRoom(getCustomerCode());
        }
        notifyActivityCustomer();
        downloadMessages();
    }, null);
}

/**
 * The view is refreshed only on a change, and only when isFragmentResumed() holds and a binding exists. Otherwise
 * h0 refreshes it later from the stored flag.
 */
public final void setOnline(final boolean isOnline)
{
    if (online != isOnline) {

        // update status field
        online = isOnline;
        if (isFragmentResumed() && binding != null) {
            updateOnlineStatusView(this, binding);
        }
    }
}

@Override
public final void setSendButton(@NonNull ImageButton sendButton)
{
    // The listener holds only a weak reference, so a button kept elsewhere does not keep the
    // fragment alive. 25 is passed to ClickListener as given.
    WeakReference<ExpertChatRoomFragment> target = new WeakReference<>(this);
    sendButton.setOnClickListener(new ClickListener(target, 25));
}

@Override
public final void setCameraButton(@NonNull ImageButton cameraButton)
{
    // GONE also removes the button's space, so the composer is laid out without camera and gallery
    // controls.
    cameraButton.setVisibility(View.GONE);
}

@Override
public final void setGalleryButton(@NonNull ImageButton galleryButton)
{
    galleryButton.setVisibility(View.GONE);
}

@Override
public final void setEmojiButton(@NonNull ImageButton emojiButton)
{
    WeakReference<ExpertChatRoomFragment> target = new WeakReference<>(this);
    // ChatRoomClickListener receives both the fragment itself and a weak reference to it. The send
    // button's listener receives only the weak one.
    emojiButton.setOnClickListener(new ChatRoomClickListener(this, target));
}

/**
 * Does nothing when the host is not an ExpertActivity. Passes a null name when isStarted() is false,
 * which clears the name shown.
 */
@UiThread
public final void notifyActivityCustomer()
{
    // set customer name on activity
    final ExpertActivity activity = (ExpertActivity) Utilities.b(ExpertActivity.class,
            getActivity());
    if (activity != null) {

        String customerName = isStarted()
                ? getCustomerName()
                : null;

        activity.setCustomerName(customerName);
    }
}

/**
 * Mirrors h0. The chat room is left only while the expert is connected, and both observers are
 * removed before super.onStop().
 */
@Override
public final void onStop()
{
    if (UserStatus.isExpertConnected()) {
        // Uses the current customer code. With no customer, exitChatRoom returns at once without a
        // request.
        exitChatRoom(getCustomerCode());
    }

    // remove system observer
    UserStatus.removeListener(chatRoomObserver.a(this));

    // remove channel observer
    ExpertCoreManager.getInstance()
            .removeObserver(messageUpdateListener.a(this));

    super.onStop();
}

/**
 * super.onStart() runs first. Then both observers are registered, the status view is refreshed, and the
 * chat room is entered if the expert is connected. j0 undoes each step.
 */
@Override
public final void onStart()
{
    // The base class is started before any observer is registered, so no callback reaches this
    // fragment before its own start-up has run.
    super.onStart();

    // download chat room messages when customer connection changes
    UserStatus.addListener(chatRoomObserver.a(this));

    // register channel observer
    ExpertCoreManager.getInstance()
            .addObserver(messageUpdateListener.a(this));

    // update online status view
    if (binding != null) {
        // Draws the stored flag, which covers changes that setOnline recorded without drawing
        // while the fragment was not resumed.
        updateOnlineStatusView(this, binding);
    }

    if (UserStatus.isExpertConnected()) {
        // With no customer yet, enterChatRoom returns at once. setCustomer enters the room later
        // if a customer is chosen while the screen is started and the expert is connected.
        enterChatRoom(getCustomerCode());
    }
}

/**
 * Resume and pause both refresh the activity's customer name. What is shown depends on isStarted()
 * at that moment, since notifyActivityCustomer passes null when it is false.
 */
@Override
public final void onResume()
{
    super.onResume();
    notifyActivityCustomer();
}

@Override
public final void onPause()
{
    notifyActivityCustomer();
    super.onPause();
}

@Override
public final void setMenuVisibility(final boolean visible)
{
    // The visible argument is ignored and false is always forwarded, so this fragment never asks
    // for its options menu to be shown.
    super.setMenuVisibility(false);
}

@Override
public final void onActivityResult(int requestCode,
                                   int resultCode,
                                   Intent data)
{
    super.onActivityResult(requestCode,
            resultCode,
            data);

    // Only RESULT_OK and RESULT_CANCELED lift the call suppression set by openPhotoLibrary and
    // launchCamera. Any other code leaves calls suppressed.
    if (resultCode == Activity.RESULT_OK ||
            resultCode == Activity.RESULT_CANCELED) {

        // resume calls
        final ExpertActivity activity = (ExpertActivity) Utilities.b(ExpertActivity.class,
                getActivity());
        if (activity != null) {
            activity.setInCallSuppressed(false);
        }
    }
}

@Override
public final void openPhotoLibrary()
{
    // suppress calls from activity
    final ExpertActivity activity = (ExpertActivity) Utilities.b(ExpertActivity.class,
            getActivity());
    if (activity != null) {
        // Suppression must be set before the picker opens. onActivityResult lifts it for
        // RESULT_OK or RESULT_CANCELED.
        activity.setInCallSuppressed(true);
    }

    super.openPhotoLibrary();
}

@Override
public final void launchCamera(@NonNull final Context context,
                               @NonNull final Intent intent,
                               @NonNull final File file)
{
    // suppress calls from activity
    final ExpertActivity activity = (ExpertActivity) Utilities.b(ExpertActivity.class,
            getActivity());
    if (activity != null) {
        // Same suppression as openPhotoLibrary, set before the camera starts. onActivityResult
        // lifts it.
        activity.setInCallSuppressed(true);
    }

    super.launchCamera(context,
            intent,
            file);
}

/**
 * Loads the context around a quoted message, one load at a time through quoteContextMessage.
 * Quotes of temporary messages go to the base class instead.
 */
@Override
public final void onQuoteSelected(final ChatRoomMessage message)
{
    if (quoteContextMessage != null) {
        return;
    }

    // let the base class handle quotes of temporary messages
    final boolean[] found = {false};
    // A one-element array lets the consumer report a match back to this method.
    enumerateTemporaryMessages(new SelectionConsumer(found, 2, message));
    if (found[0]) {
        super.onQuoteSelected(message);
        return;
    }

    final String quoteID = message.getId();
    // Only IDs for which hasTemporaryQuote is true go on to a context fetch. Any other ID returns
    // without changing state.
    if (!hasTemporaryQuote(quoteID)) {
        return;
    }

    // The flag and message are recorded before the checks below. While quoteContextMessage stays
    // non-null, any later selection returns at the first check.
    isFetchingQuoteContext = true;
    quoteContextMessage = message;
    if (!hasTemporaryQuote(quoteID)) {
        return;
    }

    // The same checks and log texts as createRowFor follow, with "quote context" in place of
    // "quote". Each missing value is logged and ends the method.
    final LogTagSupplier logTAG = getLogTag();
    if (TextUtils.isEmpty(quoteID)) {
        AppLog.errorTagged(logTAG,
                "Failed to fetch quote context: missing quoteID.");
        return;
    }

    final ExpertCoreManager channel = ExpertCoreManager.getInstance();
    final Expert expert = channel.getCurrentExpert();
    if (expert == null) {
        AppLog.errorFormatted(logTAG,
                "Failed to fetch quote context: missing expert."
                        + " [quoteID = '%s']",
                new Object[] {quoteID});
        return;
    }

    final String email = expert.name;
    if (TextUtils.isEmpty(email)) {
        AppLog.errorFormatted(logTAG,
                "Failed to fetch quote context: missing expert email."
                        + " [quoteID = '%s']",
                new Object[] {quoteID});
        return;
    }

    final Company company = expert.company;
    if (company == null) {
        AppLog.errorFormatted(logTAG,
                "Failed to fetch quote context: missing company."
                        + " [quoteID = '%s']",
                new Object[] {quoteID});
        return;
    }

    final String companyCode = company.code;
    if (TextUtils.isEmpty(companyCode)) {
        AppLog.errorFormatted(logTAG,
                "Failed to fetch quote context: missing company code."
                        + " [quoteID = '%s']",
                new Object[] {quoteID});
        return;
    }

    final String webToken = expert.webToken;
    if (TextUtils.isEmpty(webToken)) {
        AppLog.errorFormatted(logTAG,
                "Failed to fetch quote context: missing expert webToken."
                        + " [quoteID = '%s']",
                new Object[] {quoteID});
        return;
    }

    final String childCode = getCustomerCode();
    if (TextUtils.isEmpty(childCode)) {
        AppLog.errorFormatted(logTAG,
                "Failed to fetch quote context: missing customer code."
                        + " [quoteID = '%s']",
                new Object[] {quoteID});
        return;
    }

    // isContextQueued gates the request the way isQueued does for row quotes. A false result sends
    // nothing and logs nothing.
    if (isContextQueued(quoteID)) {

        AppLog.infoTagged(logTAG,
                String.format(Locale.US,
                        "Fetching quote context."
                                + " [quoteID = '%s']",
                        quoteID));

        final WeakReference<ExpertChatRoomFragment> thiz = new WeakReference<>(this);
        final NetworkManager app = channel.getClient();
        // This lookup passes true to getMessagesAround where createRowFor passes false, and its
        // callbacks get the codes 3, 1 and 0.
        final Blocks.Completion completion = new Blocks.Completion<>(
                new QuoteFetchCallback(
                        3,
                        logTAG,
                        quoteID,
                        thiz),
                new ChatRoomFailureHandler(
                        logTAG,
                        quoteID,
                        1),
                new WeakScreenBlock(
                        thiz,
                        quoteID,
                        0));
        ((ExpertNetworkManager) app).getExecutor()
                .execute(manager -> ExpertNetworkManager.getMessagesAround(companyCode, webToken, childCode,
                                quoteID, childCode, true, completion, (ExpertNetworkManager) manager),
                        new SpeechResponseBlock(1, completion));
    }
}

/**
 * Static and reading the fragment's online field directly, so any caller holding a binding can
 * redraw the status. True picks the online icon and label, and false the offline pair.
 */
public static void updateOnlineStatusView(final ExpertChatRoomFragment fragment,
                                          @NonNull final ChatComposerBinding fragmentBinding)
{
    if (fragment.online) {
        fragmentBinding.customerStatusIcon.setImageResource(R.drawable.ic_user_online);
        fragmentBinding.customerStatusLabel.setText(R.string.general_online);
    } else {
        fragmentBinding.customerStatusIcon.setImageResource(R.drawable.ic_user_offline);
        fragmentBinding.customerStatusLabel.setText(R.string.general_offline);
    }
}

/**
 * Asks the server to join the customer's room. Nothing is sent for a null or empty code. Example:
 * childCode "C7" gives the description customerCode = 'C7', which is used in the log line and
 * passed to both callbacks.
 */
public final void enterChatRoom(final String childCode)
{
    if (TextUtils.isEmpty(childCode)) {
        return;
    }

    final String customerDescription = "customerCode = '" + childCode + "'";
    final LogTagSupplier logTAG = getLogTag();
    AppLog.infoTagged(logTAG,
            String.format(Locale.US,
                    "Entering in chat room. [%s]",
                    customerDescription));

    final WeakReference<ExpertChatRoomFragment> thiz = new WeakReference<>(this);
    // The client from ExpertCoreManager is cast to ExpertNetworkManager, so a client of another
    // type would throw ClassCastException here.
    final NetworkManager app = ExpertCoreManager.getInstance().getClient();
    ((ExpertNetworkManager) app).enterChatRoom(
            new Blocks.Completion<>(new QueuePinFailureBlock(
                    logTAG,
                    customerDescription,
                    thiz,
                    childCode,
                    4),
                    new QuoteFetchCallback(
                            5,
                            logTAG,
                            customerDescription,
                            thiz)),
            childCode);
}

/**
 * Leaves the customer's room, with the same guard and description format as enterChatRoom. Its
 * SimpleCompletion pairs a SwitchedBlock given code 7 with a ChatRoomFailureHandler given code 0.
 */
public final void exitChatRoom(final String childCode)
{
    if (TextUtils.isEmpty(childCode)) {
        return;
    }

    final String customerDescription = "customerCode = '" + childCode + "'";
    final LogTagSupplier logTAG = getLogTag();
    AppLog.infoTagged(logTAG,
            String.format(Locale.US,
                    "Exiting from chat room. [%s]",
                    customerDescription));

    final WeakReference<ExpertChatRoomFragment> thiz = new WeakReference<>(this);
    final NetworkManager app = ExpertCoreManager.getInstance().getClient();
    ((ExpertNetworkManager) app).exitChatRoom(childCode,
            new Blocks.SimpleCompletion(
                    new SwitchedBlock(
                            7,
                            logTAG,
                            customerDescription,
                            thiz),
                    new ChatRoomFailureHandler(
                            logTAG,
                            customerDescription,
                            0)));
}

/**
 * The checks run in a fixed order, and the first one that fails passes its reason to the failure
 * handler and ends the call. A null agreementKey is allowed and is passed to setKey as is.
 */
public final void sendPhoto(@Nullable String agreementKey,
                                   Bitmap image)
{
    final LogTagSupplier logTAG = getLogTag();
    final ChatSendFailureHandler failureHandler = new ChatSendFailureHandler(logTAG, 0);

    // get expert
    final ExpertCoreManager channel = ExpertCoreManager.getInstance();
    final Expert expert = channel.getCurrentExpert();
    if (expert == null) {
        failureHandler.accept("missing expert");
        return;
    }

    final Company company = expert.company;
    if (company == null) {
        failureHandler.accept("missing company");
        return;
    }

    final String email = expert.name;
    if (TextUtils.isEmpty(email)) {
        failureHandler.accept("missing expert email");
        return;
    }

    final String webToken = expert.webToken;
    if (TextUtils.isEmpty(webToken)) {
        failureHandler.accept("missing expert webToken");
        return;
    }

    final String childCode = getCustomerCode();
    if (TextUtils.isEmpty(childCode)) {
        failureHandler.accept("missing customer code");
        return;
    }

    final String sender = expert.getDisplayName();
    if (TextUtils.isEmpty(sender)) {
        failureHandler.accept("missing sender");
        return;
    }

    final String companyCode = company.code;
    if (TextUtils.isEmpty(companyCode)) {
        failureHandler.accept("missing company code");
        return;
    }

    // create thumbnail
    final Bitmap thumb;
    // Only the thumbnail goes into AgreementData. The full image travels separately with the
    // queued block.
    try {

        thumb = Images.a(image,
                THUMBNAIL_SIZE,
                false);

    } catch (OutOfMemoryError e) {

        AppLog.errorTagged(logTAG,
                "Failed to create image thumbnail.");

        // queue image message creation
        final WeakReference<ExpertChatRoomFragment> thiz = new WeakReference<>(this);
        imageQueue.e(
                new MultiTaskBlock(
                        logTAG,
                        thiz,
                        image,
                        agreementKey,
                        4));

        return;
    }

    // create agreement data
    final AgreementData agreementData = AgreementData.fromImage(thumb);
    agreementData.setKey(agreementKey);
    agreementData.setCustomerCode(childCode);
    agreementData.setCompanyAndCustomer(new StringPair(companyCode, childCode));
    agreementData.setSenderName(sender);

    // ChainBlock on messageQueue receives the message ID, the full image, the data, and the
    // expert's name and webToken. Code 3 is passed as given.
    final String messageID = agreementData.getId();
    messageQueue.e(new ChainBlock(
            this,
            image,
            messageID,
            agreementData,
            email,
            webToken,
            3));
}

/**
 * Leading and trailing whitespace is trimmed first, so "  hi " is sent as "hi" and a
 * whitespace-only entry fails with "missing text". The remaining checks follow the same order as
 * sendPhoto.
 */
@Override
public final void setComposerText(@NonNull final String message)
{
    final String cleanedMessage = message.trim();

    final LogTagSupplier logTAG = getLogTag();
    final ChatSendFailureHandler failureHandler = new ChatSendFailureHandler(logTAG, 1);

    // check the text of the message
    if (TextUtils.isEmpty(cleanedMessage)) {
        failureHandler.accept("missing text");
        return;
    }

    // get expert
    final ExpertCoreManager channel = ExpertCoreManager.getInstance();
    final Expert expert = channel.getCurrentExpert();
    if (expert == null) {
        failureHandler.accept("missing expert");
        return;
    }

    final Company company = expert.company;
    if (company == null) {
        failureHandler.accept("missing company");
        return;
    }

    final String email = expert.name;
    if (TextUtils.isEmpty(email)) {
        failureHandler.accept("missing expert email");
        return;
    }

    final String token = expert.webToken;
    if (TextUtils.isEmpty(token)) {
        failureHandler.accept("missing expert webToken");
        return;
    }

    final String childCode = getCustomerCode();
    if (TextUtils.isEmpty(childCode)) {
        failureHandler.accept("missing customer code");
        return;
    }

    final String sender = expert.getDisplayName();
    if (TextUtils.isEmpty(sender)) {
        failureHandler.accept("missing sender");
        return;
    }

    if (TextUtils.isEmpty(company.code)) {
        failureHandler.accept("missing company code");
        return;
    }

    // create agreement data
    final AgreementData agreementData = AgreementData.fromText(cleanedMessage);
    // The key from setSelectedKey(null) becomes this message's agreement key, as for photos.
    agreementData.setKey(setSelectedKey(null));
    agreementData.setCustomerCode(childCode);
    agreementData.setCompanyAndCustomer(new StringPair(company.code, childCode));
    agreementData.setSenderName(sender);

    // add temporary message
    addTemporaryMessage(agreementData);

    // send to server
    final NetworkManager connectionManager = ExpertCoreManager.getInstance().getClient();
    // The temporary message is added before the request starts. Both completion callbacks receive
    // the same agreementData, with codes 2 and 3.
    final Blocks.Completion completion = new Blocks.Completion<>(new ChannelCompletionCallback(
            this,
            agreementData,
            2), new ChannelCompletionCallback(
            this,
            agreementData,
            3));
    ((ExpertNetworkManager) connectionManager).sendChatRoomMessage(
            email, token,
            agreementData, completion);
}

/**
 * Tells the server the expert is writing to the current customer. Without a customer code, it only
 * logs a warning and sends nothing.
 */
@Override
public final void sendWritingNotification()
{
    final LogTagSupplier logTAG = getLogTag();
    final String childCode = getCustomerCode();
    if (TextUtils.isEmpty(childCode)) {
        AppLog.warnTagged(logTAG,
                "Failed to send chat room writing message notification: missing customer code.");
        return;
    }

    final NetworkManager app = ExpertCoreManager.getInstance().getClient();
    final Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(
            () -> AppLog.infoTagged(logTAG, "Chat room writing message notification sent. [customerCode = '" + childCode + "']"),
            new ChatRoomFailureHandler(
                    logTAG,
                    childCode,
                    2));
    final ExpertNetworkManager manager = (ExpertNetworkManager) app;
    if (TextUtils.isEmpty(childCode)) {
        completion.d(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing customer code.", null), true);
        return;
    }

    final LogTagSupplier managerTAG = manager.getLogTag();
    // Runs a ChannelOperationBlock with code 10 on the manager's executor. The completion logs the
    // code on success and otherwise uses a ChatRoomFailureHandler with code 2.
    manager.getExecutor()
            .execute(new ChannelOperationBlock(childCode, managerTAG, completion, 10),
                    new SimpleCompletionHandler(completion, 1));
}

/**
 * With no customer code, the list is handed a ListClearer. A missing expert, email, company,
 * company code or webToken ends the call silently, with no log and no change to the list.
 */
public final void downloadMessages()
{
    // get customer code
    final String childCode = getCustomerCode();
    if (TextUtils.isEmpty(childCode)) {
        updateMessages(new ListClearer());
        return;
    }

    // get expert
    final ExpertCoreManager channel = ExpertCoreManager.getInstance();
    final Expert expert = channel.getCurrentExpert();
    if (expert != null) {

        // get email
        final String email = expert.name;
        if (!TextUtils.isEmpty(email)) {

            final Company company = expert.company;
            if (company != null) {

                // get company code
                final String companyCode = company.code;
                if (!TextUtils.isEmpty(companyCode)) {

                    // get expert webToken
                    final String webToken = expert.webToken;
                    if (!TextUtils.isEmpty(webToken)) {

                        // download messages
                        final LogTagSupplier logTAG = getLogTag();

                        AppLog.infoTagged(logTAG,
                                "Downloading chat messages.");

                        final WeakReference<ExpertChatRoomFragment> thiz = new WeakReference<>(this);
                        final NetworkManager app = channel.getClient();
                        // Both completion slots get their own ChatDownloadCallback holding the
                        // fragment weakly. The ChatActionBlock carries code 5.
                        final Blocks.Completion completion = new Blocks.Completion<>(
                                new ChatDownloadCallback(
                                        logTAG,
                                        thiz),
                                new ChatDownloadCallback(
                                        logTAG,
                                        thiz));
                        ((ExpertNetworkManager) app).getExecutor()
                                .execute(new ChatActionBlock(
                                                email, webToken,
                                                companyCode, childCode,
                                                completion,
                                                5),
                                        new SpeechResponseBlock(1, completion));
                    }
                }
            }
        }
    }
}
}
