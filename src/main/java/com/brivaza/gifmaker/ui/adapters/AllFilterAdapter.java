/*
 * Lists every filter as a preview thumbnail with a title. The constructor builds the filter list
 * once: an unfiltered original entry first, then one FilterBean per FilterHelper.FilterType in
 * enum order. It also loads one shared asset bitmap as the preview source. Binding shows a cached
 * preview file when it exists; otherwise it renders one on a three-thread pool through
 * BitmapSaveTask and updates the bean's path when done. Clicks hand the row position and its bean
 * to the registered listener.
 */
package com.brivaza.gifmaker.ui.adapters;

import app.media.task.BitmapSaveTask;
import util.BitmapUtils;
import util.DisplayUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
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

public class AllFilterAdapter extends RecyclerView.Adapter<AllFilterAdapter.AllFilterHolder> {

    private Context context;
    private LayoutInflater inflater;
    private final FilterHelper.FilterType[] filterTypes;
    private final FilterHelper filterHelper;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Three-thread pool shared by all preview renders, so at most three run at once and the rest
     * queue.
     */
    private ExecutorService executor;
    /**
     * Asset image that every filter preview is rendered from; it is loaded once in the
     * constructor.
     */
    private Bitmap sourceBitmap;
    /**
     * Index 0 is the original entry; index i+1 holds FilterType.values()[i].
     */
    private List<FilterBean> filters;

    private OnItemClickListener listener;

    public AllFilterAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        filterTypes = FilterHelper.FilterType.values();
        filterHelper = new FilterHelper();
        executor = Executors.newFixedThreadPool(3);
        sourceBitmap = BitmapUtils.loadAssetBitmap(this.context,"icon_filter.png");
        filters = new ArrayList<>();
        // The original entry uses a pass-through GPUImageFilter and points straight at the asset
        // URI, so it needs no rendering.
        filters.add(new FilterBean("原始", new GPUImageFilter(),true,"file:///android_asset/icon_filter.png"));
        for (FilterHelper.FilterType filterType : filterTypes) {

            GPUImageFilter filter = filterHelper.createFilter(this.context, filterType);

            filters.add(new FilterBean(filterType.getName(), filter,filterType));

        }

    }
    @Override
    public void onBindViewHolder(@NonNull AllFilterHolder holder, int position) {

        FilterBean bean = filters.get(position);
        holder.titleView.setText(bean.title);

        String dstBitmapPath = bean.path;
        File file = new File(dstBitmapPath);
        // The original entry loads directly. Other entries use the file at bean.path if it is
        // already on disk, or render it otherwise. All three paths round the thumbnail corners by
        // 3 dp.
        if(bean.isOriginal){
            Glide.with(context)
                    .load(bean.path)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtils.dpToPx(3))))
                    .into(holder.imageView);
        }else{
        if(file.exists()){
                bean.path = dstBitmapPath;
                Glide.with(context)
                        .load(dstBitmapPath)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtils.dpToPx(3))))
                        .into(holder.imageView);
        }else{
            //执行创建bitmap
            BitmapSaveTask saveTask = new BitmapSaveTask(bean,dstBitmapPath,file);
            // Renders the filter onto sourceBitmap on the pool. The listener then stores the saved
            // path and loads it into this holder, unless the holder now shows another row.
            saveTask.executeOnExecutor(executor,sourceBitmap);
            saveTask.setListener(new BitmapSaveTask.SaveListener() {
                @Override
                public void onSaveComplete(String savePath) {
                    bean.path = savePath;
                    if (holder.getAdapterPosition() != position) return;
                    Glide.with(BaseApplication.appContext)
                            .load(savePath)
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtils.dpToPx(3))))
                            .into(holder.imageView);
                }
            });

        }}
        // Reports the position captured at bind time together with its bean; with no listener set,
        // a click does nothing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(listener!=null){
                    listener.onItemClick(position,bean);
                }
            }
        });


    }

    @NonNull
    @Override
    public AllFilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates item_all_filter with the parent for layout params but without attaching,
        // because RecyclerView attaches the row itself.
        return new AllFilterHolder(inflater.inflate(R.layout.item_all_filter,parent,false));
    }

    @Override
    public int getItemCount() {
        // The original entry plus one entry per filter type.
        return filters.size();
    }
    public class AllFilterHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView titleView;

        public AllFilterHolder(@NonNull View itemView) {
            super(itemView);
            imageView  = itemView.findViewById(R.id.img_item_all_filter);
            titleView = itemView.findViewById(R.id.tv_item_all_filter);
        }
    }
    /**
     * Receives the clicked row's adapter position and its FilterBean.
     */
    public interface OnItemClickListener{
        void onItemClick(int position, FilterBean filter);
    }
}
