/*
 * Stores chat messages through ChatRoomsStore and ChatChannelsStore and reads them back, checking
 * ordering, limits, the pending or unsent subsets, state updates in place, observer notification
 * and the fields of a message that survive a round trip. Each test builds its messages with the
 * helpers below, which fill in the fields the stores need: a date for ordering, sender info for
 * room rows and an author for channel rows. Channel reads go through loadChannel, which turns the
 * store's asynchronous load into a list the test can assert on at once.
 */
package com.dorvano.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorvano.data.AgreementData;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.ContentType;
import com.dorvano.data.LocaleTag;
import com.dorvano.data.MessageAuthor;
import com.dorvano.data.MessageState;
import com.dorvano.data.MessageState2;
import com.dorvano.data.StringPair;
import com.syvonia.jfkit.core.operations.AsynchronousOperation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The chat stores against the app's own Database provider and the host's SQLite: chat room
 * messages (ChatRoomsStore) and chat channel messages (ChatChannelsStore).
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChatStoresTest {

    /**
     * Builds a text room message whose date, given in milliseconds, is the only thing that orders
     * it against the others, so tests may insert out of order and still expect date order back.
     */
    private static AgreementData roomMessage(final String id, final String text, final long time) {
        final AgreementData message = AgreementData.textMessage(text);
        message.setMessageId(id);
        message.setDate(new Date(time));
        message.setSenderInfo(senderInfo());
        return message;
    }

    /**
     * Rows are read back filtered by the current user and company, so the messages are stored
     * under them, as the app stores its own.
     */
    private static StringPair senderInfo() {
        // Either value can be null before any customer or company is stored; the fixed fallbacks
        // then keep the pair non-null, and since the same method builds the expected value in the
        // assertions, both sides always agree.
        final String company = PersistenceHelper.getDefaultCompanyCode();
        final String user = ChatRoomsStore.getCustomerCode();
        return new StringPair(company != null ? company : "ACME", user != null ? user : "C-1");
    }

    /**
     * Builds a text channel message for one room; the room is what later separates rows of room-a
     * from room-b on reading.
     */
    private static ChatMessage channelMessage(final String id, final String room, final String text, final long time) {
        final ChatMessage message = new ChatMessage();
        message.setUniqueId(id);
        message.setRoom(room);
        message.setText(text);
        message.setDataType(ContentType.TEXT);
        message.setDate(new Date(time));
        // The store's table requires an author, and the app always sends as its current user.
        final MessageAuthor self = new MessageAuthor();
        self.setId("C-1");
        message.setAuthor(self);
        return message;
    }

    /**
     * A limit of 0 reads every row of the room, as the first channel test gets both of its two
     * messages with it; unsentOnly true narrows the read to messages not yet sent.
     */
    private static List<ChatMessage> loadChannel(final int limit, final String room, final boolean unsentOnly) {
        // The same wait the syncer uses: the store hands its list over on its notification queue.
        final ArrayList<ChatMessage> messages = new ArrayList<>();
        final AsynchronousOperation operation = new AsynchronousOperation();
        operation.t();
        // AddResultsBlock receives the loaded messages and adds them to the list that is returned
        // once operation.u() has returned.
        ChatChannelsStore.loadMessagesAsync(limit, new AddResultsBlock(messages, operation, 0), room, true, unsentOnly);
        operation.u();
        return messages;
    }

    @Test
    public void chatRoomMessagesComeBackInDateOrderAndLimitKeepsTheNewest() {
        // Inserted with dates 3000, 1000, 2000 so that insertion order and date order differ.
        assertTrue(ChatRoomsStore.upsertMessage(roomMessage("m3", "third", 3000L), false, null));
        assertTrue(ChatRoomsStore.upsertMessage(roomMessage("m1", "first", 1000L), false, null));
        assertTrue(ChatRoomsStore.upsertMessage(roomMessage("m2", "second", 2000L), false, null));

        // A limit of 0 returns all three rows, sorted by date and not by insertion order.
        final ArrayList<ChatRoomMessage> all = ChatRoomsStore.queryMessages(null, 0, true, false, false);
        assertEquals(3, all.size());
        assertEquals("first", all.get(0).getText());
        assertEquals("second", all.get(1).getText());
        assertEquals("third", all.get(2).getText());
        // The sender pair compares equal after the round trip, so the company and user columns are
        // stored and read back as written.
        assertEquals(senderInfo(), all.get(0).getSenderInfo());

        // A limit takes the newest rows and still returns them oldest first.
        final ArrayList<ChatRoomMessage> newest = ChatRoomsStore.queryMessages(null, 2, true, false, false);
        assertEquals(2, newest.size());
        assertEquals("m2", newest.get(0).getMessageId());
        assertEquals("m3", newest.get(1).getMessageId());
    }

    @Test
    public void chatRoomMessageStateChangeUpdatesTheSameRow() {
        final AgreementData message = roomMessage("p1", "hello", 5000L);
        message.setPriority(MessageState2.PENDING);
        ChatRoomsStore.upsertMessage(message, false, null);
        // With the fourth flag true only the pending message is listed, so one row is expected
        // here.
        assertEquals(1, ChatRoomsStore.queryMessages(null, 0, true, true, false).size());

        // Upserting the same object with a new state must overwrite its row, keyed by the message
        // id p1, rather than add a second row.
        message.setPriority(MessageState2.SERVER);
        assertTrue(ChatRoomsStore.upsertMessage(message, false, null));

        assertTrue(ChatRoomsStore.queryMessages(null, 0, true, true, false).isEmpty());
        final ChatRoomMessage stored = ChatRoomsStore.getMessageById("p1");
        assertEquals(MessageState2.SERVER, stored.getPriority());
        // One row in all, which proves the state change was an update and not an insert.
        assertEquals(1, ChatRoomsStore.queryMessages(null, 0, false, false, false).size());
    }

    @Test
    public void chatRoomObserverHearsStoredMessagesUntilRemoved() throws InterruptedException {
        // Held in an array so the listener can see the latch replaced after removal, since it can
        // only capture an effectively final variable.
        final CountDownLatch[] saved = { new CountDownLatch(1) };
        final StorageLifecycle observer = new StorageLifecycle() {
            @Override public void save() { saved[0].countDown(); }
            @Override public void reset() { }
        };
        ChatRoomsStore.addObserver(observer);
        // Upserted with the second argument true, which makes the store call save() on its
        // observers.
        ChatRoomsStore.upsertMessage(roomMessage("o1", "seen", 1000L), true, null);
        assertTrue(saved[0].await(5, TimeUnit.SECONDS));

        ChatRoomsStore.removeObserver(observer);
        saved[0] = new CountDownLatch(1);
        ChatRoomsStore.upsertMessage(roomMessage("o2", "unseen", 2000L), true, null);
        // After removal no call is expected, so the shorter wait simply expires and returns false.
        assertFalse(saved[0].await(500, TimeUnit.MILLISECONDS));
    }

    @Test
    public void chatChannelMessagesKeepOrderAuthorAndTranslationsPerRoom() {
        // c2 is dated later than c1 but saved first, so reading it back second shows ordering by
        // date.
        final ChatMessage later = channelMessage("c2", "room-a", "how are you", 2000L);
        final MessageAuthor author = new MessageAuthor();
        author.setId("op-7");
        author.setFirstName("Ada");
        author.setLastName("Byron");
        author.setOperator(true);
        later.setAuthor(author);
        final HashMap<LocaleTag, String> translations = new HashMap<>();
        // LocaleTag must compare by value, since the lookup in the read-back map uses a new
        // instance with the same language and region.
        translations.put(new LocaleTag("fr", "FR"), "comment vas-tu");
        later.setTranslations(translations);

        assertTrue(ChatChannelsStore.saveMessage(later, false, null));
        assertTrue(ChatChannelsStore.saveMessage(channelMessage("c1", "room-a", "hi", 1000L), false, null));
        // x1 belongs to room-b and must not appear in the room-a read.
        assertTrue(ChatChannelsStore.saveMessage(channelMessage("x1", "room-b", "other room", 1500L), false, null));

        final List<ChatMessage> roomA = loadChannel(0, "room-a", false);
        assertEquals(2, roomA.size());
        assertEquals("hi", roomA.get(0).getText());
        // c1 keeps the default author from channelMessage, which is not an operator, so the
        // operator flag is stored per row.
        assertFalse(roomA.get(0).getAuthor().isOperator());
        final ChatMessage read = roomA.get(1);
        assertEquals("c2", read.getUniqueId());
        assertEquals(ContentType.TEXT, read.getDataType());
        // c2 never had a state set, and it reads back as NOT_SENT.
        assertEquals(MessageState.NOT_SENT, read.getState());
        assertEquals("op-7", read.getAuthor().getId());
        // The display name is first and last name joined by a space, here "Ada" and "Byron".
        assertEquals("Ada Byron", read.getAuthor().getName());
        assertTrue(read.getAuthor().isOperator());
        assertEquals("comment vas-tu", read.getTranslations().get(new LocaleTag("fr", "FR")));

        // A limit of 1 keeps only the newest message, c2 at 2000 ms.
        final List<ChatMessage> newest = loadChannel(1, "room-a", false);
        assertEquals(1, newest.size());
        assertEquals("c2", newest.get(0).getUniqueId());
    }

    @Test
    public void chatChannelMessageLeavesTheUnsentListOnceSent() {
        final ChatMessage message = channelMessage("s1", "room-s", "to send", 1000L);
        ChatChannelsStore.saveMessage(message, false, null);
        // A freshly saved message counts as unsent, so the unsent-only read finds it.
        assertEquals(1, loadChannel(0, "room-s", true).size());

        message.setState(MessageState.SERVER);
        // Saving the same unique id again with state SERVER replaces the stored row.
        assertTrue(ChatChannelsStore.saveMessage(message, false, null));

        assertTrue(loadChannel(0, "room-s", true).isEmpty());
        final List<ChatMessage> all = loadChannel(0, "room-s", false);
        assertEquals(1, all.size());
        assertEquals(MessageState.SERVER, all.get(0).getState());
    }
}
