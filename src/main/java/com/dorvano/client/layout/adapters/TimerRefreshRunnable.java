/*
 * Refreshes the wait timers of the queue rows currently on screen, as the per-second tick posted
 * by RefreshTimerTask.
 */
package com.dorvano.client.layout.adapters;

import androidx.recyclerview.widget.RecyclerView;

public final class TimerRefreshRunnable implements Runnable {
    public final RefreshTimerTask owner;

    public TimerRefreshRunnable(RefreshTimerTask refreshTimerTask) {
        this.owner = refreshTimerTask;
    }

    @Override
    public final void run() {
        // Nothing happens while the adapter is detached or its RecyclerView has been collected,
        // because getRecyclerView then returns null.
        RecyclerView recyclerView = this.owner.adapter.getRecyclerView();
        if (recyclerView != null) {
            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                // Only the attached children are visited, and header holders are skipped.
                if (holder instanceof QueueRowViewHolder) {
                    ((QueueRowViewHolder) holder).updateTimer();
                }
            }
        }
    }
}
