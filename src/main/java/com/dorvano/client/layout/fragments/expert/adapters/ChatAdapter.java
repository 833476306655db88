/*
 * Feeds a RecyclerView with a chat transcript. setMessageList turns a list of ChatMessage into
 * rows, putting a date-label String before the first message and again whenever the calendar day
 * changes. It diffs those rows against the current items and applies the result in scheduled work
 * that notifies the view row by row. resolveViewType sorts each row into a separator, a sent or
 * received image, or a sent or received text type; onCreateViewHolder inflates that type and
 * onBindViewHolder fills it through the MessageViewHolder setters. The RecyclerView and host are
 * held weakly: the view supplies the Context for icons and day labels and is the target of
 * scrollToBottom. Clicks come back through onItemClicked, which looks the row up by its adapter
 * position.
 */
package com.dorvano.client.layout.fragments.expert.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.application.AppDelegate;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.LayoutCallbacks;
import com.dorvano.client.layout.fragments.expert.ExpertChatChannelFragment;
import com.dorvano.data.ChatMessage;
import com.dorvano.data.ContentType;
import com.dorvano.data.Customer2;
import com.dorvano.data.MessageAuthor;
import com.dorvano.data.MessageState;
import com.dorvano.persistence.PersistenceHelper;
import com.syvonia.jfkit.core.operations.BlockOperation;
import com.syvonia.jfkit.core.operations.Operation;
import com.syvonia.jfkit.core.operations.OperationQueue;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.callbacks.LogTagged;

import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

public final class ChatAdapter extends RecyclerView.Adapter implements LogTagged {

    // MARK: - Private internal state

    private final LogTagSupplier logTag = new LogTagSupplier("ExpertAssistantChatFragmentAdapter");
    /**
     * Compared by identifier with each message's author to choose between the sent and received
     * layouts. If it is set to null, every message row falls back to type -1.
     */
    private MessageAuthor currentUser = new MessageAuthor();
    /**
     * Raw message list of the last applied update, without separators. It is refreshed only inside
     * the scheduled work of setMessageList, and getMessages exposes it read-only.
     */
    private final List<ChatMessage> messages = new ArrayList<>();
    /**
     * Rows actually on screen, in display order: String separators and ChatMessage entries. Every
     * RecyclerView position indexes into this list, so each change to it is paired with a notify
     * call.
     */
    private final List<Object> items = new ArrayList<>();
    /**
     * Weak, so the adapter does not keep the fragment alive. Set through setHost and read only
     * when an image message is clicked.
     */
    private WeakReference<ChatAdapterHost> host = null;
    /**
     * Set on attach and cleared on detach. While it is null or cleared, bind shows no state icon,
     * day labels fall back to the long date format and scrollToBottom does nothing.
     */
    private WeakReference<RecyclerView> recyclerView = null;
    /**
     * Load stamps, in the order lists are asked for: a store query's when it is asked, a list made
     * here when it is set. `shown` is the stamp of the list on screen.
     */
    private static final AtomicLong loads = new AtomicLong();
    /**
     * Starts at 0, so any list stamped by nextLoad, whose first value is 1, passes the first
     * staleness check.
     */
    private long shown = 0;

    // MARK: - Public interface

    @Override
    public final LogTagSupplier getLogTag() {
        return this.logTag;
    }

    // MARK: - Public instance methods

