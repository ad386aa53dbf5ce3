/*
 * Shows colour swatches as CircleColorView rows and tracks one selected position. A tap stores the
 * tapped position and rebinds every row, so only that swatch is at full size. It then reports the
 * position and colour to the listener, if one is set. The constructor keeps the given list itself,
 * so later changes to it show after a notify.
 */
package com.tourye.library.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tourye.library.views.CircleColorView;

import java.util.ArrayList;

/**
 * Grid of preset colours; the chosen swatch is drawn larger. A tap reports position and colour.
 */
public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.Holder> {

    public static class ColorItem {
        public int color;
    }

    public interface OnColorSelectListener {
        void onColorSelected(int position, int color);
    }

    private final ArrayList<ColorItem> items;
    private final Context context;
    private OnColorSelectListener listener;
    /**
     * -1 means no swatch is selected, so every row starts at the smaller scale.
     */
    private int selected = -1;

    public ColorPickerAdapter(ArrayList<ColorItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setOnColorSelectListener(OnColorSelectListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are 44 dp tall, converted to pixels with the screen density: 88 px on a density-2
        // screen.
        int size = (int) (44 * context.getResources().getDisplayMetrics().density);
        CircleColorView view = new CircleColorView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        CircleColorView view = (CircleColorView) holder.itemView;
        view.setCustomColor(items.get(position).color);
        float s = position == selected ? 1f : 0.75f;
        view.setScaleX(s);
        view.setScaleY(s);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time rather than the bound one, since rows may have
                // moved after binding.
                int pos = holder.getAdapterPosition();
                selected = pos;
                // A full rebind is what shrinks the previously selected swatch back to 0.75.
                notifyDataSetChanged();
                if (listener != null) listener.onColorSelected(pos, items.get(pos).color);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
