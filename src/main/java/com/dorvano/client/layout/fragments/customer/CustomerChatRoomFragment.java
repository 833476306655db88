/*
 * Customer-side chat room screen that shows the locally stored messages of the customer's room and
 * sends text, image and picked-file messages to it. Loads go through reloadMessages, which queues
 * a block on messageQueue; loadMessages then reads either the newest pageSize messages or those
 * since a date from ChatRoomsStore and hands them to updateMessages. The store observer registered
 * in onStart and removed in onStop keeps the list reloading only while the fragment is started.
 * pageSize is shared under the fragment's monitor, and pendingScroll and lastMessage coordinate
 * paging and scrolling to messages that are not loaded yet. Quoted messages missing locally are
 * fetched from the server at most once per key, gated by addQueuedKey or addIgnoredKey.
 */
package com.dorvano.client.layout.fragments.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.AppLog;
import app.callbacks.BlockDispatcher;
import app.callbacks.LogTagSupplier;
import app.dialogs.DialogManager;
import app.dispatch.HashUtils;
import errors.ErrorCode;
import errors.ErrorFactory;
import app.auth.CustomerNetworkManager;
import app.auth.MessagesFetchBlock;
import app.dialogs.LabeledBlock;
import chat.ChatMessageItem;
import tooltips.TooltipHelper;

