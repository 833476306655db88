package com.dorvano.persistence;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import app.dispatch.CallbackDispatcher;
import com.dorvano.assistance.CaseBlock;
import com.dorvano.assistance.speech.ActionBlock;
import com.dorvano.client.application.SwitchedBlock;
import com.dorvano.data.AgreementData;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.Expert;
import com.dorvano.data.ItemType;
import com.dorvano.data.MessageDirection;
import com.dorvano.data.MessageState2;
import com.dorvano.data.StringPair;
import com.dorvano.roots.BaseApplication;
import com.dorvano.roots.BaseLoggable;
import com.syvonia.jfkit.core.operations.AsynchronousOperation;
import com.syvonia.jfkit.core.operations.BlockOperation;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.core.operations.OperationQueue;
import com.syvonia.jfkit.data.Blocks;
import com.syvonia.jfkit.utilities.Observers;
import com.syvonia.jfkit.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

public abstract class ChatRoomsStore extends BaseLoggable
{
    private static final String TAG = "ChatRoomsStore";
    private static final Observers<StorageLifecycle> observers = new Observers<>();
    private static final OperationQueue notificationQueue = OperationQueue.n(0, "ChatRoomsStore.notifications");
    private static final OperationQueue serialQueue = OperationQueue.n(1, "ChatRoomsStore.serial");

    // Synchronous
    public static boolean upsertMessage(ChatRoomMessage message, boolean notifyUIThread, Blocks.Block onComplete) {
        String cdtId = message.getRecipient();
        StringPair senderInfo = message.getSenderInfo();
        ContentValues cv = new ContentValues();
        cv.put("company_code",                  senderInfo.first);
        cv.put("data",                          message.getRawBytes());
        cv.put("data_type",                     message.getContentType().code);
        cv.put("date",                          message.getDate().getTime());
        cv.put("unique_id",                     message.getMessageId());
        cv.put("recipient",                     cdtId);
        cv.put("quote_id",                      message.getSender());

        MessageDirection kind = message.getKind();
        // Outgoing messages get an empty sender on purpose: readMessages treats an empty or null
        // sender as OUTGOING and any other value as INCOMING_FROM_EXPERT.
        cv.put("sender",                        kind == MessageDirection.OUTGOING ? "" : message.getSubject());
        // readMessages reads this column back as the edited flag; ChatMessageSyncTask sets it back
        // to 0 once the state is synced.
        cv.put("should_update_state_on_server", message.isEdited() ? 1 : 0);
        cv.put("state",                         message.getPriority().code);
        cv.put("user_code",                     senderInfo.second);

        // Update.
        String[] selectionArgs = { message.getMessageId() };
        Uri table = Database.CHAT_MESSAGE_URI;
        ContentResolver resolver = BaseApplication.getAppContext().getContentResolver();
        int rowsUpdated = resolver.update(table, cv, "unique_id = ?", selectionArgs);

        boolean success = rowsUpdated > 0;
        // Stays false on the update path, so a plain update always notifies with the false
        // variant.
        boolean isMessageForChatRoom = false;

        // Insert.
        if (!success) {
            Uri insertedRow = resolver.insert(table, cv);

            success = insertedRow != null;
            // A newly inserted message with no recipient counts as a chat-room message;
            // loadUnreadCounts counts exactly these rows.
            isMessageForChatRoom = TextUtils.isEmpty(cdtId);
        }

        // Post-completion.
        runOnNotificationQueue(onComplete, null);

        // Notify observers.
        if (success && notifyUIThread) {
            notifyChatRoomsChanged(isMessageForChatRoom);
        }
        return success;
    }