    @Override
    public final void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        // Only a weak reference is kept; onDetachedFromRecyclerView drops it again.
        this.recyclerView = new WeakReference<RecyclerView>(recyclerView);
    }

    /**
     * Each type pair shares one holder class and differs only in the layout file, sent or
     * received.
     */
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // Prepare a view factory
        final LayoutInflater factory = LayoutInflater.from(parent.getContext());

        // These cases must match resolveViewType. The -1 it returns for unknown items gets a
        // received text row. Any other value throws.
        switch (viewType) {
            case SeparatorViewHolder.TYPE_SEPARATOR:
                return new SeparatorViewHolder(factory.inflate(R.layout.row_chat_separator, parent, false));
            case ImageMessageViewHolder.TYPE_RECEIVED_IMAGE:
                return new ImageMessageViewHolder(factory.inflate(R.layout.row_chat_received_image, parent, false));
            case ImageMessageViewHolder.TYPE_SENT_IMAGE:
                return new ImageMessageViewHolder(factory.inflate(R.layout.row_chat_sent_image, parent, false));
            case -1:
            case TextMessageViewHolder.TYPE_RECEIVED_TEXT:
                return new TextMessageViewHolder(factory.inflate(R.layout.row_chat_received_text, parent, false));
            case TextMessageViewHolder.TYPE_SENT_TEXT:
                return new TextMessageViewHolder(factory.inflate(R.layout.row_chat_sent_text, parent, false));
        }

        throw new IllegalStateException("Wrong type");
    }

    /**
     * Fills a holder from items at that position. Separator strings go to the title through
     * setLegacyLink. Messages get thumbnail, author name, time, a state icon and their body text.
     */
    @Override
    public final void onBindViewHolder(final RecyclerView.ViewHolder parameterHolder, final int position) {
        // Obtain the item
        final Object item = this.items.get(position);

        // Inspect the item
        if (item == null) {
            // Nothing to display
            return;
        }

        // Handle different cases
        final RecyclerView.ViewHolder object = parameterHolder;
        // Both the item and the holder class are checked, so a pairing that does not match leaves
        // the row unbound instead of throwing a ClassCastException.
        if ((item instanceof String)
                && (object instanceof SeparatorViewHolder)) {
            // Display the separator
            ((SeparatorViewHolder) object).setLegacyLink((String) item);
        } else if ((item instanceof ChatMessage)
                && (object instanceof MessageViewHolder)) {
            // Inspect the message
            final ChatMessage message = (ChatMessage) item;
            final MessageViewHolder holder = (MessageViewHolder) object;

            // Display the message
            holder.setOwner(this);
            // A message without an image clears the thumbnail, so a recycled holder does not keep
            // the previous row's bitmap.
            if (message.getImage() == null) {
                holder.setThumbnail(null);
            } else {
                holder.setThumbnail(message.getImage().c());
            }
            // The author's name, not the message body, goes to setText; the body is passed through
            // setLegacyLink further down.
            if (message.getAuthor() == null) {
                holder.setText(null);
            } else {
                holder.setText(message.getAuthor().getName());
            }
            holder.setTime(message.getDate());

            final MessageState state = message.getState();
            final ContentType type = message.getContentType();

            // icon stays null when no view, Context or Resources can be reached, which clears the
            // state icon on the row.
            Bitmap icon = null;
            Context context = null;
            if (this.recyclerView != null) {
                final RecyclerView aView = this.recyclerView.get();

                context = (aView != null) ? aView.getContext() : null;
            }

            Resources resources = null;
            if (context != null) {
                resources = context.getResources();
            }

            if (resources != null) {
                // Prepare the icon model
                int drawableIdentifier = 0;
                // Text-only messages get the dark variants and image messages the light ones; the
                // read and failed states use one icon for both.
                final boolean onlyText = (type == ContentType.LEGACY_LINK) ||
                        (type == ContentType.LEGACY_TEXT) ||
                        (type == ContentType.TEXT);

                // Handle different combinations
                switch (state) {
                    // Example: a TEXT message in NOT_SENT gets chat_states_syncing_dark, while an
                    // IMAGE message in the same state gets chat_states_syncing_light. SENT and
                    // SERVER map to the same pair.
                    case NOT_SENT:
                        drawableIdentifier = (onlyText) ? R.drawable.chat_states_syncing_dark : R.drawable.chat_states_syncing_light;
                        break;
                    case SENT:
                        drawableIdentifier = (onlyText) ? R.drawable.chat_states_sent_dark : R.drawable.chat_states_sent_light;
                        break;
                    case SERVER:
                        drawableIdentifier = (onlyText) ? R.drawable.chat_states_sent_dark : R.drawable.chat_states_sent_light;
                        break;
                    case DOUBLE_VIEWED:
                    case VIEWED:
                        drawableIdentifier = R.drawable.chat_states_read;
                        break;
                    case FAILED:
                        drawableIdentifier = R.drawable.chat_states_failed;
                        break;
                    default:
                        break;
                }

                // Extract the icon
                final Drawable drawable = resources.getDrawable(drawableIdentifier, null);
                // Only a BitmapDrawable yields an icon; any other drawable kind leaves icon null,
                // and the row shows no state icon.
                if (drawable instanceof BitmapDrawable) {
                    icon = ((BitmapDrawable) drawable).getBitmap();
                }
            }

            holder.setImage(icon);

            // Display the content
            // Channel messages (ChannelMsg) carry no link or link range in this version.
            holder.setUri(null);
            // Both the URI and the range are cleared on every bind, so a text row's updateText
            // draws the body without a link span.
            holder.setAttachment(null);
            // The message body travels through setLegacyLink; on a text row this call repaints the
            // body via updateText.
            holder.setLegacyLink(message.getText());
        }
    }

    /**
     * The same resolveViewType is used by setMessageList to tell updated rows from changed ones,
     * so the two always agree.
     */
    @Override
    public final int getItemViewType(final int position) {
        // Obtain the item
        final Object item = this.items.get(position);

        // Return the associated type
        return this.resolveViewType(item);
    }

    @Override
    public final int getItemCount() {
        // Return the number of elements
        return this.items.size();
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // From here on, scrollToBottom is a no-op, and later binds and diffs cannot reach a
        // Context.
        this.recyclerView = null;
    }

    /**
     * Stamps the list with a fresh number at call time, so it outranks any store query that was
     * stamped earlier.
     */
    public final void setMessageList(final List<ChatMessage> messages) {
        this.setMessageList(messages, nextLoad());
    }

    /**
     * The counter is static, so stamps are ordered across every adapter instance. A caller takes
     * one when it starts a query and later passes it with the result.
     */
    public static long nextLoad() {
        return loads.incrementAndGet();
    }

    /**
     * Builds the new rows, diffs them against a snapshot of items and, only if something differs,
     * schedules the work that applies them. In that work, loaded is compared with shown, and a
     * list stamped below the one on screen is dropped. A null list counts as empty and removes
     * every row.
     */
    public final void setMessageList(final List<ChatMessage> messages, final long loaded) {
        final List<ChatMessage> msgList = (messages == null) ? new ArrayList<>() : messages;

        // Prepare the final list of items
        final ArrayList<Integer> inserted = new ArrayList<>(msgList.size());
        final ArrayList<Integer> removed = new ArrayList<>(msgList.size());
        final ArrayList<Integer> updated = new ArrayList<>(msgList.size());
        final ArrayList<Integer> changed = new ArrayList<>(msgList.size());
        // results receives the new rows in order. The index lists hold positions: removed points
        // into previous, inserted into results, and updated and changed into both at once.
        final ArrayList<Object> results = new ArrayList<>(msgList.size());

        // Prepare processing the differences
        final ArrayList<Object> previous = new ArrayList<>();

        // previous is the snapshot the diff runs against. The scheduled work later compares items
        // with it to learn whether another list landed in between.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            previous.addAll(this.items);
        } else {
            // Copy the existing items on the main thread
            Operation operation = new BlockOperation(() -> previous.addAll(this.items));
            OperationQueue.j().d(operation, false);
            operation.u();
        }

        // Handle different cases
        if (msgList.isEmpty()) {
            // Remove everything
            for (int index = 0; index < previous.size(); index++) {
                // Every previous row is marked removed, and results stays empty, so the scheduled
                // work clears items in one step.
                removed.add(index);
            }
        } else {
            // Compute the differences
            Calendar previousCal = Calendar.getInstance();
            Calendar currentCal = Calendar.getInstance();
            DateFormat formatter = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
            formatter.setTimeZone(TimeZone.getDefault());
            // referenceDate is the date of the last separator emitted. A separator is added for
            // the first message and again whenever a message's era, year or day of year differs
            // from it.
            boolean displayDate = false;
            Date referenceDate = null;

            final ArrayList<String> stringPrevious = new ArrayList<>(msgList.size());
            final RecyclerView aView = (this.recyclerView == null) ? null : this.recyclerView.get();
            final Context context = (aView == null) ? null : aView.getContext();
            // Messages keep the caller's order; nothing is sorted here, and each message is
            // compared only with the last separator's date.
            for (final ChatMessage message : msgList) {
                // Compute the date
                final Date currentDate = message.getDate();

                // Check if we should insert a new date
                displayDate = referenceDate == null;

                // Example: messages at 23:50 and 00:10 local time fall on different days of year,
                // so the second one gets its own separator. Messages at 09:00 and 18:00 on the
                // same day share one.
                if (!displayDate) {
                    // Compare dates
                    previousCal.setTime(referenceDate);
                    currentCal.setTime(currentDate);

                    final int previousEra = previousCal.get(Calendar.ERA);
                    final int currentEra = currentCal.get(Calendar.ERA);
                    final int previousYear = previousCal.get(Calendar.YEAR);
                    final int currentYear = currentCal.get(Calendar.YEAR);
                    final int previousDayOfYear = previousCal.get(Calendar.DAY_OF_YEAR);
                    final int currentDayOfYear = currentCal.get(Calendar.DAY_OF_YEAR);

                    // Comparing the era and year as well as the day of year keeps the same
                    // calendar day in two different years apart.
                    displayDate = (previousEra != currentEra) || (previousYear != currentYear) || (previousDayOfYear != currentDayOfYear);
                }

                // Handle the date if needed
                if (displayDate) {
                    // Generate the date text
                    String dateText = null;

                    // Without a Context the Today and Yesterday strings cannot be loaded, so every
                    // separator falls back to the long date format.
                    if (context != null) {
                        if (DateUtils.isToday(currentDate.getTime())) {
                            dateText = context.getString(R.string.general_today);
                        } else {
                            final Calendar calendar1 = Calendar.getInstance();
                            calendar1.setTime(currentDate);

                            final Calendar calendar2 = Calendar.getInstance();
                            // calendar2 is now one day back from the current time, with Calendar
                            // handling month and year rollover. Matching era, year and day of year
                            // therefore means yesterday, even when today is the first day of a
                            // year.
                            calendar2.add(Calendar.DATE, -1);

                            final int year1 = calendar1.get(Calendar.YEAR);
                            final int year2 = calendar2.get(Calendar.YEAR);
                            final int day1 = calendar1.get(Calendar.DAY_OF_YEAR);
                            final int day2 = calendar2.get(Calendar.DAY_OF_YEAR);
                            final int era1 = calendar1.get(Calendar.ERA);
                            final int era2 = calendar2.get(Calendar.ERA);

                            final boolean isYesterday = year1 == year2 && era1 == era2 && day1 == day2;
                            if (isYesterday) {
                                dateText = context.getString(R.string.general_yesterday);
                            }
                        }
                    }

                    // Fall back to the formatter if dateText is null
                    if (dateText == null) {
                        // Uses the LONG style in the default locale and time zone, so the label
                        // follows the device settings.
                        dateText = formatter.format(currentDate);
                    }

                    // Append the date
                    results.add(dateText);
                    // Diff keys carry a prefix: "s: " plus the label for separators and "m: " plus
                    // the identifier for messages. A separator and a message can therefore never
                    // compare equal.
                    stringPrevious.add("s: " + dateText);

                    // Reset the reference date
                    referenceDate = currentDate;
                }

                // Append the message
                results.add(message);
                // A message key holds only the identifier, so a change to a message's text or date
                // keeps its key. Only a state change is picked up further down.
                stringPrevious.add("m: " + message.getIdentifier());
            }

            // Compare
            final ArrayList<String> stringPrev = new ArrayList<>(previous.size());
            // Old keys are rebuilt from the snapshot the same way. Because a separator's key is
            // its label text, a Today label that has become Yesterday after midnight counts as a
            // different key.
            for (final Object textObject : previous) {
                if (textObject instanceof String) {
                    final String text = (String) textObject;
                    stringPrev.add("s: " + text);
                } else if (textObject instanceof ChatMessage) {
                    final ChatMessage message = (ChatMessage) textObject;
                    stringPrev.add("m: " + message.getIdentifier());
                }
            }

            // Find removed
            for (int index = 0; index < stringPrev.size(); index++) {
                final String textObject = stringPrev.get(index);

                // Example: old keys [s: A, m: 1, m: 2] against new keys [s: A, m: 2] mark index 1
                // of previous as removed.
                if (!stringPrevious.contains(textObject)) {
                    removed.add(index);
                }
            }

            // Find inserted
            for (int index = 0; index < stringPrevious.size(); index++) {
                final String textObject = stringPrevious.get(index);

                // A new key missing from the old list at a position that is also marked removed is
                // treated as a replacement in place. It goes to updated if the view type is the
                // same and to changed if not, and leaves removed. Otherwise it is an insertion at
                // that position. Example: old [s: A, m: 1] against new [s: A, m: 3] gives updated
                // [1] and removed [].
                if (!stringPrev.contains(textObject)) {
                    if (removed.contains(index)) {
                        final boolean sameType = this.resolveViewType(results.get(index)) == this.resolveViewType(previous.get(index));

                        if (sameType) {
                            updated.add(index);
                        } else {
                            changed.add(index);
                        }

                        removed.remove((Integer) index);
                    } else {
                        inserted.add(index);
                    }
                } else if (((index < stringPrev.size()) && textObject.equals(stringPrev.get(index)))
                        && textObject.startsWith("m: ")) {
                    // Inspect the message state
                    final ChatMessage newMessage = (ChatMessage) results.get(index);
                    final ChatMessage prevMessage = (ChatMessage) previous.get(index);
                    final MessageState newState = newMessage.getState();
                    final MessageState prevState = prevMessage.getState();

                    // A message kept at the same position is re-bound only when its state differs,
                    // for example NOT_SENT becoming SENT, so its state icon refreshes.
                    if (newState != prevState) {
                        updated.add(index);
                    }
                }
            }
        }

        final boolean hasInserted = !inserted.isEmpty();
        final boolean hasUpdated = !updated.isEmpty();
        final boolean hasRemoved = !removed.isEmpty();
        final boolean hasChanged = !changed.isEmpty();

        // When nothing differs, no work is scheduled, so shown and messages keep their old values
        // even if loaded is newer.
        if (hasInserted || hasUpdated || hasRemoved || hasChanged) {
            // Schedule the work
            OperationQueue.j().e(
                    () -> {
                        // The store's lists arrive in any order: one loaded before the list shown
                        // leaves it.
                        if (loaded < ChatAdapter.this.shown) {
                            // Example: a store query stamped 5 is still running when a list
                            // stamped 6 is set here and shown. When the query's result arrives, 5
                            // < 6 and it is dropped. An equal stamp still passes.
                            return;
                        }
                        // The stamp is recorded before any row changes, so every later update is
                        // measured against this list.
                        ChatAdapter.this.shown = loaded;

                        // Debug the animations
                        AppLog.debugTagged(
                                this,
                                String.format(
                                        Locale.US,
                                        "Updating data. [inserted = '%1$s'; removed = '%2$s'; reloaded = '%3$s'; updated = '%4$s']",
                                        inserted.size(),
                                        removed.size(),
                                        updated.size(),
                                        changed.size()
                                )
                        );

                        // Provide the new reference items
                        ChatAdapter.this.messages.clear();
                        // messages keeps the raw list as passed in; the rows with separators go
                        // only to items.
                        ChatAdapter.this.messages.addAll(msgList);

                        // Access the messages
                        final List<Object> wrappedMessages = ChatAdapter.this.items;

                        // Apply the differences
                        if (results.isEmpty()) {
                            // Remove all the items
                            wrappedMessages.clear();
                            this.notifyDataSetChanged();
                            return;
                        } else if (!wrappedMessages.equals(previous)) {
                            // Another list was applied after these differences were computed (a
                            // message sent while the store reloads): the new rows replace them all.
                            wrappedMessages.clear();
                            wrappedMessages.addAll(results);
                            this.notifyDataSetChanged();
                        } else {
                            // Perform removals
                            if (hasRemoved) {
                                // Removals run from the highest index down, so each stored
                                // position still names the intended row. Removing index 1 before
                                // index 3 would shift the later row to 2.
                                for (int index = removed.size() - 1; index >= 0; index--) {
                                    final int move = removed.get(index);
                                    wrappedMessages.remove(move);
                                    this.notifyItemRemoved(move);
                                }
                            }

                            if (hasInserted) {
                                // Perform insertions
                                for (final int insert : inserted) {
                                    // Insert positions index into results and are applied in
                                    // ascending order, so earlier insertions are already in place
                                    // when later positions are reached.
                                    wrappedMessages.add(insert, results.get(insert));
                                    this.notifyItemInserted(insert);
                                }
                            }

                            if (hasChanged) {
                                // Mark the elements as refreshed
                                for (final int affected : changed) {
                                    // Changed and updated rows are swapped in with set, keeping
                                    // the list size, and re-bound through notifyItemChanged.
                                    wrappedMessages.set(affected, results.get(affected));
                                    this.notifyItemChanged(affected);
                                }
                            }

                            if (hasUpdated) {
                                // Mark the elements as refreshed
                                for (final int affected : updated) {
                                    wrappedMessages.set(affected, results.get(affected));
                                    this.notifyItemChanged(affected);
                                }
                            }
                        }

                        // Every applied non-empty update ends by jumping to the last row,
                        // including one that only changes a message state.
                        this.scrollToBottom();
                    }
            );
        }
    }

    /**
     * The fragment is stored as its ChatAdapterHost type, and onItemClicked casts it back. Passing
     * null clears the host.
     */
    public final void setHost(final ExpertChatChannelFragment host) {
        this.host = (host == null) ? null : new WeakReference<>(host);
    }

    public final MessageAuthor getCurrentUser() {
        return this.currentUser;
    }

    public final void setCurrentUser(final MessageAuthor currentUser) {
        this.currentUser = currentUser;
    }

    /**
     * The wrapper is a read-only view of the live list, not a snapshot, so it reflects every later
     * applied update.
     */
    public final List<ChatMessage> getMessages() {
        return Collections.unmodifiableList(this.messages);
    }

    /**
     * Static entry point for holders; it resolves the row from the holder's binding position and
     * acts on the content type. LEGACY_LINK and TEXT messages that have a URI open a notification
     * dialog. IMAGE messages go to the host fragment's LayoutCallbacks. Separators, other types
     * and stale positions do nothing.
     */
    public static void onItemClicked(final ChatAdapter adapter, final MessageViewHolder holder) {
        // Inspect the current item
        final int index = holder.getBindingAdapterPosition();

        // Negative indices and those at or past the end of `items` are ignored.
        if ((index < 0) || (adapter.items.size() <= index)) {
            // Nothing to display
            return;
        }

        final Object item = adapter.items.get(index);
        if (item == null) {
            // Nothing to display
            return;
        }

        // Handle different cases
        if (item instanceof ChatMessage) {
            // Inspect the message
            final ChatMessage message = (ChatMessage) item;

            switch (message.getContentType()) {
                case LEGACY_LINK:
                    // Obtain the link
                    Uri url = holder.getUri();
                    if (url == null) {
                        // Nothing to display
                        return;
                    }

                    // Prepare the dialog params
                    final String link = holder.getLegacyLink();
                    // For LEGACY_LINK, the dialog text is the message body held by the holder; the
                    // TEXT case below shows the URI string instead.
                    String displayName = holder.getText();

                    // getText holds the author name set at bind. Without an author, the stored
                    // default customer's display name is used, or null if no customer is stored.
                    if (displayName == null) {
                        // Default to the stored customer
                        final Customer2 hostCustomer = PersistenceHelper.getDefaultCustomer();

                        // Obtain the proper name
                        displayName = (hostCustomer == null) ? null : hostCustomer.getDisplayName();
                    }

                    // Show the alert
                    AppDelegate.getInstance2().showNotificationDialog(displayName, link, url);
                    break;
                case TEXT:
                    // Obtain the link
                    url = holder.getUri();
                    if (url == null) {
                        // Nothing to display
                        return;
                    }

                    // Prepare the dialog params
                    final String linkUrl = url.toString();
                    String messageName = holder.getText();

                    if (messageName == null) {
                        // Default to the stored customer
                        final Customer2 hostCustomer = PersistenceHelper.getDefaultCustomer();

                        // Obtain the proper name
                        messageName = (hostCustomer == null) ? null : hostCustomer.getDisplayName();
                    }

                    // Show the alert
                    AppDelegate.getInstance2().showNotificationDialog(messageName, linkUrl, url);
                    break;
                case IMAGE:
                    if (adapter.host != null) {
                        ChatAdapterHost host = adapter.host.get();
                        if (host != null) {
                            // The cast relies on setHost, the only writer of host, taking an
                            // ExpertChatChannelFragment.
                            ExpertChatChannelFragment fragment = (ExpertChatChannelFragment) host;
                            final LayoutCallbacks callbacks = fragment.getCustomerHost();
                            if (callbacks != null) {
                                // The whole ChatMessage is handed on. A missing host, fragment or
                                // callbacks drops the click without any feedback.
                                callbacks.onEvent(message);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public final void scrollToBottom() {
        // Inspect where to scroll
        final RecyclerView aView = (this.recyclerView == null) ? null : this.recyclerView.get();

        if (aView != null) {
            // scrollToPosition jumps straight to the last row without a smooth-scroll animation.
            aView.scrollToPosition(this.items.size() - 1);
        }
    }

    // MARK: - Implementation - View type

    public final int resolveViewType(final Object item) {
        // Strings become separators. Messages become sent or received image or text rows,
        // depending on whether the current user's identifier matches the author's. Null rows,
        // messages missing either identity and other content types give -1, which
        // onCreateViewHolder builds as a received text row.
        if (item == null) {
            // Nothing to display
            return -1;
        }

        if (item instanceof String) {
            return SeparatorViewHolder.TYPE_SEPARATOR;
        }

        if (item instanceof ChatMessage) {
            // Inspect the message
            final ChatMessage message = (ChatMessage) item;
            final MessageAuthor identity1 = this.currentUser;
            final MessageAuthor identity2 = message.getAuthor();

            if ((identity1 == null) || (identity2 == null)) {
                // Assume a generic cell
                return -1;
            }

            // Compute if this is a sent object
            final ContentType type = message.getContentType();
            final String user1 = identity1.getIdentifier();
            final String user2 = identity2.getIdentifier();
            // The identifiers must match exactly, and a null on either side counts as received.
            // Example: user "a" with author "a" gives a sent row, while "a" with "A" gives a
            // received one.
            final boolean sent = (user1 != null)
                    && (user2 != null)
                    && (user1.compareTo(user2) == 0);

            if (type == ContentType.IMAGE) {
                return (sent) ? ImageMessageViewHolder.TYPE_SENT_IMAGE : ImageMessageViewHolder.TYPE_RECEIVED_IMAGE;
            } else if ((type == ContentType.TEXT)
                    || (type == ContentType.LEGACY_TEXT)
                    || (type == ContentType.LEGACY_LINK)) {
                return (sent) ? TextMessageViewHolder.TYPE_SENT_TEXT : TextMessageViewHolder.TYPE_RECEIVED_TEXT;
            }
        }

        // Assume a generic cell
        return -1;
    }

    // MARK: - Constructors

    public ChatAdapter() {
    }
}
