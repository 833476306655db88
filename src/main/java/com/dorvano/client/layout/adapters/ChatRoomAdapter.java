/*
 * Feeds a RecyclerView with chat rows made of header items and message items, choosing a view
 * holder by each row's type ordinal. setRows calculates a DiffUtil diff against the current rows,
 * swaps the contents in place and dispatches the minimal updates. Binding pushes the current inset
 * style and the weakly held callbacks host into each holder, and marks delivered incoming messages
 * as double-viewed through ChatRoomsStore. setStyle re-applies changed insets through the
 * RecyclerView, which is also held weakly, so neither the fragment nor the view is kept alive by
 * the adapter.
 */
package com.dorvano.client.layout.adapters;

import android.view.ViewGroup;
import androidx.core.graphics.Insets;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.AppLog;
import app.callbacks.LogTagSupplier;
import app.callbacks.LogTagged;
import chat.ChatHeaderItem;
import chat.ChatListItem;
import chat.ChatMessageItem;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.adapters.viewholders.chat.room.BubbleStyle;
import com.dorvano.client.layout.adapters.viewholders.chat.room.LabelViewHolder;
import com.dorvano.client.layout.adapters.viewholders.chat.room.MessageCallbacks;
import com.dorvano.client.layout.adapters.viewholders.chat.room.PaddedContainerViewHolder;
import com.dorvano.client.layout.adapters.viewholders.chat.room.ChatViewHolder;
import com.dorvano.client.layout.adapters.viewholders.chat.room.MessageViewType;
import com.dorvano.client.layout.fragments.common.BaseChatRoomFragment;
import com.dorvano.data.AgreementData;
import com.dorvano.data.ChatRoomMessage;
import com.dorvano.data.MessageDirection;
import com.dorvano.data.MessageState2;
import com.dorvano.persistence.ChatRoomsStore;
import com.syvonia.jfkit.utilities.Utilities;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class ChatRoomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements LogTagged {
    /**
     * Log tag reported through LogTagged so AppLog.debugTagged can label this adapter's messages.
     */
    private final LogTagSupplier logTag;
    /**
     * Backing rows; final, so every update replaces its contents in place and never reassigns the
     * list.
     */
    private final List<ChatListItem> rows;
    /**
     * Current insets applied to every bound holder; starts as Insets.NONE so the equality check in
     * setStyle always has a value to compare.
     */
    private Insets style;
    /**
     * Held weakly so the adapter does not keep the fragment alive; unwrap may yield null, and
     * holders then receive null callbacks.
     */
    private WeakReference<MessageCallbacks> host;
    private WeakReference<RecyclerView> recyclerViewRef;

    public ChatRoomAdapter() {
        this.logTag = new LogTagSupplier("ChatRoomAdapter");
        this.style = Insets.NONE;
        this.rows = new ArrayList<ChatListItem>();
    }

    public final void setRecyclerView(final RecyclerView view) {
        this.recyclerViewRef = Utilities.weakWrap(view);
    }

    public final void setRows(final List<ChatListItem> rows) {

        // oldList is the live this.rows list, so the diff must be calculated before the contents
        // are replaced.
        List<ChatListItem> oldList = this.rows;
        // Callers must pass an ArrayList; any other List type throws ClassCastException here.
        ArrayList<ChatListItem> newList = (ArrayList<ChatListItem>) rows;

        DiffUtil.Callback callback = new ChatItemDiffCallback(oldList, newList);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(callback);

        Object[] params = new Object[1];
        params[0] = newList.size();
        AppLog.debugTagged(this, String.format(Locale.US, "Updating rows. [count = '%s']", params));

        // The rows are replaced before dispatch so that getItemCount already reports the new size
        // when the diff notifications arrive.
        Utilities.replaceContents(this.rows, newList);
        result.dispatchUpdatesTo(this);
    }

    @Override
    public int getItemCount() {
        return this.rows.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // The view type is the ordinal of the row's type, and onCreateViewHolder turns it back
        // into a MessageViewType through MessageViewType.VALUES.
        return this.rows.get(position).type.ordinal();
    }

    @Override
    public LogTagSupplier getLogTag() {
        return this.logTag;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final ChatViewHolder holder = (ChatViewHolder) viewHolder;
        final ChatListItem item = this.rows.get(position);
        // Applied on every bind so a recycled holder picks up insets that changed since it was
        // created.
        holder.setState(this.style);
        if ((item instanceof ChatHeaderItem) && (holder instanceof LabelViewHolder)) {
            ((LabelViewHolder) holder).setLabel(((ChatHeaderItem) item).title);
        } else if ((item instanceof ChatMessageItem) && (holder instanceof PaddedContainerViewHolder)) {
            PaddedContainerViewHolder holder2 = (PaddedContainerViewHolder) holder;
            // Re-set on every bind because the host reference may have been cleared or replaced
            // since the holder was last used.
            holder2.setCallbacks(Utilities.unwrap(this.host));
            ChatMessageItem messageItem = (ChatMessageItem) item;
            holder2.setItem(messageItem);

            ChatRoomMessage msg = messageItem.message;
            // Outgoing messages are never marked; only incoming ones in the DELIVERED state are
            // changed.
            if (msg.getKind() != MessageDirection.OUTGOING) {
                MessageState2 priority = msg.getPriority();

                // An incoming message being shown is marked as viewed.
                if (priority == MessageState2.DELIVERED) {
                    AgreementData message = msg.getParentMessage();
                    message.setEdited(true);
                    message.setState(MessageState2.DOUBLE_VIEWED);

                    // The message is saved asynchronously with a null callback, so binding does
                    // not wait for the store.
                    ChatRoomsStore.updateMessageAsync(message, null);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // viewType must be an ordinal produced by getItemViewType; the case list below must cover
        // every type the rows can carry.
        final MessageViewType type = MessageViewType.VALUES[viewType];

        switch (type) {
            // Any type without a case below, such as one added to the enum later, throws
            // IncompatibleClassChangeError.
            default:
               throw new IncompatibleClassChangeError();

            case OUTGOING_MESSAGE_TEXT: {
                // The outgoing cases differ only in the BubbleStyle argument: 1 for text, 2 for
                // image and 3 for workflow; the incoming cases add a white or yellow background.
                final PaddedContainerViewHolder holder = PaddedContainerViewHolder.createOutgoing(parent, new BubbleStyle(1));
                return holder;
            }

            case OUTGOING_MESSAGE_IMAGE: {
                final PaddedContainerViewHolder holder = PaddedContainerViewHolder.createOutgoing(parent, new BubbleStyle(2));
                return holder;
            }

            case OUTGOING_MESSAGE_WORKFLOW: {
                final PaddedContainerViewHolder holder = PaddedContainerViewHolder.createOutgoing(parent, new BubbleStyle(3));
                return holder;
            }

            case INCOMING_MESSAGE_TEXT_WHITE: {
                final PaddedContainerViewHolder messageHolder = PaddedContainerViewHolder.createIncoming(parent, R.drawable.row_chat_room_message_container_incoming_background_white, new BubbleStyle(1));

                return messageHolder;
            }

            case INCOMING_MESSAGE_IMAGE_WHITE: {
                final PaddedContainerViewHolder messageHolder = PaddedContainerViewHolder.createIncoming(parent, R.drawable.row_chat_room_message_container_incoming_background_white, new BubbleStyle(2));

                return messageHolder;
            }

            case INCOMING_MESSAGE_WORKFLOW_WHITE: {
                final PaddedContainerViewHolder messageHolder = PaddedContainerViewHolder.createIncoming(parent, R.drawable.row_chat_room_message_container_incoming_background_white, new BubbleStyle(3));

                return messageHolder;
            }

            case INCOMING_MESSAGE_TEXT_YELLOW: {
                final PaddedContainerViewHolder messageHolder = PaddedContainerViewHolder.createIncoming(parent, R.drawable.row_chat_room_message_container_incoming_background_yellow, new BubbleStyle(1));

                return messageHolder;
            }

            case INCOMING_MESSAGE_IMAGE_YELLOW: {
                final PaddedContainerViewHolder messageHolder = PaddedContainerViewHolder.createIncoming(parent, R.drawable.row_chat_room_message_container_incoming_background_yellow, new BubbleStyle(2));

                return messageHolder;
            }

            case INCOMING_MESSAGE_WORKFLOW_YELLOW: {
                final PaddedContainerViewHolder messageHolder = PaddedContainerViewHolder.createIncoming(parent, R.drawable.row_chat_room_message_container_incoming_background_yellow, new BubbleStyle(3));

                return messageHolder;

            }

            case HEADER: {
                final LabelViewHolder headerViewHolder = new LabelViewHolder(parent, R.layout.row_chat_room_header);
                // updateLabel is called once at creation; the title itself is set later in
                // onBindViewHolder.
                headerViewHolder.updateLabel();

                return headerViewHolder;
            }
        }
    }

    /**
     * Linear scan that returns the first message row whose id matches, or -1; for rows [header,
     * msg "a", msg "b"], indexOfRow("b") returns 2.
     */
    public final int indexOfRow(String messageId) {
        int index = -1;
        for (int i = 0; i < this.rows.size(); i++) {
            ChatListItem value = this.rows.get(i);
            Class<ChatMessageItem> cls = ChatMessageItem.class;
            ChatMessageItem messageItem = Utilities.castOrNull(cls, value);
            // Header rows and other non-message items are skipped.
            if (messageItem == null) continue;

            ChatRoomMessage messageData = messageItem.message;
            String currentMessageId = messageData.getMessageId();
            // Objects.equals lets a null messageId match a message whose own id is null.
            if (Objects.equals(currentMessageId, messageId)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public final Insets getStyle() {
        return this.style;
    }

    public final void setHost(final BaseChatRoomFragment host) {
        this.host = Utilities.weakWrap(host);
    }

    /**
     * Equal insets are ignored, so repeated calls with the same value do not trigger the
     * RecyclerView callback.
     */
    public final void setStyle(final Insets style) {
        if (!this.style.equals(style)) {
            this.style = style;
            // If the RecyclerView has already been collected, only the field is updated and the
            // new style reaches holders on their next bind.
            final RecyclerView view = (RecyclerView) Utilities.unwrap(this.recyclerViewRef);
            AdapterCallback block = new AdapterCallback(this, style, 0);
            Utilities.ifLet(view, block, null);
        }
    }
}
