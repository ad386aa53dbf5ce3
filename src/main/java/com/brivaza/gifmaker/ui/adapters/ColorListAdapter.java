/*
 * Shows a fixed palette as circular color swatches and reports taps. Each row paints one entry of
 * colors into a CircleColorView. A click passes the row position and its ARGB value to the
 * registered listener, and getDefaultColor exposes the first entry.
 */
package com.brivaza.gifmaker.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tourye.library.views.CircleColorView;
import com.zixuan.gifmaker.R;

public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.ColorListHolder> {
    /**
     * Twenty opaque ARGB values in display order; index 0 is white and serves as the default. The
     * array is public and can be replaced, and getItemCount treats a null array as zero rows.
     */
    public int[] colors = {
            0xFFFFFFFF,
            0xFF000000,
            0xFFF05B9D,
            0xFFDEAC8B,
            0xFF444693,
            0xFF426AB2,
            0xFFF25B6C,
            0xFFF57921,
            0xFF81752D,
            0xFF8552A1,
            0xFF867892,
            0xFFEF4136,
            0xFFAD6767,
            0xFFAA373E,
            0xFF1E953F,
            0xFF65C295,
            0xFFD9D6C3,
            0xFFC37E00,
            0XFFFFD401,
            0XFF8F4B38
    };
    private Context context;
    private LayoutInflater inflater;

    /**
     * Returns colors[0], which is opaque white unless the array has been replaced.
     */
    public int getDefaultColor(){
        return colors[0];
    }
    public ColorListAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorListHolder holder, int position) {
        holder.colorView.setCustomColor(colors[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    // Looks the color up at click time rather than capturing it at bind time.
                    listener.onColorClick(position,colors[position]);
                }
            }
        });

    }

    @NonNull
    @Override
    public ColorListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ColorListHolder( inflater.inflate(R.layout.item_color_list,parent,false));
    }

    @Override
    public int getItemCount() {
        return colors==null?0:colors.length;
    }
    public class ColorListHolder extends RecyclerView.ViewHolder {
        private CircleColorView colorView;

        public ColorListHolder(@NonNull View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.color_item_color_list);
        }
    }

    public void setOnColorClickListener(OnColorClickListener listener) {
        this.listener = listener;
    }

    private OnColorClickListener listener;
    /**
     * Receives the tapped position and its 0xAARRGGBB color.
     */
    public interface OnColorClickListener{
        void onColorClick(int position,int color);
    }
}
