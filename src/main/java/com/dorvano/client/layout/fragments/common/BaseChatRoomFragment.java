package com.dorvano.client.layout.fragments.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.databinding.ChatComposerBinding;
import com.dorvano.client.databinding.ChatRoomBinding;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.adapters.ChatRoomAdapter;
import com.dorvano.client.layout.adapters.viewholders.chat.room.MessageCallbacks;
import com.dorvano.data.AgreementData;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ItemType;
import com.dorvano.persistence.ImageStore;
import com.dorvano.persistence.PhotoImporter;
import com.dorvano.persistence.PhotoPickCompletion;
import com.dorvano.persistence.PhotoPickerOptions;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.data.Images;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.chat.IndicatorFragment;
import app.device.MainThreadHandlers;
import app.device.ResourceCache;
import app.dialogs.DialogManager;
import app.dialogs.LabeledBlock;
import chat.ChatHeaderItem;
import chat.ChatListItem;
import chat.ChatMessageItem;

/**
 * Base of the customer and expert chat room screens: the message list (loaded messages, the
 * temporary ones still being sent, the quotes fetched for them and the peers' writing rows),
 * the composer with its quote preview, and the camera and photo library pickers. Subclasses
 * load and send the messages; every list change here rebuilds the rows on messageQueue and
 * hands them to the adapter on the main thread.
 */
public abstract class BaseChatRoomFragment extends IndicatorFragment implements MessageCallbacks {

    /** Read by the chat blocks before they touch a room view. */
    public static final int DEFAULT_MODE = 0;

    /** Largest size of the preview image that goes with an image message. */
    public static final Geometry.Size THUMBNAIL_SIZE = new Geometry.Size(320f, 320f);

    private static final long WRITING_TIMEOUT_MS = 5000L;
    private static final int REQUEST_CODE_CAMERA = 102;
    private static final int REQUEST_CODE_PHOTO_LIBRARY = 103;

    public ChatComposerBinding binding;
    public ChatRoomAdapter adapter;

    /** The message to scroll to once it is loaded; pendingScroll is set while it waits. */
    public ChatRoomMessage lastMessage;
    public boolean pendingScroll;

    public ChatRoomMessage quoteContextMessage;
    public boolean isFetchingQuoteContext;

    public final OperationQueue messageQueue = OperationQueue.n(1, "BaseChatRoomFragment.messageQueue");
    public final OperationQueue imageQueue = OperationQueue.n(1, "BaseChatRoomFragment.imageQueue");

    // All lists below are guarded by the fragment's monitor.
    private final List<ChatRoomMessage> messages = new ArrayList<>();
    private final List<ChatRoomMessage> temporaryMessages = new ArrayList<>();
    private final List<ChatRoomMessage> writingMessages = new ArrayList<>();
    private final Map<String, ChatRoomMessage> temporaryQuotes = new HashMap<>();
    private final Set<String> quoteFetches = new HashSet<>();
    private final Set<String> contextFetches = new HashSet<>();
    private final ArrayList<ChatListItem> rows = new ArrayList<>();

    private String selectedKey;
    private boolean typing;
    private File cameraFile;
    private ContentListener host;

    /**
     * The horizontal margin of the room's composer rows, in pixels: the composer content padding,
     * rounded, or 0 when the dimension is missing.
     */
    public static int getHorizontalMargin(@NotNull Context context) {
        Float margin = ResourceCache.getDimension(context, R.dimen.chat_room_composer_content_padding);
        if (margin == null) {
            return 0;
        }
        return Math.round(margin.floatValue());
    }

    /***************************************************************************************************
     * Hooks of the two rooms
     **************************************************************************************************/

    /** The row of a message, with its quote when known. */
    public abstract ChatMessageItem createRowFor(ChatRoomMessage message);

    public abstract ChatRoomMessage findMessageByKey(String key);

    public abstract String getQuoteText(ChatRoomMessage quote);

    /** Sends a text typed in the composer. */
    public abstract void setComposerText(String message);

    /** Sends an image taken with the camera or picked in the library. */
    public abstract void setImage(Bitmap bitmap);

    public abstract void sendWritingNotification();

    public void onMessagesUpdated() {
    }

    public void onRoomsUpdated() {
    }

    public void setupVoiceCommands(View view) {
    }

    public void setCameraButton(ImageButton cameraButton) {
        cameraButton.setOnClickListener(new ClickDispatcher(new WeakReference<>(this), 2));
    }

