/*
 * Lists one chat summary per customer as ChatMessage2 rows, binding each through
 * ContactHistoryViewHolder with a click listener that carries that row's data. replaceAll swaps in
 * a full list, while updateUser merges a single ChatSummary by customer id, updating the existing
 * row or inserting a new one, and then re-sorts. openChat runs when a row is tapped from the
 * expert screen: it refuses a chat that belongs to the logged-in expert and otherwise asks for
 * storage permission before ActionBlock continues. Every change ends with notifyDataSetChanged, so
 * no per-item animations are produced.
 */
package com.dorvano.client.layout.adapters;

import android.Manifest;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.databinding.ConversationItemBinding;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.activities.ActionBlock;
import com.dorvano.client.layout.activities.ExpertActivity;
import com.dorvano.client.layout.activities.NoOpDialogClickListener;
import com.dorvano.client.layout.fragments.expert.ListInteractionListener;
import com.dorvano.core.utilities.PermissionsHelper;
import com.dorvano.data.ChatMessage2;
import com.dorvano.data.Customer;
import com.dorvano.data.Expert;
import com.dorvano.data.ChatSummary;
import com.dorvano.persistence.PersistenceHelper;
import com.syvonia.jfkit.data.Dates;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public final class UserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Built once when the class loads, using the default locale and time zone at that moment.
     */
    private final static DateFormat dateFormat;

    public UserListAdapter(ListInteractionListener host) {
        this.host = host;
    }

    private final List<ChatMessage2> items = new ArrayList<>();
    private LayoutInflater inflater;
    private final ListInteractionListener host;

    static {
        dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
        dateFormat.setTimeZone(TimeZone.getDefault());
    }

    public static String formatDate(UserListAdapter adapter, Date date) {
        if (date != null) {
            return Dates.format(date, dateFormat);
        } else {
            // A null date is shown as "00:00" instead of a formatted date.
            return "00:00";
        }
    }

    public static void openChat(UserListAdapter adapter, ChatMessage2 messageData) {
        ListInteractionListener host = adapter.host;
        if (host != null) {
            // The host must be an ExpertActivity; any other ListInteractionListener throws
            // ClassCastException here.
            ExpertActivity activity = (ExpertActivity) host;
            boolean openChat = true;
            final Expert expert = PersistenceHelper.getDefaultExpert();
            // Without a default expert, or with one that has no id, the check is skipped and the
            // chat opens.
            if (expert != null) {
                String id = expert.id;
                if (id != null) {
                    // A row whose customer id equals the logged-in expert's id gets an alert
                    // instead of being opened.
                    boolean isCurrentLoggedInExpert = id.equals(messageData.getCustomerId());
                    if (isCurrentLoggedInExpert) {
                        openChat = false;
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(R.string.cannot_browse_chat_alert_title);
                        builder.setMessage(R.string.cannot_browse_chat_alert_message);
                        builder.setPositiveButton(R.string.general_ok, new NoOpDialogClickListener());

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                }
            }

            if (openChat) {
                String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
                // ActionBlock receives the activity, the row and index 10, and is handed to the
                // permission request.
                PermissionsHelper.requestPermission(activity, permission,
                        new ActionBlock(activity, messageData, 10));
            }
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ContactHistoryViewHolder holder = (ContactHistoryViewHolder) viewHolder;
        ChatMessage2 messageData = this.items.get(position);
        holder.bind(messageData);

        ConversationItemBinding binding = ContactHistoryViewHolder.getBinding(holder);
        // A new listener is set on every bind so that a recycled holder reports its current row,
        // not the one it showed before.
        binding.itemRoot.setOnClickListener(new DispatchingClickListener(this, 2, messageData));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        this.inflater = layoutInflater;
        ConversationItemBinding binding = (ConversationItemBinding) DataBindingUtil
                .inflate(layoutInflater, R.layout.fragment_user, parent, false);
        return new ContactHistoryViewHolder(this, binding);
    }

    public void replaceAll(ArrayList<ChatMessage2> messages) {
        // The list is copied into this.items, so later changes to the caller's list do not reach
        // the adapter.
        this.items.clear();
        this.items.addAll(messages);
        this.notifyDataSetChanged();
    }

    public void updateUser(ChatSummary data) {
        ChatMessage2 messageData = null;

        List<ChatMessage2> instances = this.items;
        // data.getCustomer() must not be null; a null customer id skips the search, and a new row
        // is added.
        String userId = data.getCustomer().getId();
        if (userId != null) {
            Iterator<ChatMessage2> iterator = this.items.iterator();
            while (iterator.hasNext()) {
                ChatMessage2 instance = iterator.next();
                Customer customer = instance.getCustomer();
                // The first row with the same customer id wins; for example, with rows for "c1"
                // and "c2", a summary for "c2" updates that row in place, while one for "c9"
                // inserts a new row.
                if (customer != null && Objects.equals(customer.getId(), userId)) {
                    messageData = instance;
                    break;
                }
            }
        }

        if (messageData != null) {
            messageData.setTimestamp(data.getLastMessageDate());
            messageData.setMessageId(data.getLastMessageText());
            messageData.setType(data.getUnreadMessages());
        } else {
            messageData = new ChatMessage2();
            messageData.setChannel(data.getCustomerCompany());
            messageData.setCustomer(data.getCustomer());
            messageData.setTimestamp(data.getLastMessageDate());
            messageData.setMessageId(data.getLastMessageText());
            messageData.setSender(data.getOperator());
            messageData.setType(data.getUnreadMessages());
            // New rows go in at index 0, but the sort that follows sets their final position.
            instances.add(0, messageData);
        }

        // The list is sorted after every update, so the position of an updated row can change.
        Collections.sort(instances, new SortComparator(0));
        this.notifyDataSetChanged();
    }
}
