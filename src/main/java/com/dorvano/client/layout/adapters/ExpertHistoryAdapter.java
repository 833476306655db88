/*
 * Shows ErrorInfo2 entries in a RecyclerView. onCreateViewHolder inflates the
 * expert_home_history_row layout through data binding and wraps it in an ExpertRowHolder.
 * onBindViewHolder binds an entry only when its code is non-empty. The fragment passed in is kept
 * as the listener and can be read through the static getListener.
 */
package com.dorvano.client.layout.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.databinding.SessionNameBinding;
import com.dorvano.client.glasses.R;
import com.dorvano.client.layout.fragments.expert.ExpertHomeHistoryFragment;
import com.dorvano.client.layout.fragments.expert.ExpertTag;
import com.dorvano.data.ErrorInfo2;

import java.util.ArrayList;
import java.util.List;

public final class ExpertHistoryAdapter extends RecyclerView.Adapter {
    private List<ErrorInfo2> items;
    private LayoutInflater inflater;
    private final ExpertTag listener;

    /**
     * The list is stored as given, without a copy, and the fragment is held as its ExpertTag type.
     */
    public ExpertHistoryAdapter(ArrayList items, ExpertHomeHistoryFragment expertHomeHistoryFragment) {
        this.items = items;
        this.listener = expertHomeHistoryFragment;
    }

    public static ExpertTag getListener(ExpertHistoryAdapter expertHistoryAdapter) {
        return expertHistoryAdapter.listener;
    }

    @Override
    public final int getItemCount() {
        List<ErrorInfo2> list = this.items;
        // A null list yields zero rows, so onBindViewHolder never runs with a null list.
        return list == null ? 0 : list.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ExpertRowHolder expertRowHolder = (ExpertRowHolder) holder;
        List<ErrorInfo2> list = this.items;
        ErrorInfo2 errorInfo2 = list == null ? null : list.get(i);
        // TextUtils.isEmpty is true for both null and "", and such a row is left without a bind
        // call.
        if (TextUtils.isEmpty(errorInfo2.getCode())) {
            return;
        }
        expertRowHolder.bind(errorInfo2);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        this.inflater = LayoutInflater.from(viewGroup.getContext());
        ViewDataBinding viewDataBinding = DataBindingUtil.inflate(this.inflater, R.layout.expert_home_history_row, viewGroup, false);
        // The row layout's generated binding must be a SessionNameBinding, or this cast throws.
        return new ExpertRowHolder(this, (SessionNameBinding) viewDataBinding);
    }
}
