/*
 * Shows a list of frame-rate choices, keeps one of them selected and reports the user's pick. The
 * constructor loads every FPSListBean and calls selectDefault, and the selection is held on the
 * beans' isSelected flags rather than in the adapter. A tap clears all flags, sets the tapped one,
 * redraws the list and passes that bean's fps to the listener. Callers can also read the current
 * choice at any time through getSelectedFps.
 */
package com.brivaza.gifmaker.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.gifmaker.bean.FPSListBean;
import com.zixuan.gifmaker.R;

public class FpsAdapter extends RecyclerView.Adapter<FpsAdapter.FpsHolder> {

    private FPSListBean[] fpsBeans;
    private Context context;
    private LayoutInflater inflater;
    private FpsSelectListener listener;

    public FpsAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The beans returned here carry the selection state, so the flags set below live on these
        // objects.
        fpsBeans = FPSListBean.values();
        selectDefault();
    }

    /**
     * Returns the fps of the first bean flagged selected, or 0 when none is. That happens when the
     * list has fewer than five entries and nothing has been tapped yet.
     */
    public int getSelectedFps(){
        int fps = 0;
        for (FPSListBean fpsBean : fpsBeans) {
            if (fpsBean.isSelected) {
                fps = fpsBean.fps;
                break;
            }
        }
        return fps;
    }

    @Override
    public void onBindViewHolder(@NonNull FpsHolder holder, int position) {
        final FPSListBean fpsBean = fpsBeans[position];
        holder.countView.setText(fpsBean.fps + "");
        holder.labelView.setText(fpsBean.label);
        if (fpsBean.isSelected) {
            // The count view's selected state drives its highlighted look, so each bind must set
            // it either way.
            holder.countView.setSelected(true);
        } else {
            holder.countView.setSelected(false);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every flag before setting the tapped one keeps at most one entry
                // selected; notifyDataSetChanged then redraws the old and the new choice in one
                // pass.
                for (FPSListBean fpsBean : fpsBeans) {
                    fpsBean.isSelected = false;
                }
                fpsBean.isSelected = true;
                notifyDataSetChanged();
                if (listener != null) {
                    // The listener is optional; with none set, a tap still moves the selection.
                    listener.onFpsSelected(fpsBean.fps);
                }
            }
        });
    }

    @NonNull
    @Override
    public FpsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FpsHolder(inflater.inflate(R.layout.item_fps_list, parent, false));
    }

    // The fifth entry is selected by default
    public void selectDefault() {
        // Only index 4 gets the flag and every other entry is cleared, so calling this after a tap
        // resets the choice, and a list shorter than five ends with nothing selected.
        for (int i = 0; i < fpsBeans.length; i++) {
            FPSListBean bean = fpsBeans[i];
            if (i == 4) {
                bean.isSelected = true;
            } else {
                bean.isSelected = false;
            }
        }
        notifyDataSetChanged();
    }

    public void setListener(FpsSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // A null array counts as an empty list.
        return fpsBeans == null ? 0 : fpsBeans.length;
    }

    public interface FpsSelectListener {
        void onFpsSelected(int fps);
    }

    public class FpsHolder extends RecyclerView.ViewHolder {

        private TextView countView;
        private TextView labelView;

        public FpsHolder(@NonNull View itemView) {
            super(itemView);
            countView = itemView.findViewById(R.id.tv_item_fps_list_count);
            labelView = itemView.findViewById(R.id.tv_item_fps_list_label);
        }
    }
}
