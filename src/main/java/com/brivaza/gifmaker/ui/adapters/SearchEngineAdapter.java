/*
 * Shows a list of search engines with a marker on the selected one, and makes the tapped engine
 * the only selected entry. A tap updates the selected flags on the shared bean list, redraws every
 * row, and stores the chosen engine's search address under the preference key "default_engine".
 * Which engine starts out marked depends on the flags the caller set on the beans.
 */
package com.brivaza.gifmaker.ui.adapters;

import util.PreferenceUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.gifmaker.bean.SearchEngineBean;
import com.zixuan.gifmaker.R;

import java.util.List;

public class SearchEngineAdapter extends RecyclerView.Adapter<SearchEngineAdapter.SearchEngineHolder> {

    private Context context;
    private List<SearchEngineBean> engines;
    private LayoutInflater inflater;

    public SearchEngineAdapter(Context context, List<SearchEngineBean> engines){
        this.context = context;
        this.engines = engines;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public SearchEngineHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SearchEngineHolder(inflater.inflate(R.layout.item_search_engine, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SearchEngineHolder holder, int position) {
        final SearchEngineBean engine = engines.get(position);
        holder.title.setText(engine.getName());
        // Visibility is set in both branches because a recycled row may still show the marker from
        // an earlier binding.
        if (engine.isSelected()){
            holder.selectedIcon.setVisibility(View.VISIBLE);
        }
        else{
            holder.selectedIcon.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares references, so only the bound bean ends up selected even if two beans
                // have equal fields; for example, tapping the third of four gives false, false,
                // true, false.
                for (SearchEngineBean e : engines) {
                    if (e == engine){
                        e.setSelected(true);
                    }
                    else {
                        e.setSelected(false);
                    }
                }
                // A full refresh is needed because the previously selected row, which may be
                // elsewhere in the list, also changes.
                notifyDataSetChanged();
                // The stored value is the engine's search address, not its name or position, and
                // it is written after the in-memory flags change.
                PreferenceUtils.putString("default_engine", engine.getSearch_address());
            }
        });
    }

    @Override
    public int getItemCount() {
        return engines.size();
    }

    public class SearchEngineHolder extends RecyclerView.ViewHolder{

        private TextView title;
        private ImageView selectedIcon;

        public SearchEngineHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_item_search_engine_title);
            selectedIcon = itemView.findViewById(R.id.img_item_search_engine_selected);
        }
    }
}
