/*
 * Renders a fixed array of tab descriptors as icon-and-title cells and reports clicks by each
 * tab's own index field rather than by adapter position. The array is kept by reference and never
 * changed here, so a caller that edits it must notify the adapter itself. The listener is read at
 * click time and may be absent.
 */
package com.brivaza.gifmaker.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.gifmaker.bean.MainTabBean;
import com.zixuan.gifmaker.R;

public class MainTabAdapter extends RecyclerView.Adapter<MainTabAdapter.MainTabHolder>{

    private MainTabBean[] tabs;
    private LayoutInflater inflater;
    private Context context;

    public MainTabAdapter(Context context, MainTabBean[] tabs) {
        this.context = context;
        this.tabs = tabs;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public MainTabHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MainTabHolder(inflater.inflate(R.layout.item_activity_main_tab, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MainTabHolder holder, int position) {
        // The click listener below captures this bean, so a click reports the tab bound at that
        // moment.
        MainTabBean tab = tabs[position];
        holder.title.setText(tab.tabTitle);
        holder.icon.setImageResource(tab.imgId);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    // Reports tab.index, which can differ from the adapter position; for example,
                    // a bean at position 2 whose index is 0 reports 0.
                    listener.onTabClick(tab.index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null array shows an empty list instead of failing.
        return tabs == null ? 0 : tabs.length;
    }

    public class MainTabHolder extends RecyclerView.ViewHolder{

        private ImageView icon;
        private TextView title;

        public MainTabHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.img_item_activity_main_tab);
            title = itemView.findViewById(R.id.tv_item_activity_main_tab);
        }
    }

    public void setOnTabClickListener(OnTabClickListener listener){
        this.listener = listener;
    }
    private OnTabClickListener listener;

    public interface OnTabClickListener{
        void onTabClick(int pos);
    }
}
