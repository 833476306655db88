/*
 * Shows a list of history records in a RecyclerView, one row per item, with company, formatted
 * date, operator and user in each row. Each ViewHolder inflates row_history_list once and caches
 * its four TextViews, and onBindViewHolder fills them from the list entry at the row's position.
 * The list passed to the constructor is kept by reference, and updateData refills that same list
 * in place.
 */
package com.dorvano.client.layout.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvano.client.R;
import com.dorvano.data.HistoryItem;
import com.dorvano.utilities.DateFormatFactory;

import java.text.DateFormat;
import java.util.List;

public class AssistanceRecyclerViewAdapter extends RecyclerView.Adapter<AssistanceRecyclerViewAdapter.ViewHolder> {

    private Context                     context             = null;
    /**
     * Long-style localized date formatter from a project helper, shared by every bind.
     */
    private DateFormat                  dateFormat          = DateFormatFactory.newLocalizedDateFormatWithDateStyle(DateFormat.LONG);
    private final List<HistoryItem>     values;

    public AssistanceRecyclerViewAdapter(Context context, final List<HistoryItem> items) {
        this.context    = context.getApplicationContext();
        values          = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_history_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        HistoryItem item = values.get(position);
        holder.company.setText(item.companyName);
        holder.date.setText(dateFormat.format(item.date));
        holder.operator.setText(item.operatorName);
        holder.user.setText(item.userName);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return values == null ? 0 : values.size();
    }

    /**
     * Clears and refills the list object given to the constructor, so the caller's list changes
     * too; array must be non-null because addAll iterates it.
     */
    public void updateData(final List<HistoryItem> array) {
        values.clear();
        values.addAll(array);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView company;
        private TextView date;
        private TextView operator;
        private TextView user;

        public ViewHolder(View view) {
            super(view);

            // These ids must exist in row_history_list, because onBindViewHolder calls setText on
            // each view without a null check.
            company     = (TextView) view.findViewById(R.id.company);
            date        = (TextView) view.findViewById(R.id.date);
            operator    = (TextView) view.findViewById(R.id.operator);
            user        = (TextView) view.findViewById(R.id.user);
        }

        @Override
        public void onClick(final View view) {

        }
    }

}