    /**
     * ignoredMessageIds feeds the "unique_id IN (?)" clause in loadMessages, so it narrows the
     * results to those ids rather than excluding them. A limit of 0 or less means no limit.
     */
    public static ArrayList<ChatRoomMessage> queryMessages(HashSet<String> ignoredMessageIds, int limit, boolean sortByDate, boolean onlyIncludePendingMessages, boolean onlyIncludePendingSyncMessages) {
        ArrayList<ChatRoomMessage> results = new ArrayList<>();
        AsynchronousOperation finished = new AsynchronousOperation();
        finished.t();

        // The results list is filled by addResultsToList once loadMessages hands its rows over.
        AddResultsBlock addResultsToList = new AddResultsBlock(results, finished, 1);
        serialQueue.e(() -> loadMessages(sortByDate, limit, ignoredMessageIds, onlyIncludePendingMessages, onlyIncludePendingSyncMessages, addResultsToList));

        finished.u();
        return results;
    }

    // Asynchronous Batch Deletion
    public static void deleteMessagesAsync(Collection<ChatRoomMessage> messages) {
        // An empty collection queues no work at all.
        if (messages.isEmpty()) return;

        serialQueue.e(new BatchOperationBlock(null, messages, 1));
    }

    public static ArrayList<ChatRoomMessage> getMessagesSince(Date value) {
        ArrayList<ChatRoomMessage> results = new ArrayList<>();
        Operation finished = new AsynchronousOperation();
        finished.t();

        serialQueue.e(new SwitchedBlock(21, value, results, finished));

        finished.u();
        return results;
    }

    public static void notifyChatRoomsChanged(boolean isMessageForChatRoom) {
        if (isMessageForChatRoom) {
            observers.d(notificationQueue, new PersistenceFactory(3));
        }
        else {
            observers.d(notificationQueue, new PersistenceFactory(4));
        }
    }

    // Asynchronous Deletion
    public static void deleteMessageAsync(ChatRoomMessage message, Blocks.Block onComplete) {
        serialQueue.e(new MessageDeleteBlock(message, onComplete, 0));
    }

    public static void updateMessageAsync(AgreementData message) {
        updateMessageAsync(message, null);
    }

    public static void updateMessageAsync(ChatRoomMessage message, Blocks.Block onFinished) {
        serialQueue.e(new MessageDeleteBlock(message, onFinished, 1));
    }

    public static void addObserver(StorageLifecycle observer) {
        observers.g(observer);
    }

    /**
     * With one id the IN clause matches that id only; limit 0 and no sorting, so at most the one
     * stored row comes back.
     */
    public static ChatRoomMessage getMessageById(String messageId) {
        HashSet<String> ids = new HashSet<>(1);
        ids.add(messageId);

        ArrayList<ChatRoomMessage> results = queryMessages(ids, 0, false, false, false);
        return (ChatRoomMessage) Utilities.e(results);
    }

