/*
 * Lists text labels as clickable rows and passes the tapped label's text to an optional listener.
 * The label list is held by reference: clear empties the caller's list in place, setLabels
 * replaces it, and both are followed by a full refresh.
 */
package com.brivaza.gifmaker.ui.adapters;

import app.search.SearchHistoryStore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zixuan.gifmaker.R;

import java.util.List;

public class RingLabelAdapter extends RecyclerView.Adapter<RingLabelAdapter.RingRecordHolder> {

    private Context context;
    private List<String> labels;
    private LayoutInflater inflater;
    private final SearchHistoryStore recordStore;

    public RingLabelAdapter(Context context, List<String> labels){
        this.context = context;
        this.labels = labels;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        recordStore = new SearchHistoryStore();
    }

    @NonNull
    @Override
    public RingRecordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RingRecordHolder(inflater.inflate(R.layout.item_ring_record, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RingRecordHolder holder, int position) {
        // The text itself is captured, so a click reports the label that was bound even if the
        // list changes later.
        final String label = labels.get(position);
        holder.label.setText(label);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onLabelClick(label);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows nothing.
        return labels == null ? 0 : labels.size();
    }

    public class RingRecordHolder extends RecyclerView.ViewHolder {

        private TextView label;

        public RingRecordHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_item_ring_record);
        }
    }

    public void clear(){
        // Empties the shared list, so the caller's list is emptied too. A null list is skipped,
        // but the refresh still runs.
        if (labels != null) labels.clear();
        notifyDataSetChanged();
    }

    public void setLabels(List<String> labels){
        // Stored by reference, so a later clear() empties this new list.
        this.labels = labels;
        notifyDataSetChanged();
    }

    private OnLabelClickListener listener;

    public interface OnLabelClickListener{
        void onLabelClick(String label);
    }

    public void setOnLabelClickListener(OnLabelClickListener listener){
        this.listener = listener;
    }
}
