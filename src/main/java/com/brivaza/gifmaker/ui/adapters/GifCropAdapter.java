/*
 * Lists crop aspect ratios, each drawn as a CropRatioView with its description, and reports the
 * ratio the user taps. The list is held by reference, so the caller's CropRatioBean objects carry
 * the selection and the adapter only flips their selected flags. A tap marks the tapped bean alone
 * as selected, redraws every row so the old and new choices update together, then calls the
 * listener with the tapped ratio.
 */
package com.brivaza.gifmaker.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.gifmaker.bean.CropRatioBean;
import com.brivaza.gifmaker.views.CropRatioView;
import com.zixuan.gifmaker.R;

import java.util.List;

public class GifCropAdapter extends RecyclerView.Adapter<GifCropAdapter.CropListHolder> {

    private List<CropRatioBean> ratios;
    private Context context;
    private LayoutInflater inflater;
    private CropRatioListener listener;

    public GifCropAdapter(Context context, List<CropRatioBean> ratios) {
        this.context = context;
        this.ratios = ratios;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onBindViewHolder(@NonNull CropListHolder holder, int position) {
        final CropRatioBean ratioBean = ratios.get(position);
        // The ratio is read once at bind time and captured by the click handler below.
        final float ratio = ratioBean.getRatio();
        // The description and the ratio view both take the bean's selected state, so they
        // highlight together.
        holder.descView.setSelected(ratioBean.isSelected());
        holder.descView.setText(ratioBean.getDescript());
        holder.ratioView.setSelected(ratioBean.isSelected());
        holder.ratioView.setRatio(ratio);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Beans are compared by reference, so only the exact tapped object is selected
                // even if two entries hold equal values.
                for (CropRatioBean bean : ratios) {
                    if (bean == ratioBean) {
                        bean.setSelected(true);
                    } else {
                        bean.setSelected(false);
                    }
                }
                notifyDataSetChanged();
                if (listener != null) {
                    // Passes the ratio captured at bind time; with no listener the tap only
                    // changes the highlight.
                    listener.onRatioSelected(ratio);
                }
            }
        });
    }

    @NonNull
    @Override
    public CropListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CropListHolder(inflater.inflate(R.layout.item_gif_clip, parent, false));
    }

    public void setListener(CropRatioListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // ratios must be non-null here, since this count has no null guard.
        return ratios.size();
    }

    public interface CropRatioListener{
        void onRatioSelected(float ratio);
    }

    public class CropListHolder extends RecyclerView.ViewHolder {

        private CropRatioView ratioView;
        private TextView descView;
        private RelativeLayout itemLayout;

        public CropListHolder(@NonNull View itemView) {
            super(itemView);
            ratioView = itemView.findViewById(R.id.ratio_item_gif_clip);
            descView = itemView.findViewById(R.id.tv_item_gif_clip);
            itemLayout = itemView.findViewById(R.id.rl_item_gif_clip);
        }
    }
}
