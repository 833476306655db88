/*
 * Lists an expert's queued customers in up to two sections, paused first and then queued, each led
 * by a header row. setItems splits the array, fixes the two header positions, and starts or stops
 * a one-second Timer. getItemCount, getItemViewType and onBindViewHolder all map adapter positions
 * through those header positions. The Timer's task reaches the visible rows through the
 * RecyclerView, held weakly from onAttachedToRecyclerView on, and rows call back into the fragment
 * stored through setHost.
 */
package com.dorvano.client.layout.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.fragments.expert.ExpertHomeFragment;
import com.dorvano.data.Expert;
import com.dorvano.persistence.PersistenceHelper;
import com.syvonia.jfkit.utilities.Utilities;
import app.customerqueue.OldQueuedCustomer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;

public final class AssistanceQueueAdapter extends RecyclerView.Adapter {
    private WeakReference<AssistanceCallbacks> host = null;
    /**
     * Last array passed to setItems, kept so that a repeat call with equal contents is skipped;
     * getItems returns it.
     */
    private OldQueuedCustomer[] items = null;
    /**
     * Adapter position of the paused header, or -1 when the paused section is empty.
     */
    private int pausedHeaderPosition = -1;
    private final ArrayList<OldQueuedCustomer> pausedList = new ArrayList<>();
    /**
     * Adapter position of the queued header, or -1 when that section is empty; every row at or
     * past it belongs to the queued list.
     */
    private int queuedHeaderPosition = -1;
    private final ArrayList<OldQueuedCustomer> queuedList = new ArrayList<>();
    private WeakReference<RecyclerView> recyclerRef = null;
    /**
     * Non-null only while customers are listed; setItems starts it and cancels it.
     */
    private Timer timer = null;

    /* Customers whose contact is the default expert go to the paused section, the rest to the queued one. */
    public final void setItems(OldQueuedCustomer[] customers) {
        int i = 0;
        // Arrays.equals compares element by element and treats two nulls as equal, so an unchanged
        // list causes no rebind.
        if (!Arrays.equals(this.items, customers)) {
            this.items = customers;
            int length = customers != null ? customers.length : 0;
            ArrayList arrayList = new ArrayList(length);
            ArrayList arrayList2 = new ArrayList(length);
            if (length > 0) {
                Expert expert = PersistenceHelper.getDefaultExpert();
                String id = expert == null ? "" : expert.id;
                for (OldQueuedCustomer customer : customers) {
                    if (id.equals(customer.getContact())) {
                        arrayList.add(customer);
                    } else {
                        arrayList2.add(customer);
                    }
                }
                // Created once, it runs a RefreshTimerTask after one second and then every second
                // so the row timers keep counting; later non-empty updates reuse the same Timer.
                if (this.timer == null) {
                    RefreshTimerTask task = new RefreshTimerTask(this);
                    Timer timer2 = new Timer();
                    timer2.schedule(task, 1000, 1000);
                    this.timer = timer2;
                }
            } else {
                // An empty or null array stops the timer, so no refresh runs while nothing is
                // listed.
                Timer timer3 = this.timer;
                if (timer3 != null) {
                    timer3.cancel();
                    this.timer = null;
                }
            }
            // Each section list keeps its own instance and is refilled only when its contents
            // differ.
            if (!this.pausedList.equals(arrayList)) {
                this.pausedList.clear();
                this.pausedList.addAll(arrayList);
            }
            if (!this.queuedList.equals(arrayList2)) {
                this.queuedList.clear();
                this.queuedList.addAll(arrayList2);
            }
            int size = this.pausedList.size();
            int size2 = this.queuedList.size();
            // Example: 2 paused and 3 queued give a paused header at 0 and a queued header at 0 +
            // (2 + 1) = 3, so the order is header, 2 paused rows, header, 3 queued rows. With no
            // paused customers the queued header lands on -1 + 1 = 0, and with no queued customers
            // it stays -1.
            this.pausedHeaderPosition = size > 0 ? 0 : -1;
            if (size2 > 0) {
                i = size + 1;
            }
            this.queuedHeaderPosition = i <= 0 ? -1 : this.pausedHeaderPosition + i;
            // Section sizes and both header positions may all shift, so the whole list is
            // refreshed.
            notifyDataSetChanged();
        }
    }

