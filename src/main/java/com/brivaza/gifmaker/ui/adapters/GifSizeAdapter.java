/*
 * Shows a list of output sizes and keeps one of them selected. Entries come from
 * GifSizeBean.values(), selection is held on their isSelected flags, and selectDefault picks the
 * fifth entry at construction. There is no listener: a tap only moves the flag and redraws, and
 * callers read the choice through getSelectedSize when they need it.
 */
package com.brivaza.gifmaker.ui.adapters;

import android.content.Context;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.gifmaker.bean.GifSizeBean;
import com.zixuan.gifmaker.R;

public class GifSizeAdapter extends RecyclerView.Adapter<GifSizeAdapter.GifSizeHolder> {

    private GifSizeBean[] sizes;
    private Context context;
    private LayoutInflater inflater;

    public GifSizeAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sizes = GifSizeBean.values();
        selectDefault();
    }

    /**
     * Returns the mSize of the first flagged bean, or null when none is flagged, so callers must
     * handle null.
     */
    public Size getSelectedSize(){
        Size size = null;
        for (GifSizeBean sizeBean : sizes) {
            if (sizeBean.isSelected) {
                size = sizeBean.mSize;
                break;
            }
        }
        return size;
    }

    @Override
    public void onBindViewHolder(@NonNull GifSizeHolder holder, int position) {
        final GifSizeBean item = sizes[position];
        // The selected state drives the value view's highlight and is set either way because
        // holders are reused.
        holder.valueView.setSelected(item.isSelected);
        holder.valueView.setText(item.label);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing all flags before setting the tapped one keeps at most one size
                // selected, and the full redraw updates both old and new rows.
                for (GifSizeBean sizeBean : sizes) {
                    sizeBean.isSelected = false;
                }
                item.isSelected = true;
                notifyDataSetChanged();
            }
        });
    }

    @NonNull
    @Override
    public GifSizeHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GifSizeHolder(inflater.inflate(R.layout.item_gif_size, parent, false));
    }

    // The fifth entry is selected by default
    public void selectDefault() {
        // Only index 4 is flagged and the rest are cleared, so a list shorter than five ends with
        // none selected and getSelectedSize returns null.
        for (int i = 0; i < sizes.length; i++) {
            GifSizeBean bean = sizes[i];
            if (i == 4) {
                bean.isSelected = true;
            } else {
                bean.isSelected = false;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null array counts as an empty list.
        return sizes == null ? 0 : sizes.length;
    }

    public class GifSizeHolder extends RecyclerView.ViewHolder {

        private TextView valueView;

        public GifSizeHolder(@NonNull View itemView) {
            super(itemView);
            valueView = itemView.findViewById(R.id.tv_item_gif_size_value);
        }
    }
}