import com.dorvano.assistance.drawings.shapes.flat.ActionBlock;
import com.dorvano.client.application.ScreenEdge;
import com.dorvano.client.application.SwitchedBlock;
import com.dorvano.client.core.CustomerIncomingChatMessageHandler;
import com.dorvano.client.databinding.ChatComposerBinding;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.activities.DispatchBlock2;
import com.dorvano.client.layout.adapters.viewholders.chat.room.ClickListener;
import com.dorvano.client.layout.fragments.common.BaseChatRoomFragment;
import com.dorvano.client.layout.fragments.common.ContentListener;
import com.dorvano.client.layout.fragments.common.ValueFunction;
import com.dorvano.client.layout.fragments.common.WeakRefCallbackBlock;
import com.dorvano.client.layout.fragments.expert.SelectionConsumer;
import com.dorvano.core.managers.ChannelOperationBlock;
import com.dorvano.core.managers.ServerConnectionManager;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.core.managers.SimpleCompletionHandler;
import com.dorvano.data.AgreementData;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Company;
import com.dorvano.data.Customer2;
import com.dorvano.data.StringPair;
import com.dorvano.data.Workflow;
import com.dorvano.data.WorkflowExecution;
import com.dorvano.persistence.ChatRoomsStore;
import com.dorvano.persistence.PersistenceHelper;
import com.dorvano.persistence.StorageLifecycle;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.core.operations.BlockOperation;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.data.Images;
import com.syvonia.jfkit.utilities.Utilities;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CustomerChatRoomFragment extends BaseChatRoomFragment implements StorageLifecycle {
    /**
     * Assigned 0 in the static initializer below.
     */
    public static final int INITIAL_PAGE;
    /**
     * Number of newest messages queried on a full reload; starts at 100 and is raised by
     * loadMoreIfAtTop. It is read and written only while holding this fragment's monitor.
     */
    private int pageSize = 100;

    static {
        INITIAL_PAGE = 0;
    }

    /**
     * Synchronized on the fragment, the same monitor loadMessages locks to read the value, so a
     * new size is seen by the next full reload.
     */
    public final synchronized void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    @Override
    public final void setupVoiceCommands(View view) {
        super.setupVoiceCommands(view);

        ChatComposerBinding composerBinding = binding;

        if (composerBinding != null) {
            Context context = view.getContext();
            ImageButton sendFileButton = composerBinding.sendFileButton;
            String value = context.getString(R.string.voice_command_chat_send_file_chat_message);
            ScreenEdge edge = ScreenEdge.TOP;
            TooltipHelper.setTooltip(sendFileButton, value, edge);
            TooltipHelper.setTooltip(composerBinding.sendTextButton,
                    context.getString(R.string.voice_command_chat_send_text_chat_message), edge);
        }
    }

    @Override
    public final String getLogTagPrefix() { return FRAGMENT_TAG; }

    /***************************************************************************************************
     * Actions
     **************************************************************************************************/

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ChatComposerBinding composerBinding = binding;

        if (composerBinding != null) {
            composerBinding.customerStatusContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Reads pageSize from the first fragment but delivers the result to the second. A null date
     * means a full reload of the newest pageSize messages, and a non-null date loads only messages
     * since that date. Both results are wrapped in a ValueFunction with 0 before updateMessages
     * gets them.
     */
    public static void loadMessages(CustomerChatRoomFragment customerChatRoomFragment, Date fromDate, CustomerChatRoomFragment instanceFragment) {
        if (fromDate == null) {
            int pageSize;
            // Locks the same monitor as setPageSize so the size read here is the latest one
            // written.
            synchronized (customerChatRoomFragment) {
                pageSize = customerChatRoomFragment.pageSize;
            }
            ArrayList allMessages = ChatRoomsStore.queryMessages(null, pageSize, true, false, false);
            instanceFragment.updateMessages(new ValueFunction(0, allMessages));
        } else {
            ArrayList newMessages = ChatRoomsStore.getMessagesSince(fromDate);
            instanceFragment.updateMessages(new ValueFunction(0, newMessages));
        }
    }

    /**
     * Queues the load on messageQueue, the queue setImage and onStop also use, so loads run in
     * order with that other queued work. The block gets the fragment only through a weak
     * reference, and null stands for a full reload.
     */
    public final void reloadMessages(Date fromDate) {
        WeakReference weakRef = new WeakReference<>(this);
        messageQueue.e(new SwitchedBlock(2, this, weakRef, fromDate));
    }

    @Override
    public final void save() {
        reloadMessages(null);
    }

    @Override
    public final void reset() {
        reloadMessages(null);
    }

    /**
     * Only a negative i acts. While pendingScroll is set, further calls return at once, so
     * repeated scroll events do not queue several reloads. When the first visible position is 0 or
     * less, the page grows to the current message count plus 50 (120 loaded gives 170), and a full
     * reload is queued.
     */
    public static void loadMoreIfAtTop(CustomerChatRoomFragment fragment, int i) {
        if (i < 0) {
            if (fragment.pendingScroll) {
                return;
            }

            LinearLayoutManager layoutManager = fragment.getLayoutManager();

            // Loads older messages once the first item is visible.
            if (layoutManager != null && layoutManager.findFirstVisibleItemPosition() <= 0) {
                fragment.pendingScroll = true;
                // The new size is taken from the list as it is now, before the reload below is
                // queued.
                fragment.withMessages(messages -> fragment.setPageSize(((List) messages).size() + 50));

                fragment.reloadMessages(null);
            }
        }
    }

    /**
     * Trims the field's text, clears the field and hands the text to setComposerText. For example,
     * "  hi " is sent as "hi". A whitespace-only entry becomes "", which setComposerText ignores,
     * but the field is still cleared.
     */
    public static void sendTypedText(View v, CustomerChatRoomFragment customerChatRoomFragment) {
        //noinspection unused
        ImageButton sendButton = (ImageButton) v;
        ChatComposerBinding composerBinding = customerChatRoomFragment.binding;

        if (composerBinding != null) {
            EditText messageInput = composerBinding.textField;

            Editable editable = messageInput.getText();
            String text = editable.toString().trim();
            messageInput.setText(null);

            customerChatRoomFragment.setComposerText(text);
        }
    }

    @Override
    public final void setCameraButton(ImageButton cameraButton) {
        WeakReference weakRef = new WeakReference<>(this);
        cameraButton.setOnClickListener(new ClickListener(weakRef, 5));
    }

    @Override
    public final void setGalleryButton(ImageButton galleryButton) {
        WeakReference weakRef = new WeakReference<>(this);
        galleryButton.setOnClickListener(new ClickListener(weakRef, 4));
    }

    @Override
    public final void setSendButton(ImageButton sendButton) {
        sendButton.setVisibility(View.GONE);
    }

    @Override
    public final void setEmojiButton(ImageButton emojiButton) {
        emojiButton.setVisibility(View.GONE);
    }

    @Override
    public final void openPhotoLibrary() {
        CustomerActivity activity = (CustomerActivity) Utilities.b(CustomerActivity.class, getActivity());

        if (activity != null) {
            activity.setRejoiningAssistance(true);
        }

        super.openPhotoLibrary();
    }

    @Override
    public final void launchCamera(Context context, Intent intent, File file) {
        CustomerActivity activity = (CustomerActivity) Utilities.b(CustomerActivity.class, getActivity());

        if (activity != null) {
            activity.setRejoiningAssistance(true);
        }

        super.launchCamera(context, intent, file);
    }

    /**
     * The observer is added first and removed again in onStop(), so store changes reload the list
     * while the room is shown; the reload that follows fills it at once.
     */
    @Override
    public final void onStart() {
        ChatRoomsStore.addObserver(this);
        super.onStart();

        reloadMessages(null);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs after super.onResume(), and discards whatever the incoming message handler still holds
        // pending.
        CustomerIncomingChatMessageHandler.getInstance().cancelPendingOperation();
    }

    @Override
    public final void onStop() {
        // The observer is removed before super.onStop(), so store changes made during it no longer
        // trigger reloads of the cleared list.
        ChatRoomsStore.removeObserver(this);
        WeakReference weakRef = new WeakReference<>(this);
        // Queued on messageQueue behind any reload still waiting there, and before super.onStop
        // runs; the block holds the fragment only weakly.
        messageQueue.e(new ActionBlock(weakRef, 2));
        super.onStop();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode != Activity.RESULT_OK || requestCode != 101) {
            return;
        }

        CustomerActivity customerActivity = (CustomerActivity) Utilities.b(CustomerActivity.class, getActivity());

        if (customerActivity != null) {
            customerActivity.setRejoiningAssistance(false);
        }

        Context context = getContext();

        // Without an attached context the content resolver cannot be reached, so the result is
        // dropped.
        if (context == null) {
            return;
        }

        Uri uri = intent.getData();

        // A result with no data URI has nothing to send and is dropped without a log.
        if (uri == null) {
            return;
        }

        AppLog.debug("FileUtils", "Encoded path for uri " + uri.toString() + ": " + uri.getEncodedPath());

        // Resolves the display name of the picked file.
        String[] projection = {"_display_name"};
        String filePath = null;

        // The try-with-resources closes the cursor. A failed query is only logged, and the name
        // stays null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                filePath = cursor.getString(0);
            }
        } catch (Exception e) {
            AppLog.debug("FileUtils", "Error in getFilePath fot uri " + uri.getEncodedPath() + ": " + e.getMessage());
        }

        // A null or empty name ends handling with no log; only a whitespace-only name reaches the
        // error below.
        if (!TextUtils.isEmpty(filePath)) {
            if (TextUtils.isEmpty(filePath.trim())) {
                AppLog.errorTagged(this, "Failed to send file message: missing name.");
            } else if (getListener() == null) {
                AppLog.errorTagged(this, "Failed to send file message: missing listener.");
            } else {
                Customer2 customer = CustomerCoreManager.getInstance().getCustomerData();

                if (customer == null) {
                    AppLog.errorTagged(this, "Failed to send file message: missing customer.");
                } else {
                    String id = customer.code;

                    if (TextUtils.isEmpty(id)) {
                        AppLog.errorTagged(this, "Failed to send file message: missing customer code.");
                    } else {
                        String customerWebToken = customer.webToken;

                        if (TextUtils.isEmpty(customerWebToken)) {
                            AppLog.errorTagged(this, "Failed to send file message: missing customer webToken.");
                        } else {
                            String companyCode = PersistenceHelper.getDefaultCompanyCode();

                            if (TextUtils.isEmpty(companyCode)) {
                                AppLog.errorTagged(this, "Failed to send file message: missing company code.");
                            } else {
                                // The same sender key and timestamp go to the entry, upload and
                                // final dispatch steps, so all of them describe the same message.
                                String senderKey = setSelectedKey(null);
                                StringPair roomKeys2 = new StringPair(companyCode, id);
                                Date date = new Date();
                                // The hooks carry values between the operations. recipe2 is shared
                                // by the entry step, the first DispatchBlock2 and the
                                // WeakHookBlock. fileHook links the first DispatchBlock2, the
                                // upload and the last HookBlock. uploadResultHook links the upload
                                // to the second DispatchBlock2.
                                Hook recipe2 = new Hook<>();
                                LogTagSupplier logTag = getLogTag();
                                WeakReference weakRef = new WeakReference<>(this);
                                Operation initialOperation = new BlockOperation(new RoomEntryBlock(weakRef, filePath, date, senderKey, companyCode, roomKeys2, recipe2));

                                Hook fileHook = new Hook<>();
                                Operation entityOperation = new BlockOperation(new DispatchBlock2(recipe2, filePath, uri, logTag, fileHook));

                                Hook uploadFileHook = new Hook<>();
                                Hook uploadResultHook = new Hook<>();
                                Operation uploadOperation = new AsynchronousBlockOperation(new FileUploadBlock(fileHook, uploadFileHook, id, customerWebToken, filePath, date, senderKey, companyCode, uploadResultHook, logTag));
                                // uploadFileHook is given both a HookBlock attached to the upload
                                // operation and the upload operation itself.
                                uploadOperation.r(new HookBlock(uploadFileHook, 2));
                                uploadFileHook.b(uploadOperation);

                                // Six steps in list order: room entry, file preparation,
                                // asynchronous upload, then three follow-ups that use the shared
                                // hooks. The list is passed to Operation.e before the whole chain
                                // is added to the queue in one call.
                                final List<Operation> operationChain = Arrays.asList(initialOperation, entityOperation, uploadOperation,
                                        new BlockOperation(new WeakHookBlock(weakRef, recipe2, 0)),
                                        new BlockOperation(new DispatchBlock2(uploadResultHook, date, senderKey, companyCode, roomKeys2)),
                                        new BlockOperation(new HookBlock(fileHook, 0)));
                                OperationQueue queue = OperationQueue.h();
                                Operation.e(operationChain);
                                queue.f(operationChain, false);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returned by getLogTagPrefix as this fragment's log tag prefix.
     */
    private static final String FRAGMENT_TAG = "CustomerChatRoomFragment";
    private static final char TWO_CHAR = '2';

    @Override
    public final void setupRecyclerView(RecyclerView view) {
        super.setupRecyclerView(view);
        WeakReference weakRef = new WeakReference<>(this);
        view.addOnScrollListener(new WeakScrollListener(this, weakRef));
    }

    /***************************************************************************************************
     * Content
     **************************************************************************************************/

    @Override
    public final ChatRoomMessage findMessageByKey(String messageKey) {
        Hook hook = new Hook<>();
        readMessages(new SelectionConsumer(hook, 1, messageKey));
        ChatRoomMessage message = (ChatRoomMessage) hook.a();

        if (message == null) {
            message = ChatRoomsStore.getMessageById(messageKey);
        }

        return message;
    }

    @Override
    public final String getQuoteText(ChatRoomMessage quote) {
        String quoteText = quote.getSubject();

        if (TextUtils.isEmpty(quoteText)) {
            Customer2 customer = PersistenceHelper.getDefaultCustomer();
            quoteText = customer != null ? customer.getDisplayName() : null;
        }

        return quoteText;
    }

    @Override
    public final void scrollToMessage(ChatRoomMessage message) {
        if (lastMessage == null) {
            // A one-element array lets the consumer report back whether the message is in the
            // loaded list.
            boolean[] yeah = {false};
            withMessages(new SelectionConsumer(yeah, 2, message));

            if (yeah[0]) {
                super.scrollToMessage(message);
            } else {
                pendingScroll = true;
                lastMessage = message;

                String messageKey = message.getMessageId();

                // This path asks the server for the quote context instead of reloading from the
                // store; each missing prerequisite logs and leaves lastMessage set.
                if (hasTemporaryQuote(messageKey)) {
                    LogTagSupplier tag = getLogTag();

                    if (TextUtils.isEmpty(messageKey)) {
                        AppLog.errorTagged(tag, "Failed to fetch quote context: missing quoteID.");
                    } else {
                        Customer2 customer = CustomerCoreManager.getInstance().getCustomerData();

                        if (customer == null) {
                            HashUtils.logError("Failed to fetch quote context: missing customer. [quoteID = '", messageKey, "']", tag);
                        } else {
                            String customerCode = customer.code;

                            if (TextUtils.isEmpty(customerCode)) {
                                HashUtils.logError("Failed to fetch quote context: missing customer code. [quoteID = '", messageKey, "']", tag);
                            } else {
                                String webToken = customer.webToken;

                                if (TextUtils.isEmpty(webToken)) {
                                    HashUtils.logError("Failed to fetch quote context: missing customer webToken. [quoteID = '", messageKey, "']", tag);
                                } else {
                                    String companyCode = PersistenceHelper.getDefaultCompanyCode();

                                    if (TextUtils.isEmpty(companyCode)) {
                                        HashUtils.logError("Failed to fetch quote context: missing company code. [quoteID = '", messageKey, "']", tag);
                                    } else if (addIgnoredKey(messageKey)) {
                                        AppLog.info(tag, String.format(Locale.US, "Fetching quote context. [quoteID = '%s']", messageKey));
                                        WeakReference weakRef = new WeakReference<>(this);
                                        CustomerNetworkManager client = (CustomerNetworkManager) CustomerCoreManager.getInstance().getClient();
                                        Blocks.Completion completion = new Blocks.Completion<>(new QuoteFetchCallback(0, tag, messageKey, weakRef),
                                                new FailureLogger(tag, messageKey, 0), new ViewAction(weakRef, messageKey, 0));
                                        // Passed as true here; the plain quote fetch in
                                        // createRowFor passes false.
                                        boolean fetchNewer = true;
                                        ((CustomerNetworkManager) client).getExecutor().b(new MessagesFetchBlock(customerCode, webToken, companyCode, messageKey, fetchNewer, completion, 0), null);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    reloadMessages(message.getDate());
                }
            }
        }
    }

    @Override
    public final ChatMessageItem createRowFor(ChatRoomMessage message) {
        String quoteID = message.getSender();
        ChatRoomMessage quote;

        if (quoteID != null) {
            quote = this.findMessageByKey(quoteID);

            // A temporary quote is skipped here because scrollToMessage fetches its context
            // separately.
            if (quote == null && !hasTemporaryQuote(quoteID)) {
                LogTagSupplier tag = getLogTag();

                if (TextUtils.isEmpty(quoteID)) {
                    AppLog.errorTagged(tag, "Failed to fetch quote: missing quoteID.");
                } else {
                    CustomerCoreManager manager = CustomerCoreManager.getInstance();
                    Customer2 customer = manager.getCustomerData();

                    if (customer == null) {
                        HashUtils.logError("Failed to fetch quote: missing customer. [quoteID = '", quoteID, "']", tag);
                    } else {
                        // The same manager, typed as ServerConnectionManager, supplies the network
                        // client below.
                        ServerConnectionManager coreManager = manager;
                        String customerCode = customer.code;

                        if (TextUtils.isEmpty(customerCode)) {
                            HashUtils.logError("Failed to fetch quote: missing customer code. [quoteID = '", quoteID, "']", tag);
                        } else {
                            String webToken = customer.webToken;

                            if (TextUtils.isEmpty(webToken)) {
                                HashUtils.logError("Failed to fetch quote: missing customer webToken. [quoteID = '", quoteID, "']", tag);
                            } else {
                                String companyCode = PersistenceHelper.getDefaultCompanyCode();

                                if (TextUtils.isEmpty(companyCode)) {
                                    HashUtils.logError("Failed to fetch quote: missing company code. [quoteID = '", quoteID, "']", tag);
                                } else if (addQueuedKey(quoteID)) {
                                    AppLog.info(tag, String.format(Locale.US, "Fetching quote. [quoteID = '%s']", quoteID));
                                    WeakReference weakRef = new WeakReference<>(this);
                                    CustomerNetworkManager client = (CustomerNetworkManager) coreManager.getClient();
                                    QuoteFetchCallback successBlock = new QuoteFetchCallback(2, tag, quoteID, weakRef);
                                    FailureLogger failureBlock = new FailureLogger(tag, quoteID, 2);
                                    ViewAction viewAction = new ViewAction(weakRef, quoteID, 1);
                                    Blocks.Completion completion = new Blocks.Completion<>(successBlock, failureBlock, viewAction);
                                    boolean fetchNewer = false;
                                    ((CustomerNetworkManager) client).getExecutor().b(new MessagesFetchBlock(customerCode, webToken, companyCode, quoteID, fetchNewer, completion, 0), null);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            quote = null;
        }

        // The quote may still be null here while its fetch is running.
        return new ChatMessageItem(message, quote, false);
    }

    @Override
    public final void setComposerText(String message) {
        if (!message.isEmpty()) {
            StringPair roomKeys = null;

            Company company = PersistenceHelper.getDefaultCompany();

            if (company != null) {
                Customer2 customer = PersistenceHelper.getDefaultCustomer();

                if (customer != null) {
                    roomKeys = new StringPair(company.code, customer.code);
                }
            }

            if (roomKeys != null) {
                // The key returned here becomes both the message's key and the sender key passed
                // to sendChatMessage.
                String senderKey = setSelectedKey(null);
                AgreementData data = AgreementData.fromText(message);
                data.setKey(senderKey);
                data.setCompanyCode(roomKeys.first);
                data.setCompanyAndCustomer(roomKeys);
                addTemporaryMessage(data);
                WeakReference weakRef = new WeakReference<>(this);
                CustomerCoreManager manager = CustomerCoreManager.getInstance();
                Blocks.Completion completion = new Blocks.Completion<>((Blocks.CompletionBlock) new BlockDispatcher(weakRef, 13, data));

                if (message.isEmpty()) {
                    AppLog.errorTagged(manager, "Failed to send text message: text is empty.");
                    completion.b(ErrorFactory.create(ErrorCode.CHAT_ROOM_ERROR, "Text is empty.", null), false);
                    return;
                }

                manager.sendChatMessage(data, senderKey, completion);
            }
        }
    }

    @Override
    public final void setImage(Bitmap bitmap) {
        StringPair roomKeys = null;
        String senderKey = this.setSelectedKey(null);

        Company company = PersistenceHelper.getDefaultCompany();

        if (company != null) {
            Customer2 customer = PersistenceHelper.getDefaultCustomer();

            if (customer != null) {
                roomKeys = new StringPair(company.code, customer.code);
            }
        }

        if (roomKeys == null) {
            AppLog.errorTagged(this, "Failed to create chat message: missing room ID.");
        } else {
            // Passed to Images.a as false when making the thumbnail.
            boolean createNewBitmapInstance = false;
            Bitmap resizedBitmap = Images.a(bitmap, THUMBNAIL_SIZE, createNewBitmapInstance);
            AgreementData data = AgreementData.fromImage(resizedBitmap);
            data.setKey(senderKey);
            data.setCompanyCode(roomKeys.first);
            data.setCompanyAndCustomer(roomKeys);
            messageQueue.e(new SwitchedBlock(3, this, data, bitmap));
        }
    }

    @Override
    public final boolean onMessageSelected(ChatRoomMessage message, boolean showOptions) {
        switch (message.getType()) {
            case WORKFLOW: {
                if (isMessagePending(message)) {
                    break;
                }

                if (!showOptions) {
                    ContentListener listener = getContentListener();

                    if (listener == null) {
                        break;
                    }

                    Workflow workflow = message.getWorkflow();

                    if (workflow == null) {
                        break;
                    }

                    listener.onAttachmentAdded(workflow);
                    return true;
                }

                ArrayList<LabeledBlock> options = new ArrayList<>();
                WeakReference weakRef = new WeakReference<>(this);
                // Reply is always offered; the weak reference keeps the dialog action from holding
                // the fragment strongly.
                options.add(new LabeledBlock(getString(R.string.general_reply), new WeakRefCallbackBlock(weakRef, message, 0)));
                ContentListener listener = getContentListener();

                if (listener != null) {
                    Workflow workflow = message.getWorkflow();

                    if (workflow != null) {
                        options.add(new LabeledBlock(getString(R.string.chat_dialog_image_open),
                                new SwitchedBlock(5, this, listener, workflow)));
                    }
                }

                DialogManager.enqueueChoiceDialog(getString(R.string.chat_dialog_edit_image_title),
                        new LabeledBlock(getString(R.string.general_cancel), null), options);
                return true;
            }
            case WORKFLOW_EXECUTION: {
                if (isMessagePending(message)) {
                    break;
                }

                if (!showOptions) {
                    ContentListener listener = getContentListener();

                    if (listener == null) {
                        break;
                    }

                    WorkflowExecution execution = message.getWorkflowExecution();

                    if (execution == null) {
                        break;
                    }

                    listener.onContentSelected(execution);
                    return true;
                }

                ArrayList<LabeledBlock> options = new ArrayList<>();
                WeakReference weakRef = new WeakReference<>(this);
                options.add(new LabeledBlock(getString(R.string.general_reply), new WeakRefCallbackBlock(weakRef, message, 1)));
                ContentListener listener = getContentListener();

                if (listener != null) {
                    WorkflowExecution execution = message.getWorkflowExecution();

                    // Submitted executions get no open option, so only reply and cancel are shown
                    // for them.
                    if (execution != null && !execution.submitted) {
                        options.add(new LabeledBlock(getString(R.string.chat_dialog_image_open),
                                new SwitchedBlock(4, this, listener, execution)));
                    }
                }

                DialogManager.enqueueChoiceDialog(getString(R.string.chat_dialog_edit_image_title),
                        new LabeledBlock(getString(R.string.general_cancel), null), options);
                return true;
            }
            default:
                return super.onMessageSelected(message, showOptions);
        }

        return false;
    }

    @Override
    public final void sendWritingNotification() {
        LogTagSupplier logTag = getLogTag();
        String companyCode = PersistenceHelper.getDefaultCompanyCode();

        if (TextUtils.isEmpty(companyCode)) {
            AppLog.warn(logTag, "Failed to send chat room writing message notification: missing company code.");
            return;
        }

        CustomerNetworkManager client = (CustomerNetworkManager) CustomerCoreManager.getInstance().getClient();
        Blocks.SimpleCompletion completion = new Blocks.SimpleCompletion(
                () -> AppLog.infoTagged(logTag, "Chat room writing message notification sent. [companyCode = '" + companyCode + "']"),
                new FailureLogger(logTag, companyCode, 1));
        CustomerNetworkManager networkManager = (CustomerNetworkManager) client;

        if (TextUtils.isEmpty(companyCode)) {
            completion.d(ErrorFactory.create(ErrorCode.MISSING_DATA, "Missing company code.", null), true);
            return;
        }

        LogTagSupplier networkLogTag = networkManager.getLogTag();
        // The same completion goes both into the channel block and into the
        // SimpleCompletionHandler passed to the executor.
        networkManager.getExecutor().b(new ChannelOperationBlock(companyCode, networkLogTag, completion, 3),
                new SimpleCompletionHandler(completion, 1));
    }
}