    @Override
    public final int getItemCount() {
        int size = this.pausedList.size();
        int size2 = this.queuedList.size();
        int i = this.pausedHeaderPosition;
        int i2 = 1;
        // Each header that is present adds one row; 2 paused and 3 queued give 1 + 2 + 3 + 1 = 7.
        int i3 = (i == -1 ? 0 : 1) + size + size2;
        if (this.queuedHeaderPosition == -1) {
            i2 = 0;
        }
        return i3 + i2;
    }

    /* Section headers use view type 0, customer rows view type 1. */
    @Override
    public final int getItemViewType(int i) {
        int i2 = 1;
        // A header position leaves i2 at 1 and a customer row sets it to 0; the XOR flips these to
        // 0 and 1.
        if (!(i == this.pausedHeaderPosition || i == this.queuedHeaderPosition)) {
            i2 = 0;
        }
        return i2 ^ 1;
    }

    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerRef = new WeakReference<>(recyclerView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        int i2;
        OldQueuedCustomer customer;
        int i3 = this.pausedHeaderPosition;
        if (i == i3) {
            // The context comes from the attached RecyclerView, so headers can only be bound while
            // the adapter is attached; the title is shown upper-cased.
            String str = getRecyclerView().getContext().getResources().getString(R.string.operator_home_paused_users_header).toUpperCase();
            HeaderViewHolder2 header = (HeaderViewHolder2) holder;
            header.getLengthLabel().setText(String.valueOf(this.pausedList.size()));
            header.getTitleLabel().setText(str);
            return;
        }
        int i4 = this.queuedHeaderPosition;
        if (i == i4) {
            String str2 = getRecyclerView().getContext().getResources().getString(R.string.operator_home_queued_users_header).toUpperCase();
            HeaderViewHolder2 header2 = (HeaderViewHolder2) holder;
            header2.getLengthLabel().setText(String.valueOf(this.queuedList.size()));
            header2.getTitleLabel().setText(str2);
            return;
        }
        // Positions past the queued header are queued rows. The number given to the row counts
        // customers across both sections with headers left out: with 2 paused and the queued
        // header at 3, position 4 is queued index 0 and row number 2.
        if (i4 != -1 && i >= i4) {
            int queuedIndex = (i - 1) - i4;
            customer = this.queuedList.get(queuedIndex);
            i2 = this.pausedList.size() + queuedIndex;
        } else {
            // Paused rows start one after the paused header, so position 1 is paused index 0.
            i2 = (i - 1) - i3;
            customer = this.pausedList.get(i2);
        }
        QueueRowViewHolder row = (QueueRowViewHolder) holder;
        row.setPosition(i2);
        row.bind(customer);
        // Called after bind, so the icon follows whether the customer is in the paused list.
        row.setPaused(this.pausedList.contains(customer));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater from = LayoutInflater.from(viewGroup.getContext());
        // View type 0 gets a header; any other type gets a queue row that keeps this adapter so it
        // can reach the host when clicked.
        if (i == 0) {
            return new HeaderViewHolder2(from.inflate(R.layout.expert_home_queued_customers_header, viewGroup, false));
        }
        return new QueueRowViewHolder(this, from.inflate(R.layout.expert_home_queued_customers_row, viewGroup, false));
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Once this is cleared, getRecyclerView returns null, so timer ticks do nothing while the
        // adapter is detached.
        this.recyclerRef = null;
    }

    public final OldQueuedCustomer[] getItems() {
        return this.items;
    }

    public final RecyclerView getRecyclerView() {
        WeakReference<RecyclerView> weakReference = this.recyclerRef;
        if (weakReference == null) {
            return null;
        }
        return weakReference.get();
    }

    public final void setHost(ExpertHomeFragment fragment) {
        // Stored in a WeakReference field, so the adapter alone does not keep the fragment
        // reachable.
        this.host = Utilities.r(fragment);
    }

    public final AssistanceCallbacks getHost() {
        return (AssistanceCallbacks) Utilities.p(this.host);
    }
}
