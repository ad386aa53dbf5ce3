/*
 * Lists font templates and reports taps by position; each row is previewed by a FontTemplateView
 * that receives the whole bean. The adapter keeps the caller's list by reference, so changes to it
 * appear after a notify call. A null list shows no rows.
 */
package com.brivaza.gifmaker.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.gifmaker.bean.FontTemplateBean;
import com.brivaza.gifmaker.views.FontTemplateView;
import com.zixuan.gifmaker.R;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class FontTemplateAdapter extends RecyclerView.Adapter<FontTemplateAdapter.FontTemplateHolder> {
    private Context context;
    private List<FontTemplateBean> templates;
    private LayoutInflater inflater;


    public FontTemplateAdapter(Context context, List<FontTemplateBean> templates) {
        this.context = context;
        this.templates = templates;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setOnTemplateClickListener(OnTemplateClickListener listener) {
        this.listener = listener;
    }

    private OnTemplateClickListener listener;
    @Override
    public void onBindViewHolder(@NonNull @NotNull FontTemplateHolder holder, int position) {

        FontTemplateBean bean = templates.get(position);
        // Each bind hands the current row's bean to the recycled preview view.
        holder.templateView.setFontTemplateBean(bean);
        // The listener gets only the bind-time position, not the bean; with no listener set, a tap
        // does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onTemplateClick(position);
                }
            }
        });

    }

    @NonNull
    @NotNull
    @Override
    public FontTemplateHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        // Inflated without attaching, because RecyclerView adds the row itself.
        return new FontTemplateHolder(inflater.inflate(R.layout.item_font_template,parent,false));
    }

    @Override
    public int getItemCount() {
        return templates==null?0:templates.size();
    }

    public class FontTemplateHolder extends RecyclerView.ViewHolder {
        private FontTemplateView templateView;

        public FontTemplateHolder(@NonNull @NotNull View itemView) {
            super(itemView);
            templateView = itemView.findViewById(R.id.preview_item_font_template);
        }
    }
    public interface OnTemplateClickListener{
        /**
         * Called with the tapped row's position.
         */
        void onTemplateClick(int position);
    }
}