    /**
     * Clauses are joined with " AND " in a fixed order and the arguments are added in that same
     * order. For example, with a customer code and a company code set, the selection is "user_code
     * = ? AND company_code = ?" and the arguments are those two codes.
     */
    public static void loadMessages(boolean sortByDate, int limit, Set<String> ignoredMessageIds, boolean onlyIncludePendingMessages, boolean onlyIncludePendingSyncMessages, AddResultsBlock onResult) {
        // Sorting Parameters.
        String output = null;
        String sortOrder = null;
        if (sortByDate) {
            sortOrder = "date";
            // With a limit, DESC picks the newest N rows and readMessages prepends each one, so
            // the returned list is still oldest first. Example: limit 3 over dates 1..5 reads
            // 5,4,3 and returns 3,4,5.
            if (limit == 0) {
                sortOrder += " ASC";
            }
            else {
                sortOrder += " DESC";
            }
        }

        // Results Limit.
        Uri chatItemsTable = Database.CHAT_MESSAGE_URI;
        // The limit travels as a "limit/N" path segment on the table URI; 0 or a negative value
        // adds none.
        if (limit > 0) {
            chatItemsTable = Uri.withAppendedPath(chatItemsTable, "limit/" + limit);
        }

        // Filter by CustomerCode.
        ArrayList<String> arguments = new ArrayList<>();
        // A null or empty code drops the user_code filter, so rows for every user match.
        String customerCode = getCustomerCode();
        if (!TextUtils.isEmpty(customerCode)) {
            output = "user_code = ?";
            arguments.add(customerCode);
        }

        // Filter by CompanyCode.
        String companyCode = PersistenceHelper.getDefaultCompanyCode();
        if (!TextUtils.isEmpty(companyCode)) {
            output = new StringBuilder().append(output == null ? "" : output.concat(" AND ")).append("company_code = ?").toString();
            arguments.add(companyCode);
        }

        if ((ignoredMessageIds != null) && (!ignoredMessageIds.isEmpty())) {
            output = new StringBuilder().append(output == null ? "" : output.concat(" AND ")).append("unique_id IN (?)").toString();
            arguments.add(TextUtils.join(",", ignoredMessageIds));
        }

        // Only pending messages.
        if (onlyIncludePendingMessages) {
            output = new StringBuilder().append(output == null ? "" : output.concat(" AND ")).append("state = ?").toString();
            arguments.add(Integer.toString(MessageState2.PENDING.code));
        }

        // Only messages whose state must be synced to the server.
        if (onlyIncludePendingSyncMessages) {
            output = new StringBuilder().append(output == null ? "" : output.concat(" AND ")).append("should_update_state_on_server = ?").toString();
            arguments.add(Integer.toString(1));
        }

        ArrayList<ChatRoomMessage> results = new ArrayList<>();

        String[] whereArguments = arguments.toArray(new String[0]);

        Context context = BaseApplication.getAppContext();
        ContentResolver resolver = context.getContentResolver();
        Cursor payload = resolver.query(chatItemsTable, null, output, whereArguments, sortOrder);
        if (payload != null) {
            boolean addToEnd = (!sortByDate) || (limit == 0);
            readMessages(results, payload, addToEnd);
            payload.close();
        }

        notificationQueue.e(new ActionBlock(onResult, 20, results));
    }

    /**
     * A data_type or state code missing from its enum, or a null company_code or user_code, throws
     * and ends the whole read.
     */
    public static void readMessages(ArrayList<ChatRoomMessage> output, Cursor cursor, boolean addToEnd) {
        if (!cursor.moveToFirst()) return;

        do {
            // Read Type Information.
            byte[] data = cursor.getBlob(cursor.getColumnIndexOrThrow("data"));
            int dataTypeCode = cursor.getInt(cursor.getColumnIndexOrThrow("data_type"));
            ItemType dataType = null;
            for (ItemType type : ItemType.values()) {
                if (type.code == dataTypeCode) {
                    dataType = type;
                    break;
                }
            }
            Objects.requireNonNull(dataType);

            // Parse Message Content.
            AgreementData outgoingRow = new BinaryPayload(data, dataType);
            String companyCode = cursor.getString(cursor.getColumnIndexOrThrow("company_code"));
            Objects.requireNonNull(companyCode);
            String userCode = cursor.getString(cursor.getColumnIndexOrThrow("user_code"));
            Objects.requireNonNull(userCode);
            outgoingRow.setSenderInfo(new StringPair(companyCode, userCode));

            // Load Sender.
            String sender = cursor.getString(cursor.getColumnIndexOrThrow("sender"));
            // A null sender is read as OUTGOING, matching how upsertMessage stores outgoing rows.
            if (sender == null) sender = "";

            MessageDirection kind;
            if (TextUtils.isEmpty(sender)) {
                kind = MessageDirection.OUTGOING;
            }
            else {
                kind = MessageDirection.INCOMING_FROM_EXPERT;
            }

            // Load Metadata.
            outgoingRow.setKind(kind);
            outgoingRow.setDate(new Date(cursor.getLong(cursor.getColumnIndexOrThrow("date"))));
            outgoingRow.setEdited(cursor.getInt(cursor.getColumnIndexOrThrow("should_update_state_on_server")) == 1);
            outgoingRow.setSender(cursor.getString(cursor.getColumnIndexOrThrow("quote_id")));

            // Load Recipient.
            String recipient = cursor.getString(cursor.getColumnIndexOrThrow("recipient"));
            if (recipient == null) recipient = "";
            outgoingRow.setRecipient(recipient);
            outgoingRow.setSubject(sender);

            int stateCode = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
            MessageState2 outgoingState = null;
            for (MessageState2 state : MessageState2.values()) {
                if (state.code == stateCode) {
                    outgoingState = state;
                    break;
                }
            }
            Objects.requireNonNull(outgoingState);
            outgoingRow.setPriority(outgoingState);
            outgoingRow.setMessageId(cursor.getString(cursor.getColumnIndexOrThrow("unique_id")));

            // Copy through the Parcelable creator.
            ChatRoomMessage message = (ChatRoomMessage) Utilities.a(outgoingRow, ChatRoomMessage.CREATOR);

            // Save & Advance.
            if (addToEnd) {
                output.add(message);
                // In a do-while, continue still evaluates moveToNext, so the cursor advances on
                // this path as well.
                continue;
            }
            output.add(0, message);
        } while (cursor.moveToNext());

    }

