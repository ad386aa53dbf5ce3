/*
 * Shows an array of speed options as value-and-label rows, keeps a single option selected, and
 * reports the chosen speed value to an optional listener. The selection lives in each bean's
 * isSelected flag. Binding copies that flag into the value view's selected state, and a tap
 * rewrites every flag before a full refresh.
 */
package com.brivaza.gifmaker.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.gifmaker.bean.SpeedListBean;
import com.zixuan.gifmaker.R;

public class SpeedAdapter extends RecyclerView.Adapter<SpeedAdapter.SpeedHolder> {

    private Context context;
    private LayoutInflater inflater;
    private SpeedListBean[] speeds;

    public SpeedAdapter(Context context,SpeedListBean[] speeds){
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.speeds = speeds;
    }

    @NonNull
    @Override
    public SpeedHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SpeedHolder(inflater.inflate(R.layout.item_speed_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SpeedHolder holder, int position) {
        final SpeedListBean speed = speeds[position];
        // Concatenating with "" turns the float into text; for example, 1.5f shows "1.5" and 2f
        // shows "2.0".
        holder.valueView.setText(speed.speed + "");
        holder.labelView.setText(speed.label);
        // Set on every bind, true or false, so a recycled row does not keep an old highlight.
        holder.valueView.setSelected(speed.isSelected);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reference comparison makes the tapped bean the only selected one, and the loop
                // rewrites every flag, which clears the previous choice.
                for (SpeedListBean s :
                        speeds) {
                    if (s == speed){
                        s.isSelected = true;
                    }
                    else{
                        s.isSelected = false;
                    }
                }
                // Every row is rebound so that both the old and the new selected row redraw.
                notifyDataSetChanged();
                if (listener != null){
                    // Reports the float speed, not the position, and only after the flags have
                    // changed.
                    listener.onSpeedClick(speed.speed);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null array shows nothing.
        return speeds == null ? 0 : speeds.length;
    }

    public class SpeedHolder extends RecyclerView.ViewHolder{

        private TextView valueView;
        private TextView labelView;

        public SpeedHolder(@NonNull View itemView) {
            super(itemView);
            valueView = itemView.findViewById(R.id.tv_item_speed_list_value);
            labelView = itemView.findViewById(R.id.tv_item_speed_list_label);
        }
    }

    private OnSpeedSelectedListener listener;
    public void setOnSpeedSelectedListener(OnSpeedSelectedListener listener){
        this.listener = listener;
    }

    public interface OnSpeedSelectedListener{
        void onSpeedClick(float speed);
    }
}