    public void setGalleryButton(ImageButton galleryButton) {
        galleryButton.setOnClickListener(new ClickDispatcher(new WeakReference<>(this), 2));
    }

    public void setSendButton(ImageButton sendButton) {
    }

    public void setEmojiButton(ImageButton emojiButton) {
    }

    /**
     * A tap on an image message opens it through the host; other taps do nothing. With options a
     * dialog offers to reply to the message (it becomes the quote of the next message sent) and,
     * for an image, to open it or to edit and send it again.
     */
    public boolean onMessageSelected(ChatRoomMessage message, boolean showOptions) {
        if (isMessagePending(message)) {
            return false;
        }
        ContentListener listener = getContentListener();
        boolean image = message.getContentType() == ItemType.IMAGE && listener != null;
        if (!showOptions) {
            if (image) {
                new DeferredActionBlock(0, message, null, listener).b();
                return true;
            }
            return false;
        }
        WeakReference<BaseChatRoomFragment> weakRef = new WeakReference<>(this);
        List<LabeledBlock> options = new ArrayList<>();
        options.add(new LabeledBlock(getString(R.string.general_reply), new WeakRefCallbackBlock(weakRef, message, 0)));
        if (image) {
            options.add(new LabeledBlock(getString(R.string.chat_dialog_image_open), new DeferredActionBlock(0, message, null, listener)));
            options.add(new LabeledBlock(getString(R.string.chat_dialog_image_edit_and_send), new DeferredActionBlock(1, message, null, listener)));
        }
        DialogManager.enqueueChoiceDialog(getString(R.string.chat_dialog_edit_image_title),
                new LabeledBlock(getString(R.string.general_cancel), null), options);
        return true;
    }

    /** A quote's own message is shown by scrolling to it. */
    public void onQuoteSelected(ChatRoomMessage message) {
        scrollToMessage(message);
    }

    @Override
    public void scrollToMessage(ChatRoomMessage message) {
        runOnUiThread(new DispatchingRunnable(this, 0, message));
    }

    /** A row's long press (show) or tap (no options) on its message. */
    @Override
    public final boolean showMessageMenu(ChatRoomMessage message, boolean show) {
        return onMessageSelected(message, show);
    }

    /***************************************************************************************************
     * Lifecycle
     **************************************************************************************************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View root = inflater.inflate(R.layout.chat_room_fragment, container, false);
        binding = new ChatRoomBinding(root);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new FragmentEventBlock(this, 0).a_4(binding);
        refreshQuote(this);
        updateWritingText(this, binding);
        setupVoiceCommands(view);
    }

    @Override
    public void onDestroyView() {
        adapter = null;
        binding = null;
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_CAMERA) {
            File file;
            synchronized (this) {
                file = cameraFile;
                cameraFile = null;
            }
            if (file != null) {
                Bitmap[] bitmap = new Bitmap[1];
                LogTagSupplier logTag = getLogTag();
                imageQueue.e(new DeferredActionBlock(2, bitmap, file, logTag));
                imageQueue.e(new DispatchBlock(this, 1, bitmap));
                imageQueue.e(new DispatchBlock(file, 0, logTag));
            }
        } else if (requestCode == REQUEST_CODE_PHOTO_LIBRARY && intent != null && intent.getData() != null) {
            Context context = getContext();
            if (context != null) {
                PhotoImporter.getInstance().handleImagePickResult(context, resultCode, intent, new PhotoPickerOptions(), new PhotoPickCompletion(new FragmentEventBlock(this, 1)));
            }
        }
    }

    /***************************************************************************************************
     * Host
     **************************************************************************************************/

    public final synchronized void setHost(ContentListener host) {
        this.host = host;
    }

    public final synchronized ContentListener getChatRoomHost() {
        return host;
    }

    public final ContentListener getContentListener() {
        return getChatRoomHost();
    }

    public final ContentListener getListener() {
        return getChatRoomHost();
    }

    public String getScreenName() {
        return getLogTagPrefix();
    }

    /***************************************************************************************************
     * Messages
     **************************************************************************************************/

    /**
     * Runs fn on the loaded messages; when it reports a change (Boolean.TRUE) the rows are
     * rebuilt and the subclass is told.
     */
    public final void updateMessages(Function fn) {
        boolean changed;
        synchronized (this) {
            changed = Boolean.TRUE.equals(fn.apply(messages));
        }
        if (changed) {
            rebuildRows(this);
        }
    }

    public final void updateMessageList(Function fn) {
        updateMessages(fn);
    }