    public static void runOnNotificationQueue(Blocks.Block block, ArrayList<Operation> dependencies) {
        if (block == null) return;

        Operation operation = new BlockOperation(block);
        if (dependencies != null) {
            operation.a(dependencies);
        }

        notificationQueue.d(operation, false);
    }

    /**
     * Counts rows per company_code that match the customer code (when there is one), are not
     * DOUBLE_VIEWED and have a null or empty recipient. A null cursor yields an empty map.
     */
    public static void loadUnreadCounts(CallbackDispatcher onCounted) {
        Uri table = Database.CHAT_MESSAGE_URI;

        String output = null;

        ArrayList<String> arguments = new ArrayList<>();
        String customerCode = getCustomerCode();
        if (!TextUtils.isEmpty(customerCode)) {
            output = "user_code = ?";
            arguments.add(customerCode);
        }

        output = new StringBuilder().append(output == null ? "" : output.concat(" AND ")).append("state != ?").toString();
        arguments.add(Integer.toString(MessageState2.DOUBLE_VIEWED.code));

        // Only messages without a recipient.
        output = output + " AND (recipient IS NULL OR recipient = ?)";
        arguments.add("");
        output = output + ") GROUP BY (company_code";

        HashMap<String, Integer> results = new HashMap<>();

        String[] columns = new String[2];
        columns[0] = "company_code";
        columns[1] = "COUNT(company_code) AS UNREAD_MESSAGES";

        Context context = BaseApplication.getAppContext();
        ContentResolver resolver = context.getContentResolver();

        Cursor payload;
        String[] whereArguments = arguments.toArray(new String[0]);
        payload = resolver.query(table, columns, output, whereArguments, null);

        if (payload != null) {
            if (payload.moveToFirst()) {
                do {
                    String k = payload.getString(payload.getColumnIndexOrThrow("company_code"));
                    int v = payload.getInt(payload.getColumnIndexOrThrow("UNREAD_MESSAGES"));

                    results.put(k, v);
                }
                while (payload.moveToNext());
            }

            payload.close();
        }

        notificationQueue.e(new ActionBlock(onCounted, 21, results));
    }

    public static void loadChatRooms(CallbackDispatcher onLoad) {
        serialQueue.e(new CaseBlock(11, onLoad));
    }

    public static void removeObserver(StorageLifecycle observer) {
        observers.h(observer);
    }

    /**
     * In expert mode this is the default expert's code, or null when there is no default expert;
     * otherwise it is the stored "default_customer" value.
     */
    public static String getCustomerCode() {
        String value;
        if (!PersistenceHelper.isExpertModeActive()) {
            value = StorageManager.getString("default_customer");
        }
        else {
            Expert defaultExpert = PersistenceHelper.getDefaultExpert();
            if (defaultExpert != null) {
                value = defaultExpert.customerCode;
            }
            else {
                value = null;
            }
        }
        return value;
    }
}
