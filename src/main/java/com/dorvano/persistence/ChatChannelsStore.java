/*
 * Persists one-to-one chat messages through the app's content resolver at
 * Database.CHAT_O2O_MESSAGE_URI, with one row per message keyed by unique_id. Authors and text
 * payloads are stored as JSON, with text kept as UTF-8 bytes, and images are stored as PNG bytes
 * in the data column; queryMessages reverses this encoding into ChatMessage objects. The async
 * entry points put their work on serialQueue. Query results, completion blocks and observer
 * notifications are all posted to notificationQueue. The observer registry and both queues are
 * static, so every caller in the process shares them.
 */
package com.dorvano.persistence;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.dorvano.assistance.speech.ActionBlock;
import com.dorvano.client.layout.fragments.customer.FragmentCallbacks;
import com.dorvano.core.managers.CompositeBlock;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ContentType;
import com.dorvano.data.LocaleTag;
import com.dorvano.data.MessageAuthor;
import com.dorvano.data.MessageState;
import com.dorvano.network.socket.ByteArrayImageLoader;
import com.dorvano.roots.BaseApplication;
import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.core.operations.BlockOperation;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.data.Image;
import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.Utilities;

import app.device.JsonUtils;
import app.callbacks.AppLog;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChatChannelsStore extends BaseLoggable {
    private static final String FIRST_NAME_KEY = "firstname";
    private static final String ID_KEY = "id";
    private static final String LAST_NAME_KEY = "lastname";
    private static final String OPERATOR_KEY = "operator";
    private static final String LOG_TAG = "ChatChannelsStore";
    /**
     * Shared by all callers: addObserver and removeObserver edit this registry, and
     * notifyObservers fans out to it on notificationQueue.
     */
    private static final Observers<ChatChannelsObserver> observers = new Observers<>();
    /**
     * Query results, completion blocks and observer notifications from this class are posted here
     * instead of being run inline by the code that produced them.
     */
    private static final OperationQueue notificationQueue = OperationQueue.n(0, "ChatChannelsStore.notifications");
    /**
     * loadMessagesAsync, sendMessages, saveMessageAsync and updateMessageAsync all enqueue their
     * work here.
     */
    private static final OperationQueue serialQueue = OperationQueue.n(1, "ChatChannelsStore.serial");
    public static final int DEFAULT_INDEX = 0;
    private static final String COUNTRY_KEY = "country";
    private static final String LANGUAGE_KEY = "language";
    private static final String TEXT_KEY = "text";
    /**
     * The translation keys hold the same strings as the top-level text keys. Each entry of the
     * translations array therefore has the same country, language and text shape as the message's
     * own text object.
     */
    private static final String TRANSLATION_COUNTRY_KEY = "country";
    private static final String TRANSLATION_LANGUAGE_KEY = "language";
    private static final String TRANSLATION_TEXT_KEY = "text";
    private static final String TRANSLATIONS_KEY = "translations";

    public ChatChannelsStore() {
    }

    public static void addObserver(ChatChannelsObserver chatChannelsObserver) {
        observers.g(chatChannelsObserver);
    }

    /**
     * Only enqueues work; the query itself runs later on serialQueue, and the callback receives
     * the list on notificationQueue.
     */
    public static void loadMessagesAsync(int limit, Blocks.BlockWithOptionalObject blockWithOptionalObject, String room, boolean sorted, boolean unsentOnly) {
        serialQueue.e(() -> queryMessages(limit, blockWithOptionalObject, room, sorted, unsentOnly));
    }

    public static void notifyObservers() {
        observers.d(notificationQueue, new PersistenceFactory(1));
    }

    /**
     * Builds a provider query from the filters, turns each row into a ChatMessage, and posts the
     * list (empty when there are no rows or the cursor is null) to the callback on
     * notificationQueue. A limit of 0 means no limit. The room and unsentOnly filters are combined
     * with AND.
     */
    public static void queryMessages(int limit, Blocks.BlockWithOptionalObject blockWithOptionalObject, String room, boolean sorted, boolean unsentOnly) {
        String prefix;
        // Worked example: sorted with limit 0 gives "date ASC" over all rows. Sorted with limit 20
        // gives "date DESC", so the 20 newest rows are picked. Unsorted gives null, which leaves
        // the order to the provider.
        String sortOrder = sorted ? "date".concat(limit == 0 ? " ASC" : " DESC") : null;
        Uri uri = Database.CHAT_O2O_MESSAGE_URI;
        if (limit > 0) {
            // The limit travels as an extra path segment on the content URI, for example
            // ".../limit/20", rather than as a selection argument.
            uri = Uri.withAppendedPath(uri, "limit/" + limit);
        }
        String selection = null;
        ArrayList selectionArgs = new ArrayList();
        // A null or empty room applies no room filter, so messages from every room are returned.
        if (!TextUtils.isEmpty(room)) {
            selection = "room = ?";
            selectionArgs.add(room);
        }
        // The state filter is appended to any room clause. With room "r1", the selection becomes
        // "room = ? AND state = ?" and the arguments are "r1" followed by the NOT_SENT value as a
        // string, so the placeholders and arguments stay in the same order.
        if (unsentOnly) {
            StringBuilder builder = new StringBuilder();
            if (selection == null) {
                prefix = "";
            } else {
                prefix = selection + " AND ";
            }
            selection = builder.append(prefix).append("state = ?").toString();
            selectionArgs.add(Integer.toString(MessageState.NOT_SENT.getValue()));
        }
        ArrayList messages = new ArrayList();
        // The column projection is null, so every column is returned. The selection arguments
        // become an empty array when no filter was added.
        Cursor cursor = BaseApplication.getAppContext().getContentResolver().query(uri, null, selection, (String[]) selectionArgs.toArray(new String[0]), sortOrder);
        if (cursor != null) {
            // A limited sorted query fetches the newest rows first; they are prepended to keep ascending order.
            boolean appendToEnd = !sorted || limit == 0;
            if (cursor.moveToFirst()) {
                do {
                    ChatMessage chatMessage = new ChatMessage();
                    // The author column holds the JSON written by saveMessage. A null or
                    // unparsable value leaves the message's author null; a parse failure is also
                    // logged.
                    String authorString = cursor.getString(cursor.getColumnIndex("author"));
                    MessageAuthor author = null;
                    if (authorString != null) {
                        JSONObject authorJson = null;
                        try {
                            authorJson = new JSONObject(authorString);
                        } catch (JSONException e) {
                            AppLog.error(LOG_TAG, "Failed to parse JSON object for message author.");
                        }
                        if (authorJson != null) {
                            author = new MessageAuthor();
                            author.setFirstName(JsonUtils.getStringOrDefault(authorJson, FIRST_NAME_KEY, null));
                            author.setId(JsonUtils.getStringOrDefault(authorJson, ID_KEY, null));
                            author.setLastName(JsonUtils.getStringOrDefault(authorJson, LAST_NAME_KEY, null));
                            author.setOperator(JsonUtils.optBooleanOrDefault(OPERATOR_KEY, authorJson));
                        }
                    }
                    chatMessage.setAuthor(author);
                    // When either the blob or the content type is null, no payload is decoded and
                    // setDataType is not called for this row.
                    ContentType contentType = ContentType.fromValue(cursor.getInt(cursor.getColumnIndex("data_type")));
                    byte[] blob = cursor.getBlob(cursor.getColumnIndex("data"));
                    if (blob != null && contentType != null) {
                        switch (contentType) {
                            case TEXT:
                                JSONObject textJson = null;
                                try {
                                    textJson = new JSONObject(new String(blob, StandardCharsets.UTF_8));
                                } catch (JSONException e) {
                                    AppLog.error(LOG_TAG, "Failed to parse JSON object for message text data.");
                                }
                                if (textJson != null) {
                                    String country = JsonUtils.getStringOrDefault(textJson, COUNTRY_KEY, null);
                                    String language = JsonUtils.getStringOrDefault(textJson, LANGUAGE_KEY, null);
                                    // A locale is set only when both country and language are
                                    // non-empty; otherwise it is set to null.
                                    chatMessage.setLocale((TextUtils.isEmpty(country) || TextUtils.isEmpty(language)) ? null : new LocaleTag(language, country));
                                    chatMessage.setText(JsonUtils.getStringOrDefault(textJson, TEXT_KEY, null));
                                    // A missing translations array leaves the message's
                                    // translations untouched, while an empty array yields an empty
                                    // map. An entry is skipped when it is not an object, lacks a
                                    // country or language, or has no text.
                                    JSONArray translationsArray = JsonUtils.getArrayOrNull(TRANSLATIONS_KEY, textJson);
                                    HashMap translations;
                                    if (translationsArray == null) {
                                        translations = null;
                                    } else {
                                        int length = translationsArray.length();
                                        translations = new HashMap(length);
                                        for (int index = 0; index < length; index++) {
                                            JSONObject translationJson = JsonUtils.getObjectAtOrNull(translationsArray, index);
                                            if (translationJson != null) {
                                                String translationCountry = JsonUtils.getStringOrDefault(translationJson, TRANSLATION_COUNTRY_KEY, null);
                                                String translationLanguage = JsonUtils.getStringOrDefault(translationJson, TRANSLATION_LANGUAGE_KEY, null);
                                                LocaleTag translationTag;
                                                if (!TextUtils.isEmpty(translationCountry) && !TextUtils.isEmpty(translationLanguage)) {
                                                    translationTag = new LocaleTag(translationLanguage, translationCountry);
                                                } else {
                                                    translationTag = null;
                                                }
                                                String translationText = JsonUtils.getStringOrDefault(translationJson, TRANSLATION_TEXT_KEY, null);
                                                if (translationTag != null && translationText != null) {
                                                    translations.put(translationTag, translationText);
                                                }
                                            }
                                        }
                                    }
                                    if (translations != null) {
                                        chatMessage.setTranslations(translations);
                                    }
                                }
                                break;
                            case IMAGE:
                                // The image wraps the raw blob in a ByteArrayImageLoader. The
                                // callback gets only a WeakReference to the message, which does
                                // not by itself keep the message reachable.
                                WeakReference weakReference = new WeakReference(chatMessage);
                                chatMessage.setImage(new Image(new FragmentCallbacks(weakReference, 12), new ByteArrayImageLoader(1, blob)));
                                break;
                            default:
                                break;
                        }
                        chatMessage.setDataType(contentType);
                    }
                    // The date column holds epoch milliseconds, the same value saveMessage writes
                    // from getTime().
                    chatMessage.setDate(new Date(cursor.getLong(cursor.getColumnIndex("date"))));
                    chatMessage.setUniqueId(cursor.getString(cursor.getColumnIndex("unique_id")));
                    chatMessage.setRoom(cursor.getString(cursor.getColumnIndex("room")));
                    // An unrecognised state value (null from fromValue) leaves the new
                    // ChatMessage's initial state in place.
                    MessageState state = MessageState.fromValue(cursor.getInt(cursor.getColumnIndex("state")));
                    if (state != null) {
                        chatMessage.setState(state);
                    }
                    // In the descending limited case each row is inserted at index 0. For example,
                    // rows arriving as dates 30, 20, 10 end up as the list 10, 20, 30.
                    if (appendToEnd) {
                        messages.add(chatMessage);
                    } else {
                        messages.add(0, chatMessage);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // The list is delivered through an ActionBlock on notificationQueue, so the callback never
        // runs on the thread that performed the query.
        notificationQueue.e(new ActionBlock(blockWithOptionalObject, 19, messages));
    }

    public static void removeObserver(ChatChannelsObserver chatChannelsObserver) {
        observers.h(chatChannelsObserver);
    }

    public static void runOnNotificationQueue(Blocks.Block block, ArrayList arrayList) {
        // A null block makes this a no-op, so callers may pass null when they need no completion.
        if (block == null) {
            return;
        }
        Operation action = new BlockOperation(block);
        // The list is attached to the operation only when it is non-null; saveMessage passes null.
        if (arrayList != null) {
            action.a(arrayList);
        }
        notificationQueue.d(action, false);
    }

    /**
     * Synchronous upsert keyed by unique_id. It first tries an update, and only if no row matched
     * does it insert. It returns true when either step succeeded. The completion block runs
     * whether or not the save succeeded, and observers are notified only when it was saved and
     * notify is true.
     */
    public static boolean saveMessage(ChatMessage chatMessage, boolean notify, Blocks.Block block) {
        String authorString;
        String uniqueId = chatMessage.getUniqueId();
        ContentValues contentValues = new ContentValues();
        MessageAuthor author = chatMessage.getAuthor();
        byte[] bArr = null;
        // putOpt omits a null first name, id or last name, while the operator flag is always
        // written. A JSON failure stores a null author, which queryMessages reads back as no
        // author.
        if (author != null) {
            try {
                JSONObject authorJson = new JSONObject();
                authorJson.putOpt(FIRST_NAME_KEY, author.getFirstName());
                authorJson.putOpt(ID_KEY, author.getId());
                authorJson.putOpt(LAST_NAME_KEY, author.getLastName());
                authorJson.put(OPERATOR_KEY, author.isOperator());
                authorString = authorJson.toString();
            } catch (JSONException e) {
                AppLog.error(LOG_TAG, "Failed to create JSON object from message author.");
                authorString = null;
            }
        } else {
            authorString = null;
        }
        contentValues.put("author", authorString);
        // The message needs a non-null data type, because switching on a null enum throws
        // NullPointerException. TEXT additionally needs a non-null translations map for keySet
        // below.
        switch (chatMessage.getDataType()) {
            case TEXT:
                try {
                    JSONObject textJson = new JSONObject();
                    LocaleTag localeTag = chatMessage.getLocale();
                    if (localeTag != null) {
                        textJson.putOpt(COUNTRY_KEY, localeTag.country);
                        textJson.putOpt(LANGUAGE_KEY, localeTag.language);
                    }
                    textJson.putOpt(TEXT_KEY, chatMessage.getText());
                    HashMap translations = chatMessage.getTranslations();
                    JSONArray translationsArray = new JSONArray();
                    for (LocaleTag translationTag : (Set<LocaleTag>) translations.keySet()) {
                        Utilities.i((String) translations.get(translationTag), new CompositeBlock(translationsArray, 12, translationTag), null);
                    }
                    // The translations array is written even when it is empty. On reload,
                    // queryMessages therefore sets an empty map rather than leaving the
                    // translations unset.
                    textJson.putOpt(TRANSLATIONS_KEY, translationsArray);
                    bArr = textJson.toString().getBytes(StandardCharsets.UTF_8);
                    break;
                } catch (JSONException e) {
                    AppLog.error(LOG_TAG, "Failed to create JSON object for message text data.");
                    bArr = null;
                    break;
                }
            case IMAGE:
                Image image = chatMessage.getImage();
                // A message with no image, or an image with no bitmap, is saved with a null data
                // column.
                Bitmap bitmap = image == null ? null : image.c();
                if (bitmap == null) {
                    break;
                } else {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 100 has no effect on the stored
                    // bytes.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                    bArr = byteArrayOutputStream.toByteArray();
                    break;
                }
            default:
                break;
        }
        // The data column is null for types other than TEXT and IMAGE, for a failed text encoding,
        // and for an image without a bitmap.
        contentValues.put("data", bArr);
        contentValues.put("data_type", Integer.valueOf(chatMessage.getDataType().getValue()));
        contentValues.put("date", Long.valueOf(chatMessage.getDate().getTime()));
        contentValues.put("unique_id", uniqueId);
        contentValues.put("room", chatMessage.getRoom());
        contentValues.put("state", Integer.valueOf(chatMessage.getState().getValue()));
        // Every row written by saveMessage is marked as state-synced, whether it was inserted or
        // updated.
        contentValues.put("state_synced", (Integer) 1);
        String[] strArr = {uniqueId};
        Uri uri = Database.CHAT_O2O_MESSAGE_URI;
        ContentResolver contentResolver = BaseApplication.getAppContext().getContentResolver();
        // The update runs first so that a message that is already stored is overwritten in place
        // instead of being duplicated. An insert happens only when no row has this unique_id.
        boolean saved = contentResolver.update(uri, contentValues, "unique_id = ?", strArr) > 0;
        if (!saved) {
            saved = contentResolver.insert(uri, contentValues) != null;
        }
        // The completion block is queued before observers are notified. It runs even when both the
        // update and the insert failed.
        runOnNotificationQueue(block, null);
        if (saved && notify) {
            notifyObservers();
        }
        return saved;
    }

    /**
     * The list must be non-null. An empty list returns without enqueuing anything; otherwise the
     * whole list goes to serialQueue as one BatchOperationBlock.
     */
    public static void sendMessages(List list) {
        if (list.isEmpty()) {
            return;
        }
        serialQueue.e(new BatchOperationBlock(null, list, 0));
    }

    /**
     * Enqueues the same block type as saveMessageAsync; the two differ only in the trailing kind
     * argument, 1 here and 0 there.
     */
    public static void updateMessageAsync(ChatMessage chatMessage, Blocks.Block block) {
        serialQueue.e(new DeleteMessageBlock(chatMessage, block, 1));
    }

    public static void saveMessageAsync(ChatMessage chatMessage, Blocks.Block block) {
        serialQueue.e(new DeleteMessageBlock(chatMessage, block, 0));
    }
}