    /**
     * The last step of a file's sending (HookCallback 0): its temporary row goes, as a sent text's
     * does (BlockDispatcher); the server's message, stored by the upload's step, stands for it.
     */
    public final void appendMessage(ChatRoomMessage message) {
        removeTemporaryMessage(message);
    }

    /** Runs fn on the peers' writing rows (see DispatchingRunnable). */
    public final void updateWritingMessages(Function fn) {
        boolean changed;
        synchronized (this) {
            changed = Boolean.TRUE.equals(fn.apply(writingMessages));
        }
        if (changed) {
            runOnUiThread(new ChatTask(this, 0));
        }
    }

    /**
     * Shows a peer's writing row (or replaces the one with the same id); it goes away after
     * WRITING_TIMEOUT_MS unless the message arrives first (removeWritingMessage).
     */
    public final void startWritingMessage(ChatRoomMessage message) {
        updateWritingMessages(new ItemToggleFunction(message, 1));
        MainThreadHandlers.postDelayed(new DispatchingRunnable(new WeakReference<>(this), 2, message), WRITING_TIMEOUT_MS);
    }

    public final void removeWritingMessage(String id) {
        updateWritingMessages(list -> ((List<ChatRoomMessage>) list).removeIf(message -> id != null && id.equals(message.getId())));
    }

    /** Hands block a copy of the loaded messages. */
    public final void withMessages(Blocks.BlockWithObject block) {
        List<ChatRoomMessage> copy;
        synchronized (this) {
            copy = new ArrayList<>(messages);
        }
        block.a_4(copy);
    }

    public final void readMessages(Blocks.BlockWithObject block) {
        withMessages(block);
    }

    public final void enumerateMessages(Blocks.BlockWithObject block) {
        withMessages(block);
    }

    /** Hands block a copy of the messages still being sent. */
    public final void enumerateTemporaryMessages(Blocks.BlockWithObject block) {
        List<ChatRoomMessage> copy;
        synchronized (this) {
            copy = new ArrayList<>(temporaryMessages);
        }
        block.a_4(copy);
    }

    /** Shows a message that is being sent until onRequestFinished or removeTemporaryMessage. */
    public final void addTemporaryMessage(AgreementData message) {
        synchronized (this) {
            temporaryMessages.add(message);
        }
        rebuildRows(this);
    }

    public final void removeTemporaryMessage(ChatRoomMessage message) {
        boolean removed;
        synchronized (this) {
            removed = temporaryMessages.remove(message);
        }
        if (removed) {
            rebuildRows(this);
        }
    }

    public final void onRequestFinished(AgreementData message) {
        removeTemporaryMessage(message);
    }

    public final synchronized boolean isMessagePending(ChatRoomMessage message) {
        return temporaryMessages.contains(message);
    }

    /** Keeps a quote fetched from the server for the rows that quote it. */
    public final void addTemporaryQuote(ChatRoomMessage quote) {
        synchronized (this) {
            temporaryQuotes.put(quote.getMessageId(), quote);
        }
        rebuildRows(this);
    }

    public final synchronized boolean hasTemporaryQuote(String key) {
        return temporaryQuotes.containsKey(key);
    }

    /**
     * The page fetched around a quote (quote context) joins the loaded messages, replacing those
     * with the same id; the rebuilt rows finish a pending scroll to the quote.
     */
    public final void setContextMessages(List messages) {
        updateMessages(list -> {
            List<ChatRoomMessage> loaded = (List<ChatRoomMessage>) list;
            for (Object item : messages) {
                ChatRoomMessage message = (ChatRoomMessage) item;
                loaded.removeIf(old -> old.getMessageId().equals(message.getMessageId()));
                loaded.add(message);
            }
            return Boolean.TRUE;
        });
    }

    /**
     * Ends the quote context fetch of onQuoteSelected: when the fetched page (its ids) holds the
     * selected quote, the list scrolls to it once the rows are applied. Another quote can then be
     * selected.
     */
    public final void setContextMessageIds(Set ids) {
        ChatRoomMessage quote = quoteContextMessage;
        if (quote != null && ids.contains(quote.getMessageId())) {
            lastMessage = quote;
            pendingScroll = true;
        }
        quoteContextMessage = null;
        isFetchingQuoteContext = false;
    }

    // Quote fetches (createRowFor): added by addQueuedKey or isQueued, removed by removeIgnoredKey.
    // Quote context fetches (scroll to a quote): added by addIgnoredKey or isContextQueued, removed
    // by removeQueuedKey. Each add returns false while the same fetch is running.

