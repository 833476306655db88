/*
 * Shows one chat conversation in a list anchored to the bottom, and lets the user send text,
 * camera or gallery pictures, and picked files. Message lists are loaded from ChatRoomsStore on a
 * serial message queue and handed to the adapter on the UI thread. Pending file messages are kept
 * in a separate temporary list that is always appended after the loaded ones. A reload is
 * requested by raising the needs-reload flag, and the queued reload clears that flag before
 * loading, so repeated requests while one is pending collapse into one load. Pictures go through
 * decode, resize and rotate steps on a picture queue, and file sends run a chain of add, import,
 * upload, clear, notify and delete steps on a background queue. Store change notifications and the
 * scroll listener for older messages are both active only from onStart to onStop.
 */
package com.dorvano.client.layout.fragments.customer;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.client.application.AppGlobals;
import com.dorvano.client.application.AppPermissions;
import com.dorvano.client.application.WearML;
import com.dorvano.client.core.CustomerIncomingChatMessageHandler;
import com.dorvano.client.layout.OnActyFragmentsListener;
import com.dorvano.client.layout.activities.CustomerActivity;
import com.dorvano.client.layout.adapters.ChatRecyclerViewAdapter;
import com.dorvano.client.layout.dialogs.DialogManager;
import com.dorvano.client.layout.dialogs.contents.DialogErrorContent;
import com.dorvano.client.layout.fragments.Fragment;
import com.dorvano.client.layout.helpers.FileUtils;
import com.dorvano.client.layout.helpers.Utils;
import com.dorvano.core.managers.CustomerCoreManager;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ChatRoomMutableMessage;
import com.dorvano.data.ChatRoomUploadMessageAttachmentResult;
import com.dorvano.data.Company;
import com.dorvano.data.Customer;
import com.dorvano.data.old.OldChatMessage;
import com.dorvano.logs.Logger;
import com.dorvano.persistence.ChatRoomsStore;
import com.dorvano.persistence.ImagesStore;
import com.dorvano.persistence.PersistenceManager;
import com.dorvano.persistence.PhotoGalleryManager;
import com.dorvano.roots.AppRoot;
import com.dorvano.utilities.DateFormatFactory;
import com.dorvano.utilities.Files;
import com.syvonia.jfkit.core.operations.AsynchronousBlockOperation;
import com.syvonia.jfkit.core.operations.BlockOperation;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Geometry;
import com.syvonia.jfkit.data.Hook;
import com.syvonia.jfkit.data.Images;
import com.syvonia.jfkit.data.Strings;
import com.syvonia.jfkit.layout.Dialogs;
import com.syvonia.jfkit.utilities.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CustomerChatFragment extends Fragment implements ChatRecyclerViewAdapter.Listener, ChatRoomsStore.Observer {

    /**
     * Number of extra messages requested each time the user scrolls to the top; the first load
     * asks for twice this, 100 messages.
     */
    private final static int BATCH_SIZE = 50;
    /**
     * Bounding width and height, in pixels, passed when full pictures are resized before sending
     * and when gallery imports are limited.
     */
    private final static int PICTURE_MAX_SIZE = 2000;
    /**
     * Bounding size, in pixels, of the thumbnail that is built into the chat message itself.
     */
    protected final static int THUMBNAIL_MAX_SIZE = 256;

    /**
     * Argument key read by getReceiver; the value is the receiver code used in expert mode.
     */
    public final static String CUSTOMER_CODE = "sticky_code";
    /**
     * Argument key read by getReceiverDisplayName.
     */
    public final static String CUSTOMER_NAME = "client_name";

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
     * camera capture from a gallery pick.
     */
    protected final static int REQUEST_CODE_CAPTURE_PICTURE = 1;
    protected final static int REQUEST_CODE_CHOOSE_PICTURE = 2;

    /**
     * Prefix for the temporary camera output file; File.createTempFile adds a generated middle
     * part and the ".jpeg" suffix.
     */
    private final static String CAPTURE_PICTURE_TEMPORARY_FILENAME = "Picture";

    /**
     * Created once in the constructor and kept for the life of the fragment, so the message list
     * outlives view recreation; onPrepareLayout attaches it to each new RecyclerView.
     */
    private final ChatRecyclerViewAdapter _adapter;
    /**
     * How many of the latest messages a reload asks for; it grows as the user scrolls up, and
     * resetMessages puts it back to 100.
     */
    private int _batchSize = BATCH_SIZE * 2;
    /**
     * Set by startPhotoCapture and read by sendCapturedPicture when the camera returns, so it must
     * name the same file that was handed to the camera app.
     */
    private File _capturedPictureFile;
    /**
     * Fixed pattern in the EXIF DateTime layout, used to stamp captured pictures with the current
     * time.
     */
    private final DateFormat _dateFormat = DateFormatFactory.newUnlocalizedDateFormatWithPattern("yyyy:MM:dd HH:mm:ss");

    /**
     * Runs message reloads and chat image saves, so neither runs on the calling thread.
     */
    private final OperationQueue _messageQueue = OperationQueue.newSerialQueue(getClass().getSimpleName() + ".messages");
    /**
     * True from the moment a scroll to the top starts a larger reload until an adapter callback
     * reports that the reload finished or was aborted; while true, further scroll triggers are
     * ignored.
     */
    private boolean _fetchingForInfiniteScrolling;

    /**
     * Set when an infinite-scroll reload is aborted, and then stops scroll triggers; resetMessages
     * and every store change notification clear it.
     */
    private boolean _loadedAllMessages;

    /**
     * Guarded by the fragment's monitor; setNeedsReloadRecyclerData and the queued reload read and
     * write it under that lock.
     */
    private boolean _needsReloadRecyclerData;

    /**
     * Name shown in the writing label; a null or empty name hides the label container.
     */
    private String _peer;
    /**
     * View references are weak so the fragment does not keep a destroyed view hierarchy alive;
     * each getter can return null, and callers check for it.
     */
    private WeakReference<ViewGroup> _peerWritingContainer;
    private WeakReference<TextView> _peerWritingLabel;
    private boolean _peerWritingLabelHidden = true;

    /**
     * Runs the picture steps; each batch of steps shares results through one-element arrays, so
     * the steps rely on running in the order they are added.
     */
    private final OperationQueue _pictureQueue = OperationQueue.newSerialQueue(getClass().getSimpleName() + ".pictures");
    private WeakReference<RecyclerView> _recyclerView;
    private WeakReference<LinearLayoutManager> _recyclerViewLayoutManager;
    private WeakReference<ImageButton> _sendButton;
    /**
     * Kept so that onStop removes the exact listener instance that onStart added.
     */
    private RecyclerView.OnScrollListener _scrollListener;
    /**
     * File messages whose upload chain is still running; prepareAdapterMessages appends them after
     * the stored messages, and the upload chain removes each one on the UI thread.
     */
    private final List<OldChatMessage> _temporaryMessages = new ArrayList<>();
    private WeakReference<EditText> _textField;
    /**
     * Whether the text field holds any text; changes are reported to the listener through
     * setWriting.
     */
    private boolean _writing;

    protected OperationQueue getMessageQueue() {
        return _messageQueue;
    }

    protected OperationQueue getPictureQueue() {
        return _pictureQueue;
    }

    protected ChatRecyclerViewAdapter getAdapter() {
        return _adapter;
    }

    protected int getBatchSize() {
        return _batchSize;
    }

    protected void setBatchSize(final int batchSize) {
        _batchSize = batchSize;
    }

    protected File getCapturedPictureFile() {
        return _capturedPictureFile;
    }

    protected void setCapturedPictureFile(final File capturedPictureFile) {
        _capturedPictureFile = capturedPictureFile;
    }

    protected boolean isFetchingForInfiniteScrolling() {
        return _fetchingForInfiniteScrolling;
    }

    protected void setFetchingForInfiniteScrolling(final boolean fetchingForInfiniteScrolling) {
        _fetchingForInfiniteScrolling = fetchingForInfiniteScrolling;
    }

    protected boolean hasLoadedAllMessages() {
        return _loadedAllMessages;
    }

    protected void setLoadedAllMessages(final boolean loadedAllMessages) {
        _loadedAllMessages = loadedAllMessages;
    }

    public List<OldChatMessage> getMessages() {
        return getAdapter().getMessages();
    }

    /**
     * Both overloads pass the list through prepareAdapterMessages, so callers give only stored
     * messages and the temporary messages are added here; a null list yields just the temporary
     * ones.
     */
    public void setMessages(final List<OldChatMessage> messages) {
        final ChatRecyclerViewAdapter adapter = getAdapter();
        adapter.setMessages(prepareAdapterMessages(messages));
    }

    /**
     * The flag is forwarded to the adapter; reloads started by scrolling to the top pass true, and
     * the other reload paths pass false.
     */
    protected void setMessages(final List<OldChatMessage> messages, final boolean fromAsynchronousUpdate) {
        final ChatRecyclerViewAdapter adapter = getAdapter();
        adapter.setMessages(prepareAdapterMessages(messages), fromAsynchronousUpdate);
    }

    protected synchronized boolean needsReloadRecyclerData() {
        return _needsReloadRecyclerData;
    }

    /**
     * Only a change from false to true posts a reload to the main queue; setting true while
     * already true does nothing, and setting false only clears the flag. The reload re-checks and
     * clears the flag under this same lock, so one request leads to at most one load.
     */
    protected synchronized void setNeedsReloadRecyclerData(final boolean needsReloadRecyclerData) {

        if (_needsReloadRecyclerData == needsReloadRecyclerData) {
            return;
        }

        _needsReloadRecyclerData = needsReloadRecyclerData;

        if (!needsReloadRecyclerData) {
            return;
        }

        // The fragment is held weakly so a pending post does not keep it alive; if it has been
        // collected by then, the reload is skipped.
        final WeakReference<CustomerChatFragment> thisRef = new WeakReference<>(this);
        final OperationQueue mainQueue = OperationQueue.getMainQueue();

        mainQueue.addOperation(() -> {

            final CustomerChatFragment customerChatFragment = thisRef.get();

            if (customerChatFragment != null) {
                customerChatFragment.reloadMessages();
            }
        });
    }

    public String getPeer() {
        return _peer;
    }

    public void setPeer(final String peer) {

        // Equal values, including both null, return at once without touching the views.
        if (Utilities.areObjectsEqual(_peer, peer)) {
            return;
        }

        _peer = peer;

        // While not resumed only the value changes, and onResume refreshes the label later. Both
        // the text and the visibility are refreshed here.
        if (!isResumed()) {
            return;
        }

        final WeakReference<CustomerChatFragment> thisRef = new WeakReference<>(this);

        // Both label updates are posted through runOnUiThread, and they are skipped if the
        // fragment has been collected by the time they run.
        runOnUiThread(() -> {

            final CustomerChatFragment customerChatFragment = thisRef.get();

            if (customerChatFragment != null) {
                customerChatFragment.updatePeerWritingLabel();
                customerChatFragment.updatePeerWritingLabelVisibility();
            }
        });
    }

    /**
     * Returns null when the fragment has no arguments or the key is absent; in expert mode
     * sendImageMessage uses this value as the receiver and aborts on null.
     */
    public String getReceiver() {

        final Bundle args = getArguments();

        return args != null ? args.getString(CUSTOMER_CODE) : null;
    }

    protected String getReceiverDisplayName() {

        final Bundle args = getArguments();

        return args != null ? args.getString(CUSTOMER_NAME) : null;
    }

    /**
     * Returns the live list, not a copy; the code here adds and removes entries only inside
     * runOnUiThread blocks.
     */
    protected List<OldChatMessage> getTemporaryMessages() {
        return _temporaryMessages;
    }

    public boolean isWriting() {
        return _writing;
    }

    /**
     * Only a real change updates the field and notifies the listener, so a run of keystrokes that
     * keeps the field non-empty sends one notification.
     */
    protected void setWriting(final boolean writing) {

        if (_writing == writing) {
            return;
        }

        _writing = writing;

        notifyListenerWritingChanged(writing);
    }

    protected DateFormat getDateFormat() {
        return _dateFormat;
    }

    protected ViewGroup getPeerWritingContainer() {
        return Utilities.unwrapObject(_peerWritingContainer);
    }

    protected void setPeerWritingContainer(final ViewGroup peerWritingContainer) {
        _peerWritingContainer = Utilities.weakWrapObject(peerWritingContainer);
    }

    protected TextView getPeerWritingLabel() {
        return Utilities.unwrapObject(_peerWritingLabel);
    }

    protected void setPeerWritingLabel(final TextView peerWritingLabel) {
        _peerWritingLabel = Utilities.weakWrapObject(peerWritingLabel);
    }

    public boolean isPeerWritingLabelHidden() {
        return _peerWritingLabelHidden;
    }

    /**
     * When the fragment is not resumed only the value is stored; onResume later applies it through
     * updatePeerWritingLabelVisibility.
     */
    public void setPeerWritingLabelHidden(final boolean peerWritingLabelHidden) {

        if (_peerWritingLabelHidden == peerWritingLabelHidden) {
            return;
        }

        _peerWritingLabelHidden = peerWritingLabelHidden;

        if (isResumed()) {
            updatePeerWritingLabelVisibility();
        }
    }

    protected RecyclerView getRecyclerView() {
        return Utilities.unwrapObject(_recyclerView);
    }

    protected void setRecyclerView(final RecyclerView recyclerView) {
        _recyclerView = Utilities.weakWrapObject(recyclerView);
    }

    protected LinearLayoutManager getRecyclerViewLayoutManager() {
        return Utilities.unwrapObject(_recyclerViewLayoutManager);
    }

    protected void setRecyclerViewLayoutManager(final LinearLayoutManager recyclerViewLayoutManager) {
        _recyclerViewLayoutManager = Utilities.weakWrapObject(recyclerViewLayoutManager);
    }

    protected ImageButton getSendButton() {
        return Utilities.unwrapObject(_sendButton);
    }

    protected void setSendButton(final ImageButton sendButton) {
        _sendButton = Utilities.weakWrapObject(sendButton);
    }

    protected RecyclerView.OnScrollListener getScrollListener() {
        return _scrollListener;
    }

    protected void setScrollListener(final RecyclerView.OnScrollListener scrollListener) {
        _scrollListener = scrollListener;
    }

    protected EditText getTextField() {
        return Utilities.unwrapObject(_textField);
    }

    protected void setTextField(final EditText textField) {
        _textField = Utilities.weakWrapObject(textField);
    }

    /**
     * Through the listener set here, the adapter reports infinite-scroll outcomes and picture taps
     * back to this fragment.
     */
    public CustomerChatFragment() {

        final ChatRecyclerViewAdapter adapter = new ChatRecyclerViewAdapter();
        adapter.setListener(this);

        _adapter = adapter;
    }

    /**
     * Logs and returns null if the file cannot be created, which openCamera treats as a reason to
     * show the camera failure alert. If getExternalFilesDir returns null, File.createTempFile uses
     * the default temporary directory instead.
     */
    private File buildCapturePictureTemporaryFile(final Context context) {

        try {
            return File.createTempFile(CAPTURE_PICTURE_TEMPORARY_FILENAME, ".jpeg",
                    context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        } catch (final IOException ioException) {
            Logger.logError(getLogTag(), "Failed to build capture picture temporary file.", ioException);
            return null;
        }
    }

    /**
     * Always builds a new list: the stored messages first, if any, then every temporary message.
     * For example, 3 stored and 1 pending message give 4 entries, with the pending one last.
     */
    private List<OldChatMessage> prepareAdapterMessages(final List<OldChatMessage> messages) {

        final List<OldChatMessage> adapterMessages = new ArrayList<>();

        if (messages != null) {
            adapterMessages.addAll(messages);
        }

        adapterMessages.addAll(getTemporaryMessages());

        return adapterMessages;
    }

    public void reloadMessage(final OldChatMessage message) {
        getAdapter().reloadMessage(message);
    }

    /**
     * @see #reloadMessages(boolean)
     */
    private void reloadMessages() {
        reloadMessages(false);
    }

    /**
     * @see ChatRoomsStore#loadLastMessages(int)
     * @see #getBatchSize()
     * @see #getMessageQueue()
     * @see #setMessages(List, boolean)
     */
    protected void reloadMessages(final boolean fromAsynchronousUpdate) {

        final WeakReference<CustomerChatFragment> thisRef = new WeakReference<>(this);
        final OperationQueue messageQueue = getMessageQueue();

        messageQueue.addOperation(() -> {

            final CustomerChatFragment customerChatFragment = thisRef.get();

            if (customerChatFragment == null) {
                return;
            }

            // The check and the clear happen together under the fragment's lock, so a concurrent
            // request cannot slip in between them; if no reload is pending, the operation does
            // nothing.
            synchronized (customerChatFragment) {

                if (!customerChatFragment.needsReloadRecyclerData()) {
                    return;
                }

                customerChatFragment.setNeedsReloadRecyclerData(false);
            }

            // The store is read after the flag has been cleared, so a change that arrives during
            // the read raises the flag again and leads to one more reload rather than being lost.
            final List<OldChatMessage> messages = ChatRoomsStore.loadLastMessages(customerChatFragment.getBatchSize());

            customerChatFragment.runOnUiThread(() -> customerChatFragment.setMessages(messages, fromAsynchronousUpdate));
        });
    }

    /**
     * Goes back to the first state of 100 messages with more assumed to exist, and cuts the list
     * down to the temporary messages. A fresh load is requested only while the fragment is
     * resumed; otherwise onResume loads later.
     */
    public void resetMessages() {

        setBatchSize(BATCH_SIZE * 2);
        setLoadedAllMessages(false);
        setMessages(null);

        if (isResumed()) {
            setNeedsReloadRecyclerData(true);
        }
    }

    /**
     * Does nothing unless startPhotoCapture stored a file and the camera app wrote it. Three steps
     * share results through one-element arrays: decode fills the bitmap and orientation, delete
     * removes the temporary file, and send passes the bitmap on only if decoding succeeded.
     */
    private void sendCapturedPicture() {

        final File capturedPictureFile = getCapturedPictureFile();

        if (capturedPictureFile == null || !capturedPictureFile.exists()) {
            return;
        }

        final DateFormat dateFormat = getDateFormat();
        final String logTag = getLogTag();

        final Bitmap[] bitmap = new Bitmap[] {
            null
        };

        final int[] orientation = new int[] {
            0
        };

        // Decodes the whole file into memory; if decoding fails, the stream is still closed, the
        // bitmap slot stays null and the EXIF part is skipped.
        final BlockOperation decodeOperation = new BlockOperation(() -> {

            FileInputStream inputStream;

            try {
                inputStream = new FileInputStream(capturedPictureFile);
            } catch (final FileNotFoundException fileNotFoundException) {
                Logger.logError(logTag, "Failed to open input stream for temporary image.", fileNotFoundException);
                return;
            }

            final Bitmap result = BitmapFactory.decodeStream(inputStream);

            if (result == null) {
                Logger.logError(logTag, "Failed to decode input stream for temporary image.");
            }

            try {
                inputStream.close();
            } catch (final IOException ioException) {
                Logger.logWarning(logTag, "Failed to close input stream for temporary image.", ioException);
            }

            bitmap[0] = result;

            if (result == null) {
                return;
            }

            // Writes the current time into the file's EXIF DateTime before reading the
            // orientation; if reading or saving EXIF fails, the orientation stays 0 and the
            // picture is sent unrotated.
            ExifInterface exif;

            try {

                exif = new ExifInterface(capturedPictureFile.getPath());

                exif.setAttribute(ExifInterface.TAG_DATETIME, dateFormat.format(new Date()));
                exif.saveAttributes();

            } catch (final IOException ioException) {
                Logger.logError(logTag, "Failed to read EXIF interface for temporary image.", ioException);
                return;
            }

            orientation[0] = getPictureOrientation(exif);
        });

        // Runs whether or not decoding worked, so the temporary file is removed in both cases; any
        // decoded bitmap is already in memory by then.
        final BlockOperation deleteOperation = new BlockOperation(() -> {

            if (!capturedPictureFile.delete()) {
                Logger.logWarning(logTag, "Failed to delete temporary image.");
            }
        });

        // sendPicture queues its own resize, rotate and send steps on this same picture queue,
        // behind this step.
        final BlockOperation sendOperation = new BlockOperation(() -> {

            if (bitmap[0] != null) {
                sendPicture(bitmap[0], orientation[0]);
            }
        });

        getPictureQueue().addOperations(Arrays.asList(decodeOperation, deleteOperation, sendOperation));
    }

    /**
     * Builds a message that carries a thumbnail, saves the full picture under the message ID, then
     * shows the message and notifies the listener. If the thumbnail cannot be made for lack of
     * memory, it logs, queues a new attempt on the picture queue after asking for garbage
     * collection, and returns without sending.
     */
    protected void sendImageMessage(final Bitmap picture) {

        final String logTag = getLogTag();
        final Bitmap pictureThumbnail;

        try {
            pictureThumbnail = Images.resizeImage(picture, new Geometry.Size(THUMBNAIL_MAX_SIZE, THUMBNAIL_MAX_SIZE));
        } catch (final OutOfMemoryError outOfMemoryError) {

            Logger.logError(logTag, "Failed to create picture thumbnail.", outOfMemoryError);

            final OperationQueue pictureQueue = getPictureQueue();

            pictureQueue.addOperation(() -> {

                Logger.logInfo(this, "Calling garbage collector.");
                System.gc();

                sendImageMessage(picture);
            });

            return;
        }

        final PersistenceManager persistenceManager = PersistenceManager.getSharedInstance();
        // In expert mode the sender is the default expert's company code, or the default
        // customer's code when that is null, and the receiver is the code from the fragment
        // arguments. Otherwise the message goes from the default company code to the default
        // customer code. A null receiver stops here.
        final boolean fromOper = persistenceManager.isExpertModeActive();
        final Date date = new Date();
        // The same ID becomes the message ID and the key the full image is saved under.
        final String uniqueID = newTemporaryMessageID(date);
        final String senderCode;
        final String receiverCode;

        if (fromOper) {

            final String companyCode = persistenceManager.getDefaultExpert().company.code;

            senderCode = companyCode != null ? companyCode : persistenceManager.getDefaultCustomer().code;
            receiverCode = getReceiver();

        } else {

            senderCode = persistenceManager.getDefaultCompany().code;
            receiverCode = persistenceManager.getDefaultCustomer().code;
        }

        if (receiverCode == null) {
            Logger.logError(logTag, "Failed to create chat message: missing user code.");
            return;
        }

        final OldChatMessage newMessage = OldChatMessage.newChatMessageWithRecipient(
                uniqueID, pictureThumbnail, senderCode, date, senderCode, receiverCode);

        newMessage.setFromOper(fromOper);

        final OperationQueue messageQueue = getMessageQueue();

        // The save runs on the message queue. If the context is gone, the message is dropped
        // without notice; if saving fails, an error dialog offers a retry that repeats all of
        // sendImageMessage with the same full picture.
        messageQueue.addOperation(() -> {

            final Context context = getContext();

            if (context == null) {
                return;
            }

            try {
                ImagesStore.saveImage(context, picture, uniqueID, "chat");
            } catch (final com.syvonia.jfkit.data.Error error) {

                Logger.logError(logTag, "Failed to save chat message image.", error);

                runOnUiThread(() -> {

                    final DialogErrorContent content = new DialogErrorContent(error);

                    content.setNegativeButton(new Dialogs.Button(getString(R.string.general_cancel), null));
                    content.setPositiveButton(new Dialogs.Button(getString(R.string.general_retry), () -> sendImageMessage(picture)));

                    DialogManager.presentError(content);
                });

                return;
            }

            // The message is added to a copy of the current list only after the image has been
            // saved. The listener is then called from inside the queued operation, not from the UI
            // thread.
            runOnUiThread(() -> {

                final List<OldChatMessage> messages = new ArrayList<>(getMessages());

                messages.add(newMessage);
                setMessages(messages);
            });

            final OnActyFragmentsListener listener = getListener();

            if (listener != null)
                listener.onChatSendMessage(newMessage);
        });
    }

    /**
     * Resizes to within 2000 by 2000 pixels, applies the rotation in degrees, then sends. Each
     * step replaces the bitmap only when the image helper returns a different one, and then
     * recycles the old one, so the caller's bitmap may be recycled and must not be used after this
     * call.
     */
    public void sendPicture(final Bitmap picture, final int orientation) {

        final Bitmap[] bitmap = new Bitmap[] {
            picture
        };

        final String logTag = getLogTag();

        final BlockOperation resizeOperation = new BlockOperation(() -> {

            try {

                final Bitmap resizedBitmap = Images.resizeImage(bitmap[0], new Geometry.Size(PICTURE_MAX_SIZE, PICTURE_MAX_SIZE));

                if (resizedBitmap != bitmap[0]) {
                    bitmap[0].recycle();
                    bitmap[0] = resizedBitmap;
                }

            } catch (final OutOfMemoryError outOfMemoryError) {
                Logger.logError(logTag, "Failed to resize picture.", outOfMemoryError);
            }
        });

        // Rotation also keeps the current bitmap on out-of-memory, and the picture is then sent
        // unrotated.
        final BlockOperation rotateOperation = new BlockOperation(() -> {

            if (bitmap[0] == null) {
                return;
            }

            try {

                final Bitmap rotatedBitmap = Images.rotateImage(bitmap[0], orientation);

                if (rotatedBitmap != bitmap[0]) {
                    bitmap[0].recycle();
                    bitmap[0] = rotatedBitmap;
                }

            } catch (final OutOfMemoryError outOfMemoryError) {
                Logger.logError(logTag, "Failed to rotate picture.", outOfMemoryError);
            }
        });

        final BlockOperation sendOperation = new BlockOperation(() -> {

            if (bitmap[0] != null) {
                sendImageMessage(bitmap[0]);
            } else {
                Logger.logError(logTag, "Failed to prepare picture.");
            }
        });

        getPictureQueue().addOperations(Arrays.asList(resizeOperation, rotateOperation, sendOperation));
    }

    /**
     * Trims the text and refuses an empty result. The message goes from the default company code
     * to the default customer code. It is appended to a copy of the shown list on the UI thread,
     * while the listener is called on the calling thread. If building the message throws
     * UnsupportedEncodingException, it is logged and dropped.
     */
    protected void sendTextMessage(final String text) {

        final String trimmedText = text.trim();

        if (Strings.isEmptyString(trimmedText)) {

            Logger.logError(getLogTag(), "Failed to send text message: missing text.");

            return;
        }

        final PersistenceManager persistenceManager = PersistenceManager.getSharedInstance();
        final String from = persistenceManager.getDefaultCompany().code;
        final Date date = new Date();
        final String uniqueID = newTemporaryMessageID(date);
        final String to = persistenceManager.getDefaultCustomer().code;

        final OldChatMessage message;

        try {
            message = OldChatMessage.newChatMessageWithRecipient(uniqueID, trimmedText, from, date, from, to);
        } catch (final UnsupportedEncodingException unsupportedEncodingException) {

            Logger.logError(getLogTag(), "Failed to create chat message.", unsupportedEncodingException);

            return;
        }

        runOnUiThread(() -> {

            final List<OldChatMessage> messages = new ArrayList<>(getMessages());

            messages.add(message);
            setMessages(messages);
        });

        final OnActyFragmentsListener listener = getListener();

        if (listener != null)
            listener.onChatSendMessage(message);
    }

    /**
     * Sends a picked file as a chat attachment, using the given text both as the placeholder
     * message text and as the name passed to Files.newTemporaryFile. It needs a listener, a
     * customer with a code and web token, and a default company with a code; if any is missing it
     * logs and returns before anything is queued.
     */
    public void sendFileMessage(final String text, final Uri fileUri) {

        if (Strings.isEmptyString(text.trim())) {
            Logger.logError(getLogTag(), "Failed to send file message: missing name.");
            return;
        }

        final OnActyFragmentsListener listener = getListener();

        if (listener == null) {
            Logger.logError(getLogTag(), "Failed to send file message: missing listener.");
            return;
        }

        final CustomerCoreManager coreManager = CustomerCoreManager.getSharedInstance();
        final Customer customer = coreManager.getCustomer();

        if (customer == null) {
            Logger.logError(getLogTag(), "Failed to send file message: missing customer.");
            return;
        }

        final String customerCode = customer.code;

        if (Strings.isEmptyString(customerCode)) {
            Logger.logError(getLogTag(), "Failed to send file message: missing customer code.");
            return;
        }

        final String webToken = customer.webToken;

        if (Strings.isNullOrEmptyString(webToken)) {
            Logger.logError(getLogTag(), "Failed to send file message: missing customer webToken.");
            return;
        }

        final PersistenceManager manager = PersistenceManager.getSharedInstance();
        final Company company = manager.getDefaultCompany();

        if (company == null) {
            Logger.logError(getLogTag(), "Failed to send file message: missing company.");
            return;
        }

        final String companyCode = company.code;

        if (Strings.isNullOrEmptyString(companyCode)) {
            Logger.logError(getLogTag(), "Failed to send file message: missing company code.");
            return;
        }

        // The steps below share state through these hooks: the add step fills the temporary
        // message, import fills the file, and the upload success block fills the result. Each
        // later step checks its hook and does nothing when the earlier step left it empty.
        final Date messageDate = new Date();
        final Hook<File> temporaryFileReference = new Hook<>();
        final Hook<OldChatMessage> temporaryMessageReference = new Hook<>();
        final Hook<ChatRoomUploadMessageAttachmentResult> messageResultReference = new Hook<>();
        final WeakReference<CustomerChatFragment> thisRef = new WeakReference<>(this);

        // Shows a placeholder at once by adding it to the temporary list. It is created even if
        // later steps fail; only the clear step removes it.
        final BlockOperation addOperation = new BlockOperation(() -> {

            final CustomerChatFragment customerChatFragment = thisRef.get();

            if (customerChatFragment == null) {
                return;
            }

            final ChatRoomMutableMessage mutableMessage = ChatRoomMutableMessage.newTextMessage(text);

            mutableMessage.setDate(messageDate);
            mutableMessage.setRecipient(companyCode);
            mutableMessage.setRoomID(new ChatRoomMessage.RoomID(companyCode, customerCode));
            // The placeholder gets a time-based ID; the server message built in the result step
            // uses the ID from the upload result instead.
            mutableMessage.setUniqueID(newTemporaryMessageID(messageDate));

            final OldChatMessage temporaryMessage = OldChatMessage.newOldChatMessageFromChatRoomMessage(mutableMessage, false);

            temporaryMessageReference.set(temporaryMessage);

            customerChatFragment.runOnUiThread(() -> {

                final List<OldChatMessage> temporaryMessages = customerChatFragment.getTemporaryMessages();

                temporaryMessages.add(temporaryMessage);

                final ChatRecyclerViewAdapter adapter = customerChatFragment.getAdapter();

                adapter.setMessages(customerChatFragment.prepareAdapterMessages(customerChatFragment.getMessages()));
            });
        });

        // Skipped when the add step found the fragment gone. Copies the picked content into a new
        // temporary file; on failure any partial file is deleted and the file hook stays empty, so
        // the upload step does nothing.
        final Blocks.Block importBlock = () -> {

            if (temporaryMessageReference.get() == null) {
                return;
            }

            final File file = Files.newTemporaryFile(text);

            if (file == null) {
                return;
            }

            final boolean success = Files.importFile(AppRoot.getSharedContext(), fileUri, file,
                    error -> Logger.logError(Files.class, String.format(Locale.US, "Failed to import file. [contentURI = '%s']", fileUri), error));

            if (success) {
                temporaryFileReference.set(file);
            } else if (file.exists()) {
                file.delete();
            }
        };

        final BlockOperation importOperation = new BlockOperation(importBlock);
        final Hook<AsynchronousBlockOperation> uploadOperationReference = new Hook<>();

        // An asynchronous operation only ends when finishOperation is called, so every path calls
        // it: at once when there is no file, and otherwise from the finalize block of the upload
        // completion. The operation reaches itself through uploadOperationReference.
        final AsynchronousBlockOperation uploadOperation = new AsynchronousBlockOperation(() -> {

            final File file = temporaryFileReference.get();

            if (file == null) {
                AsynchronousBlockOperation.finishOperation(uploadOperationReference.get());
                return;
            }

            // A successful upload only stores its result; the result step builds the message from
            // it later.
            final Blocks.SuccessBlock<ChatRoomUploadMessageAttachmentResult> success = messageResultReference::set;
            final Blocks.FailureBlock failure = error -> Logger.logError(Files.class, String.format(Locale.US, "Failed to upload imported file. [file = '%s']", file.getPath()), error);
            final Blocks.Block finalize = () -> AsynchronousBlockOperation.finishOperation(uploadOperationReference.get());

            CustomerCoreManager.getSharedInstance().getNetworkInterface().uploadChatRoomAttachment(customerCode, webToken, Uri.fromFile(file),
                    text, messageDate, companyCode, new Blocks.Completion<>(success, failure, finalize));
        });

        uploadOperation.setCompletion(() -> uploadOperationReference.set(null));
        // Set before the operations are queued, since the upload body reads it to finish itself;
        // the completion clears it afterwards.
        uploadOperationReference.set(uploadOperation);

        // Removes the placeholder whether or not the upload worked, provided the add step created
        // one, and rebuilds the adapter list without it.
        final Blocks.Block messageBlock = () -> {

            final OldChatMessage temporaryMessage = temporaryMessageReference.get();

            if (temporaryMessage == null) {
                return;
            }

            final CustomerChatFragment customerChatFragment = thisRef.get();

            if (customerChatFragment == null) {
                return;
            }

            customerChatFragment.runOnUiThread(() -> {

                final List<OldChatMessage> temporaryMessages = customerChatFragment.getTemporaryMessages();

                temporaryMessages.remove(temporaryMessage);

                final ChatRecyclerViewAdapter adapter = customerChatFragment.getAdapter();

                adapter.setMessages(customerChatFragment.prepareAdapterMessages(customerChatFragment.getMessages()));
            });
        };

        final BlockOperation clearOperation = new BlockOperation(messageBlock);

        // Does its work only after a successful upload. The message given to the listener uses the
        // server's text, the server's ID and the SERVER status, with the same date, recipient and
        // room as the placeholder. It uses the listener captured at the start, even if the
        // fragment is gone by then.
        final Blocks.Block resultBlock = () -> {

            final ChatRoomUploadMessageAttachmentResult result = messageResultReference.get();

            if (result == null) {
                return;
            }

            final ChatRoomMutableMessage mutableMessage = ChatRoomMutableMessage.newTextMessage(result.getText());

            mutableMessage.setDate(messageDate);
            mutableMessage.setRecipient(companyCode);
            mutableMessage.setRoomID(new ChatRoomMessage.RoomID(companyCode, customerCode));
            mutableMessage.setStatus(ChatRoomMessage.Status.SERVER);
            mutableMessage.setUniqueID(result.getChatMessageID());

            listener.onChatSendMessage(OldChatMessage.newOldChatMessageFromChatRoomMessage(mutableMessage, false));
        };

        final BlockOperation resultOperation = new BlockOperation(resultBlock);

        // Deletes the imported copy at the end, after the upload has used it; if the import
        // failed, the hook is empty and nothing is left to delete.
        final Blocks.Block deleteBlock = () -> {

            final File file = temporaryFileReference.get();

            if (file != null && file.exists()) {
                file.delete();
            }
        };

        final BlockOperation deleteOperation = new BlockOperation(deleteBlock);

        // The steps are given to chainOperations in the order they must run, and they go to the
        // shared background queue, not to the fragment's own queues.
        final List<Operation> operations = Operation.chainOperations(Arrays.asList(addOperation, importOperation,
                uploadOperation, clearOperation, resultOperation, deleteOperation));
        final OperationQueue queue = OperationQueue.getBackgroundQueue();

        queue.addOperations(operations);
    }

    /**
     * Fills the localized writing text with the peer name, or sets empty text when there is no
     * peer.
     */
    protected void updatePeerWritingLabel() {

        final TextView writingLabel = getPeerWritingLabel();

        if (writingLabel == null) {
            return;
        }

        final String peer = getPeer();

        writingLabel.setText(peer == null ? "" : String.format(Locale.getDefault(), getString(R.string.chat_writing_text), peer));
    }

    /**
     * The container is visible only when the label is not hidden and the peer name is non-empty;
     * in every other case it is GONE and takes no space.
     */
    protected void updatePeerWritingLabelVisibility() {

        final ViewGroup peerWritingContainer = getPeerWritingContainer();

        if (peerWritingContainer == null) {
            return;
        }

        peerWritingContainer.setVisibility(!isPeerWritingLabelHidden() && !Strings.isNullOrEmptyString(getPeer()) ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows an action sheet with a cancel button, no destructive button, and two actions: open the
     * camera or open the photo library.
     */
    private void pictureButtonClicked(final View sender) {

        final String title = getString(R.string.chat_action_title);
        final Dialogs.Button resetButton = new Dialogs.Button(getString(R.string.general_cancel));
        final Dialogs.Button destructiveButton = null;
        final List<Dialogs.Button> buttons = new ArrayList<>();

        buttons.add(new Dialogs.Button(getString(R.string.chat_action_open_camera), this::openCamera));
        buttons.add(new Dialogs.Button(getString(R.string.chat_action_photo_library), this::openPhotoLibrary));

        DialogManager.presentSheet(title, resetButton, destructiveButton, buttons);
    }

    /**
     * Marks the host activity as fetching a chat file before the chooser opens; the OK branches of
     * onActivityResult clear that mark.
     */
    private void uploadButtonClicked(final View sender) {
        CustomerActivity activity = Utilities.filterByType(getLifecycleActivity(), CustomerActivity.class);
        if (activity != null) {
            activity.setFetchingChatFile(true);
        }
        Utils.showFileChooser(this);
    }

    /**
     * Any result other than OK ends early: a cancel shows nothing, and any other code shows the
     * picture-not-loaded alert, whatever the request was. On OK each branch first clears the
     * activity's fetching mark. A capture then sends the stored camera file, a gallery pick is
     * imported and sent as an image, and request code 101 sends the picked content as a file
     * message.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, @Nullable final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != android.app.Activity.RESULT_OK) {

            if (resultCode != android.app.Activity.RESULT_CANCELED) {

                DialogManager.presentAlert(getString(R.string.general_error),
                        getString(R.string.chat_message_alert_picture_not_loaded_text),
                        null,
                        new Dialogs.Button(getString(R.string.general_ok)),
                        null,
                        Dialogs.TIMEOUT_DISABLED, DialogManager.DEFAULT_ERROR_PRIORITY);

            }

            return;
        }

        if (requestCode == REQUEST_CODE_CAPTURE_PICTURE) {

            CustomerActivity activity = Utilities.filterByType(getLifecycleActivity(), CustomerActivity.class);
            if (activity != null) {
                activity.setFetchingChatFile(false);
            }

            sendCapturedPicture();

        } else if (requestCode == REQUEST_CODE_CHOOSE_PICTURE) {

            CustomerActivity activity = Utilities.filterByType(getLifecycleActivity(), CustomerActivity.class);
            if (activity != null) {
                activity.setFetchingChatFile(false);
            }

            final Context context = getContext();

            if (context == null) {
                return;
            }

            final PhotoGalleryManager.ImportParameters parameters = new PhotoGalleryManager.ImportParameters();

            parameters.setMaxHeight(PICTURE_MAX_SIZE);
            parameters.setMaxWidth(PICTURE_MAX_SIZE);
            parameters.setShouldResizeIfNeeded(true);

            // The gallery result goes to PhotoGalleryManager with resizing on; on success the
            // photo in memory goes straight to sendImageMessage, and on failure the error is only
            // logged.
            PhotoGalleryManager.sharedInstance().onActivityResult(context, resultCode, data, parameters, new PhotoGalleryManager.MemoryImportCompletion((succeeded, importResult, error) -> {

                if (succeeded && importResult != null) {
                    sendImageMessage(importResult.getPhoto());
                } else {
                    Logger.logError(getLogTag(), "Failed to import photo from gallery.", error);
                }
            }));

        } else if (requestCode == 101) {
            CustomerActivity activity = Utilities.filterByType(getLifecycleActivity(), CustomerActivity.class);
            if (activity != null) {
                activity.setFetchingChatFile(false);
            }

            final Context context = getContext();

            if (context == null) {
                return;
            }

            Uri fileUri = data.getData();

            if (fileUri == null) {
                return;
            }

            // Sends nothing when FileUtils.getFileName returns a null or empty name.
            String fileName = FileUtils.getFileName(context, fileUri);
            if (!Strings.isNullOrEmptyString(fileName)) {
                sendFileMessage(fileName, fileUri);
            }
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        // The view is inflated without attaching it to the container, because the fragment manager
        // adds it.
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    /**
     * Every resume reloads the latest messages and refreshes the writing label from values set
     * while paused. When expert mode is off, it also calls finishPendingAsyncOperation on the
     * incoming message handler.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Raising the flag posts one reload, and the direct call queues another. Whichever runs
        // first on the message queue clears the flag and loads; the other finds the flag false and
        // returns, so only one load happens.
        setNeedsReloadRecyclerData(true);
        reloadMessages();

        updatePeerWritingLabel();
        updatePeerWritingLabelVisibility();

        final PersistenceManager persistenceManager = PersistenceManager.getSharedInstance();

        if (!persistenceManager.isExpertModeActive()) {

            final CustomerIncomingChatMessageHandler incomingMessageHandler = CustomerIncomingChatMessageHandler.getSharedInstance();

            incomingMessageHandler.finishPendingAsyncOperation();
        }
    }

    /**
     * Registers for store changes and installs the infinite-scroll listener; onStop undoes both.
     * The listener is attached only if onPrepareLayout has already stored the list view.
     */
    @Override
    public void onStart() {
        super.onStart();

        ChatRoomsStore.addObserver(this);

        final WeakReference<CustomerChatFragment> thisRef = new WeakReference<>(this);

        final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A negative dy means the list scrolled up toward the top; scrolling down or not
                // moving is ignored.
                if (dy >= 0) {
                    return;
                }

                final CustomerChatFragment customerChatFragment = thisRef.get();

                // Skips while a larger load is running, or after an aborted one has marked all
                // messages as loaded.
                if (customerChatFragment == null || customerChatFragment.isFetchingForInfiniteScrolling() || customerChatFragment.hasLoadedAllMessages()) {
                    return;
                }

                final LinearLayoutManager layoutManager = customerChatFragment.getRecyclerViewLayoutManager();

                if (layoutManager == null || layoutManager.findFirstVisibleItemPosition() != 0) {
                    return;
                }

                // Asks for everything now shown plus 50 more: for example, 100 items in the list
                // give a reload of the latest 150. The fetching flag is raised before the reload,
                // so more scroll events wait for the adapter callback.
                customerChatFragment.setBatchSize(layoutManager.getItemCount() + BATCH_SIZE);
                customerChatFragment.setNeedsReloadRecyclerData(true);
                customerChatFragment.setFetchingForInfiniteScrolling(true);
                customerChatFragment.reloadMessages(true);
            }
        };

        setScrollListener(scrollListener);

        final RecyclerView recyclerView = getRecyclerView();

        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }
    }

    /**
     * Removes the listener and the observer before calling super, undoing onStart.
     */
    @Override
    public void onStop() {

        final RecyclerView.OnScrollListener scrollListener = getScrollListener();

        if (scrollListener != null) {

            final RecyclerView recyclerView = getRecyclerView();

            if (recyclerView != null) {
                recyclerView.removeOnScrollListener(scrollListener);
            }
        }

        ChatRoomsStore.removeObserver(this);

        super.onStop();
    }

    /**
     * Looks up and stores the views, sets up the list with the shared adapter, and installs the
     * text, focus and button handlers. Every handler reaches the fragment through one weak
     * reference, so a view that outlives the fragment does nothing.
     */
    @Override
    @CallSuper
    protected void onPrepareLayout(final View view, @Nullable final Bundle savedInstanceState) {
        super.onPrepareLayout(view, savedInstanceState);

        setPeerWritingContainer((ViewGroup) view.findViewById(R.id.peer_writing_container));
        setPeerWritingLabel((TextView) view.findViewById(R.id.peer_writing_label));

        final Context context = view.getContext();
        final RecyclerView recyclerView = view.findViewById(R.id.list_view);

        if (recyclerView != null) {

            final LinearLayoutManager layoutManager = new LinearLayoutManager(context);

            // Stacking from the end anchors the items to the bottom of the view, where the newest
            // messages are.
            layoutManager.setStackFromEnd(true);

            recyclerView.setAdapter(getAdapter());
            recyclerView.setHasFixedSize(false);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setLayoutManager(layoutManager);

            setRecyclerView(recyclerView);
            setRecyclerViewLayoutManager(layoutManager);
        }

        final WeakReference<CustomerChatFragment> thisRef = new WeakReference<>(this);

        final EditText textField = view.findViewById(R.id.text_view);

        if (textField != null) {

            textField.addTextChangedListener(new TextWatcher() {

                @Override
                public void afterTextChanged(final Editable s) {

                    final CustomerChatFragment customerChatFragment = thisRef.get();

                    if (customerChatFragment == null) {
                        return;
                    }

                    // The send button is shown only while the field has text.
                    final boolean writing = s.length() != 0;
                    final ImageButton sendButton = customerChatFragment.getSendButton();

                    if (sendButton != null)
                        sendButton.setVisibility(writing ? View.VISIBLE : View.GONE);

                    customerChatFragment.setWriting(writing);

                    final String text = s.toString();

                    // A newline acts as send: the field is cleared, all newlines are removed, and
                    // what remains is sent if non-empty. For "hi\n" the field empties and "hi" is
                    // sent. Clearing the field runs this watcher again with empty text, which
                    // hides the send button and sets writing to false.
                    if (!text.contains("\n")) {
                        return;
                    }

                    final EditText customerTextField = customerChatFragment.getTextField();

                    if (customerTextField != null) {
                        customerTextField.setText("");
                    }

                    final String iteratedText = text.replace("\n", "");

                    if (!Strings.isEmptyString(iteratedText)) {
                        customerChatFragment.sendTextMessage(iteratedText);
                    }
                }

                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {

                }
            });

            // Gaining focus scrolls the list to the newest message; losing focus does nothing.
            textField.setOnFocusChangeListener((v, hasFocus) -> {

                if (!hasFocus) {
                    return;
                }

                final CustomerChatFragment customerChatFragment = thisRef.get();

                if (customerChatFragment != null)
                    customerChatFragment.getAdapter().scrollToBottom();
            });

            setTextField(textField);
        }

        final ImageButton uploadButton = view.findViewById(R.id.upload_button);

        if (uploadButton != null) {

            uploadButton.setOnClickListener(sender -> {

                final CustomerChatFragment customerChatFragment = thisRef.get();

                if (customerChatFragment != null)
                    customerChatFragment.uploadButtonClicked(sender);
            });
        }

        final ImageButton pictureButton = view.findViewById(R.id.picture_button);

        if (pictureButton != null) {

            pictureButton.setOnClickListener(sender -> {

                final CustomerChatFragment customerChatFragment = thisRef.get();

                if (customerChatFragment != null)
                    customerChatFragment.pictureButtonClicked(sender);
            });
        }

        final ImageButton sendButton = view.findViewById(R.id.send_button);

        if (sendButton != null) {

            // Newlines are stripped here, and sendTextMessage trims the whitespace later. The
            // field is cleared even when nothing is sent, so whitespace-only input is thrown away.
            sendButton.setOnClickListener(sender -> {

                final CustomerChatFragment customerChatFragment = thisRef.get();

                if (customerChatFragment == null) {
                    return;
                }

                final EditText customerTextField = customerChatFragment.getTextField();

                if (customerTextField == null) {
                    return;
                }

                final Editable text = customerTextField.getText();
                final String message = text.toString().replace("\n", "");

                if (!Strings.isEmptyString(message)) {
                    customerChatFragment.sendTextMessage(message);
                }

                customerTextField.setText(null);
            });
        }

        // Only when the smart-glasses flag is on, hides the help overlay and registers one spoken
        // command for each of the four controls.
        if (AppGlobals.SMARTGLASSES_WEARML_READY) {

            WearML.hideHelp(view);

            WearML.registerVoiceCommand(pictureButton, context.getString(R.string.voice_command_chat_send_image_chat_message), WearML.OverlayOrientation.TOP);
            WearML.registerVoiceCommand(sendButton, context.getString(R.string.voice_command_chat_send_text_chat_message), WearML.OverlayOrientation.TOP);
            WearML.registerVoiceCommand(textField, context.getString(R.string.voice_command_chat_compose_text_chat_message));
            WearML.registerVoiceCommand(uploadButton, context.getString(R.string.voice_command_chat_send_file_chat_message), WearML.OverlayOrientation.TOP);
        }
    }

    /**
     * setWriting calls this on each change of the writing state.
     */
    protected void notifyListenerWritingChanged(final boolean writing) {

        final OnActyFragmentsListener listener = getListener();

        if (listener != null) {
            listener.onChatWritingChanged(this, writing);
        }
    }

    /**
     * Runs the completion once the camera permission is granted. It completes with an error when
     * the permission is refused, or when there is no activity to ask from.
     */
    protected void checkPhotoPermissionsAndRun(final Blocks.SimpleCompletion completion) {

        final String domain = getClass().getSimpleName();
        final FragmentActivity activity = getLifecycleActivity();

        if (activity == null) {

            completion.executeWithError(new com.syvonia.jfkit.data.Error(domain, Integer.MAX_VALUE,
                    "Failed to check permissions: missing activity."), true);

            return;
        }

        AppPermissions.requestPermissionIfNotGrantedYet(activity, null,
                Manifest.permission.CAMERA, granted -> {

                if (granted) {
                    completion.execute();
                } else {
                    completion.executeWithError(new com.syvonia.jfkit.data.Error(domain, Integer.MAX_VALUE, "Permission not granted."));
                }
        });
    }

    /**
     * Forwards the result to AppPermissions, the helper that checkPhotoPermissionsAndRun asks for
     * the camera permission.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Checks in turn that a context exists, that some app handles a capture intent, that the
     * temporary output file can be created, and that the camera permission is granted. Any failure
     * after the context check shows the same camera failure alert; only when all checks pass does
     * startPhotoCapture launch the camera.
     */
    private void openCamera() {

        final String logTag = getLogTag();

        Logger.logInfo(logTag, "Opening camera.");

        final Blocks.BlockWithObject<Context> presentAlert = alertContext -> DialogManager.presentAlert(alertContext.getString(R.string.general_error),
                alertContext.getString(R.string.device_camera_open_failure_alert_text), null,
                new Dialogs.Button(alertContext, R.string.general_ok), null,
                Dialogs.TIMEOUT_DISABLED, DialogManager.DEFAULT_ERROR_PRIORITY);

        final Context context = getContext();

        if (context == null) {

            Logger.logError(logTag, "Failed to open camera: missing context.");

            return;
        }

        final Utilities.Getter<Intent> intentGetter = () -> {

            final PackageManager packageManager = context.getPackageManager();

            // The standard capture action is tried first, and the secure one only if no app
            // handles it; the first action with a resolving activity is used.
            for (final String action : Arrays.asList(MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_IMAGE_CAPTURE_SECURE)) {

                final Intent intent = new Intent(action);

                if (intent.resolveActivity(packageManager) != null) {
                    return intent;
                }
            }

            return null;
        };

        final Intent intent = intentGetter.get();

        if (intent == null) {

            Logger.logError(logTag, "Failed to open camera: no activity available.");

            presentAlert.execute(context);

            return;
        }

        final File file = buildCapturePictureTemporaryFile(context);

        if (file == null) {

            Logger.logError(logTag, "Failed to open camera: missing file.");

            presentAlert.execute(context);

            return;
        }

        checkPhotoPermissionsAndRun(new Blocks.SimpleCompletion((success, error) -> {

            if (!success) {

                Logger.logError(logTag, "Failed to open camera: missing permission.");

                presentAlert.execute(context);

                return;
            }

            startPhotoCapture(context, intent, file);
        }));
    }

    /**
     * Marks the activity as fetching, then opens a content picker limited to images; the result
     * comes back under REQUEST_CODE_CHOOSE_PICTURE.
     */
    protected void openPhotoLibrary() {

        Logger.logInfo(getLogTag(), "Opening photo library.");

        CustomerActivity activity = Utilities.filterByType(getLifecycleActivity(), CustomerActivity.class);
        if (activity != null) {
            activity.setFetchingChatFile(true);
        }

        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_PICTURE);
    }

    /**
     * The file must be stored before launch, because the camera returns only a result code and
     * sendCapturedPicture then reads the stored file. The FileProvider authority must match a
     * provider the app declares whose paths cover this file, or getUriForFile throws
     * IllegalArgumentException.
     */
    protected void startPhotoCapture(final Context context, final Intent intent, final File temporaryFile) {
        CustomerActivity activity = Utilities.filterByType(getLifecycleActivity(), CustomerActivity.class);
        if (activity != null) {
            activity.setFetchingChatFile(true);
        }

        final String authority = AppGlobals.CAPTURE_PICTURE_FILEPROVIDER_AUTHORITY;

        setCapturedPictureFile(temporaryFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, authority, temporaryFile));

        startActivityForResult(intent, REQUEST_CODE_CAPTURE_PICTURE);
    }

    /**
     * Turns the EXIF orientation tag into the degrees passed to sendPicture; for example,
     * ORIENTATION_ROTATE_90 gives 90. Normal and mirrored values give 0. A missing tag is read as
     * 0, which is ORIENTATION_UNDEFINED, so it logs a warning and then falls through to 0.
     */
    private static int getPictureOrientation(final ExifInterface exif) {

        final int attribute = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

        switch (attribute) {

            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;

            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;

            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;

            case ExifInterface.ORIENTATION_UNDEFINED:
                Logger.logWarning(CustomerChatFragment.class, "Failed to get orientation attribute for temporary image.");

            default:
                break;
        }

        return 0;
    }

    /**
     * Built from the date in milliseconds; for example, 1234 ms gives
     * "com.dorvano.client.glasses.1234". Messages created in the same millisecond share an ID.
     */
    private static String newTemporaryMessageID(final Date date) {
        return String.format(Locale.US, "%s.%d", "com.dorvano.client.glasses", date.getTime());
    }

    /**
     * Posted to the main queue. Marks all messages as loaded so that scrolling up stops asking for
     * more, and releases the fetching flag. Only a store change notification or resetMessages
     * allows more scroll loads after this.
     */
    @Override
    public void didAbortUpdatingMessagesWhileFetchingForInfiniteScrolling(final ChatRecyclerViewAdapter sender) {

        final WeakReference<CustomerChatFragment> thisRef = new WeakReference<>(this);

        OperationQueue.getMainQueue().addOperation(() -> {

            final CustomerChatFragment customerChatFragment = thisRef.get();

            if (customerChatFragment == null) {
                return;
            }

            customerChatFragment.setLoadedAllMessages(true);
            customerChatFragment.setFetchingForInfiniteScrolling(false);
        });
    }

    /**
     * Releases the fetching flag, so the next scroll to the top can ask for more messages.
     */
    @Override
    public void didFinishUpdatingMessagesWhileFetchingForInfiniteScrolling(final ChatRecyclerViewAdapter sender) {

        final WeakReference<CustomerChatFragment> thisRef = new WeakReference<>(this);

        OperationQueue.getMainQueue().addOperation(() -> {

            final CustomerChatFragment customerChatFragment = thisRef.get();

            if (customerChatFragment != null) {
                customerChatFragment.setFetchingForInfiniteScrolling(false);
            }
        });
    }

    @Override
    public void presentPictureFragmentForMessage(final ChatRecyclerViewAdapter sender, final OldChatMessage message) {

        final OnActyFragmentsListener listener = getListener();

        // Delegate method to listener.

        if (listener != null) {
            listener.presentPictureFragmentForMessage(this, message);
        }
    }

    /**
     * Inserts are handled exactly like updates.
     */
    @Override
    public void onChatRoomsStoreMessagesInserted() {
        onChatRoomsStoreMessagesUpdated();
    }

    /**
     * On the UI thread, clears the all-loaded mark so scrolling to the top can load again, and
     * requests a reload only while resumed; a paused fragment reloads in onResume instead.
     */
    @Override
    public void onChatRoomsStoreMessagesUpdated() {

        final WeakReference<CustomerChatFragment> thisRef = new WeakReference<>(this);

        runOnUiThread(() -> {

            final CustomerChatFragment customerChatFragment = thisRef.get();

            if (customerChatFragment == null) {
                return;
            }

            customerChatFragment.setLoadedAllMessages(false);

            if (customerChatFragment.isResumed()) {
                customerChatFragment.setNeedsReloadRecyclerData(true);
            }
        });
    }
}
