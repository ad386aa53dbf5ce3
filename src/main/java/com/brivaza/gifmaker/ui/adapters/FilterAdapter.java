/*
 * Shows a selectable list of filter previews and tracks which one is chosen. The constructor
 * builds the same list as the all-filters adapter: an unfiltered original first, then one
 * FilterBean per FilterHelper.FilterType, plus one shared asset bitmap to render previews from.
 * Binding shows each bean's selection mark and preview, rendering missing previews on a
 * three-thread pool. selectFilter and a row click both mark exactly one bean as selected, by
 * identity, and refresh every row. A click then notifies the listener.
 */
package com.brivaza.gifmaker.ui.adapters;

import app.media.task.BitmapSaveTask;
import util.BitmapUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brivaza.gifmaker.base.BaseApplication;
import com.brivaza.gifmaker.bean.FilterBean;
import com.brivaza.gifmaker.utils.FilterHelper;
import com.zixuan.gifmaker.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {

    private Context context;
    private LayoutInflater inflater;
    private final FilterHelper.FilterType[] filterTypes;
    private final FilterHelper filterHelper;

    public void setOnFilterClickListener(OnFilterClickListener listener) {
        this.listener = listener;
    }

    private ExecutorService executor;
    private Bitmap sourceBitmap;
    /**
     * There is no bounds check, so position must lie within filters.
     */
    public FilterBean getFilter(int position) {
        return filters.get(position);
    }

    /**
     * The original entry sits at index 0. filters is assigned only in the constructor, so the null
     * branch does not occur after construction.
     */
    public FilterBean getOriginalFilter(){
        if(filters==null){
            return null;
        }
        return  filters.get(0);
    }
    private List<FilterBean> filters;

    private OnFilterClickListener listener;

    public FilterAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        filterTypes = FilterHelper.FilterType.values();
        filterHelper = new FilterHelper();
        executor = Executors.newFixedThreadPool(3);
        sourceBitmap = BitmapUtils.loadAssetBitmap(this.context,"icon_filter.png");
        filters = new ArrayList<>();
        filters.add(new FilterBean("原始", new GPUImageFilter(),true,"file:///android_asset/icon_filter.png"));
        for (FilterHelper.FilterType filterType : filterTypes) {
            GPUImageFilter filter = filterHelper.createFilter(this.context, filterType);

            filters.add(new FilterBean(filterType.getName(), filter,filterType));
        }
    }

    /**
     * Compares by reference, so selectedBean must be an instance from this adapter; any other
     * object, or null, clears every selection. notifyDataSetChanged then rebinds all rows so the
     * marks update.
     */
    public void selectFilter(FilterBean selectedBean) {
        for (FilterBean filterBean : filters) {
            if(filterBean==selectedBean){
                filterBean.isSelected = true;
            }else{
                filterBean.isSelected = false;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder holder, int position) {

        FilterBean bean = filters.get(position);
        holder.titleView.setText(bean.title);
        String dstBitmapPath = bean.path;
        File file = new File(dstBitmapPath);
        // The mark follows isSelected on every bind, so a recycled holder never keeps a stale
        // mark.
        if(bean.isSelected){
            holder.selectedView.setVisibility(View.VISIBLE);
        }else{
            holder.selectedView.setVisibility(View.GONE);
        }
        // The original loads from its asset URI. Other entries use the preview file at bean.path
        // if it exists, or render it otherwise.
        if(bean.isOriginal){
            Glide.with(context)
                    .load(bean.path)
                    .into(holder.imageView);
        }else{
            if(file.exists()){
                bean.path = dstBitmapPath;
                Glide.with(context)
                        .load(dstBitmapPath)
                        .into(holder.imageView);
            }else{
                Log.d("FilterAdapter", "执行了吗");
                //执行创建bitmap
                BitmapSaveTask saveTask = new BitmapSaveTask(bean,dstBitmapPath,file);
                // Runs on the shared three-thread pool with the single source bitmap. The listener
                // below records the saved path on the bean, so later binds find the file.
                saveTask.executeOnExecutor(executor,sourceBitmap);
                saveTask.setListener(new BitmapSaveTask.SaveListener() {
                    @Override
                    public void onSaveComplete(String savePath) {
                        bean.path = savePath;
                        // A holder rebound to another row since keeps that row's preview.
                        if (holder.getAdapterPosition() != position) return;
                        Glide.with(BaseApplication.appContext).load(savePath).
                                into(holder.imageView);
                    }
                });

        }}
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same selection rule as selectFilter, applied before the listener runs so that it
                // sees the updated isSelected flags.
                for(FilterBean filterBean :filters ){
                    if(filterBean==bean){
                        filterBean.isSelected= true;
                    }else{
                        filterBean.isSelected = false;
                    }
                }
                notifyDataSetChanged();
                if(listener!=null){
                    listener.onFilterClick(bean);
                }
            }
        });


    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FilterHolder(inflater.inflate(R.layout.item_filter,parent,false));
    }

    @Override
    public int getItemCount() {
        // Fixed at 12 rows rather than filters.size(), so positions 0 to 11 are bound and the list
        // must hold at least 12 entries.
        return 12;
    }
    public class FilterHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView titleView;
        private ImageView selectedView;

        public FilterHolder(@NonNull View itemView) {
            super(itemView);
            imageView  = itemView.findViewById(R.id.img_item_filter);
            titleView = itemView.findViewById(R.id.tv_item_filter);
            // Selection mark, shown only for the selected bean.
            selectedView = itemView.findViewById(R.id.img_item_filter_selected);

        }
    }
    public interface OnFilterClickListener{
        /**
         * Receives the clicked bean, already marked as selected.
         */
        void onFilterClick(FilterBean filter);
    }
}