    public final synchronized boolean addQueuedKey(String key) {
        return quoteFetches.add(key);
    }

    public final boolean isQueued(String key) {
        return addQueuedKey(key);
    }

    public final synchronized void removeIgnoredKey(String key) {
        quoteFetches.remove(key);
    }

    public final synchronized boolean addIgnoredKey(String key) {
        return contextFetches.add(key);
    }

    public final boolean isContextQueued(String key) {
        return addIgnoredKey(key);
    }

    public final synchronized void removeQueuedKey(String key) {
        contextFetches.remove(key);
    }

    /***************************************************************************************************
     * Rows
     **************************************************************************************************/

    /**
     * Rebuilds the rows on messageQueue (createRowFor may look quotes up in the store): loaded
     * messages in date order, then the temporary ones, with a header before each new day. The
     * result is applied on the main thread.
     */
    public static void rebuildRows(BaseChatRoomFragment fragment) {
        fragment.messageQueue.e(new RowsBlock(fragment));
    }

    static void buildRows(BaseChatRoomFragment fragment) {
        List<ChatRoomMessage> all;
        synchronized (fragment) {
            all = new ArrayList<>(fragment.messages);
            all.sort((first, second) -> compareDates(first.getDate(), second.getDate()));
            all.addAll(fragment.temporaryMessages);
        }
        ArrayList<ChatListItem> newRows = new ArrayList<>();
        DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
        String lastTitle = null;
        for (ChatRoomMessage message : all) {
            Date date = message.getDate();
            String title = date != null ? format.format(date) : null;
            if (title != null && !title.equals(lastTitle)) {
                newRows.add(new ChatHeaderItem(title));
                lastTitle = title;
            }
            ChatMessageItem row = fragment.createRowFor(message);
            if (row.quotedMessage == null && message.getSender() != null) {
                ChatRoomMessage quote;
                synchronized (fragment) {
                    quote = fragment.temporaryQuotes.get(message.getSender());
                }
                if (quote != null) {
                    row = new ChatMessageItem(message, quote, row.flipped);
                }
            }
            newRows.add(row);
        }
        synchronized (fragment) {
            fragment.rows.clear();
            fragment.rows.addAll(newRows);
        }
        fragment.runOnUiThread(new ChatTask(fragment, 1));
    }

    private static int compareDates(Date first, Date second) {
        if (first == null || second == null) {
            return first == second ? 0 : (first == null ? -1 : 1);
        }
        return first.compareTo(second);
    }

    /** Hands the last built rows to the adapter, then finishes a pending scroll. */
    public static void applyRows(BaseChatRoomFragment fragment, ChatRoomAdapter adapter) {
        ArrayList<ChatListItem> copy;
        synchronized (fragment) {
            copy = new ArrayList<>(fragment.rows);
        }
        adapter.setRows(copy);
        ChatRoomMessage target = fragment.lastMessage;
        if (target != null && fragment.pendingScroll) {
            new DispatchingRunnable(fragment, 0, target).run();
        }
    }

    /***************************************************************************************************
     * Composer
     **************************************************************************************************/

    /**
     * Sets the key of the message that the next sent message quotes, and returns the former one.
     * setSelectedKey(null) takes the quote for a message being sent and clears the preview.
     */
    public final String setSelectedKey(String key) {
        String former;
        synchronized (this) {
            former = selectedKey;
            selectedKey = key;
        }
        runOnUiThread(new ChatTask(this, 3));
        return former;
    }

    public final void setKey(String key) {
        setSelectedKey(key);
    }

    public final synchronized String getSelectedKey() {
        return selectedKey;
    }

    /** The cancel button of the quote preview. */
    public final void clearLastMessage(String key) {
        setSelectedKey(key);
    }

    /** Shows the quoted message of the composer, or hides the preview when there is none. */
    public static void refreshQuote(BaseChatRoomFragment fragment) {
        ChatComposerBinding binding = fragment.binding;
        if (binding == null) {
            return;
        }
        String key = fragment.getSelectedKey();
        ChatRoomMessage quote = key != null ? fragment.findMessageByKey(key) : null;
        boolean visible = quote != null;
        binding.contentLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        binding.cancelQuoteButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (visible) {
            binding.quoteBinding.titleView.setText(fragment.getQuoteText(quote));
            binding.quoteBinding.subtitleView.setText(quote.getText());
        }
    }

