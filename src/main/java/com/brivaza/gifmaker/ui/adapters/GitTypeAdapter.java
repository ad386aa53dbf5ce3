/*
 * Fills a list with 100 rows, each showing the item_gif_type layout exactly as inflated.
 * onBindViewHolder sets nothing, so every row looks the same and the holder keeps no view
 * references.
 */
package com.brivaza.gifmaker.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zixuan.gifmaker.R;

public class GitTypeAdapter extends RecyclerView.Adapter<GitTypeAdapter.GitTypeHolder> {

    private Context context;
    private LayoutInflater inflater;

    public GitTypeAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @NonNull
    @Override
    public GitTypeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GitTypeHolder(inflater.inflate(R.layout.item_gif_type, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull GitTypeHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // The count is fixed and does not depend on any data.
        return 100;
    }

    public class GitTypeHolder extends RecyclerView.ViewHolder {

        public GitTypeHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