    /** Scrolls to the message that the composer quotes. */
    public static void scrollToQuote(BaseChatRoomFragment fragment) {
        String key = fragment.getSelectedKey();
        ChatRoomMessage quote = key != null ? fragment.findMessageByKey(key) : null;
        if (quote != null) {
            fragment.scrollToMessage(quote);
        }
    }

    /**
     * The user's own typing: a writing notification goes out when typing starts.
     */
    public final void setTyping(boolean typing) {
        boolean started;
        synchronized (this) {
            started = typing && !this.typing;
            this.typing = typing;
        }
        if (started) {
            sendWritingNotification();
        }
    }

    public final void clearComposer() {
        ChatComposerBinding binding = this.binding;
        if (binding != null) {
            binding.textField.setText(null);
        }
        setTyping(false);
    }

    /** Shows the writing label while a peer is writing. */
    public static void updateWritingText(BaseChatRoomFragment fragment, ChatComposerBinding binding) {
        boolean writing;
        synchronized (fragment) {
            writing = !fragment.writingMessages.isEmpty();
        }
        binding.writingLabel.setText(writing ? fragment.getString(R.string.chat_writing_text) : null);
        binding.writingLabel.setVisibility(writing ? View.VISIBLE : View.GONE);
    }

    /***************************************************************************************************
     * List
     **************************************************************************************************/

    public void setupRecyclerView(RecyclerView view) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext());
        layoutManager.setStackFromEnd(true);
        view.setLayoutManager(layoutManager);
        ChatRoomAdapter chatAdapter = new ChatRoomAdapter();
        chatAdapter.setHost(this);
        chatAdapter.setRecyclerView(view);
        view.setAdapter(chatAdapter);
        adapter = chatAdapter;
        rebuildRows(this);
    }

    public final LinearLayoutManager getLayoutManager() {
        ChatComposerBinding binding = this.binding;
        if (binding == null) {
            return null;
        }
        RecyclerView.LayoutManager layoutManager = binding.recyclerView.getLayoutManager();
        return layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) layoutManager : null;
    }

    /** Returns whether the position is in the list (and so was scrolled to). */
    public final boolean scrollToPosition(LinearLayoutManager layoutManager, int position, boolean smooth) {
        if (position < 0 || position >= layoutManager.getItemCount()) {
            return false;
        }
        ChatComposerBinding binding = this.binding;
        if (smooth && binding != null) {
            binding.recyclerView.smoothScrollToPosition(position);
        } else {
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
        return true;
    }

    /***************************************************************************************************
     * Images
     **************************************************************************************************/

    public void openPhotoLibrary() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            startActivityForResult(intent, REQUEST_CODE_PHOTO_LIBRARY);
        } catch (RuntimeException e) {
            AppLog.errorTagged(this, "Failed to open the photo library.");
        }
    }

    /** Takes a picture into file; the result comes back in onActivityResult. */
    public void launchCamera(Context context, Intent intent, File file) {
        synchronized (this) {
            cameraFile = file;
        }
        try {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageStore.getImageUri(context, file));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        } catch (RuntimeException e) {
            AppLog.errorTagged(this, "Failed to open camera.");
            new ViewActionBlock(0).a_4(context);
        }
    }

    /** Decodes file into out[0], turned upright from its EXIF orientation. */
    public static void loadRotatedBitmap(File file, LogTagSupplier logTag, Bitmap[] out) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (bitmap == null) {
            AppLog.errorTagged(logTag, "Failed to decode camera image.");
            return;
        }
        try {
            int degrees = new ExifInterface(file.getAbsolutePath()).getRotationDegrees();
            out[0] = degrees != 0 ? Images.b(bitmap, degrees, false) : bitmap;
        } catch (Exception e) {
            out[0] = bitmap;
        }
    }

    /** Queues an image that came back from the image editor; it is sent like a picked one. */
    public final void enqueueImage(Bitmap bitmap) {
        imageQueue.e(new DispatchBlock(this, 3, bitmap));
    }

    /** Sends a bitmap that the host has accepted (for example after editing it). */
    public static void applyScaledBitmap(BaseChatRoomFragment fragment, Bitmap bitmap) {
        fragment.setImage(bitmap);
    }

    /** Rebuilds the rows off the main thread. */
    static final class RowsBlock implements Blocks.Block {
        final BaseChatRoomFragment fragment;

        RowsBlock(BaseChatRoomFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void b() {
            buildRows(fragment);
        }
    }
}
