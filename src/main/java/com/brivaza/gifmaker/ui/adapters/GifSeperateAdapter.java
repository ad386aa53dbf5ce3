/*
 * Shows every frame of a GIF as a selectable thumbnail. The constructor creates one
 * GifSeperateBean per frame index. The first time a frame is bound, it is decoded from the shared
 * GifDrawable on an RxJava io thread, scaled down if large, cached on its bean and shown with
 * Glide on the main thread. Selection is kept twice, as each bean's isSelected flag and as the
 * selectedBeans list, and taps, selectAll and invertSelection update both. The listener hears
 * selection counts and taps on a row's scale button.
 */
package com.brivaza.gifmaker.ui.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.bumptech.glide.Glide;
import com.brivaza.gifmaker.base.BaseApplication;
import com.brivaza.gifmaker.bean.GifSeperateBean;
import com.zixuan.gifmaker.R;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class GifSeperateAdapter extends RecyclerView.Adapter<GifSeperateAdapter.GifSeperateHolder> {

    private List<GifSeperateBean> beans;
    /**
     * Selected beans in the order they were picked; getSelectedCount and getSelectedBeans use this
     * list, while getSelectedIndexes reads the flags.
     */
    private List<GifSeperateBean> selectedBeans = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private int frameCount;
    private SeperateListener listener;
    private GifDrawable gifReader;

    /**
     * Frames whose longer side is at least this many pixels are scaled down so that side equals
     * it.
     */
    private int maxSize = 500;

    public GifSeperateAdapter(Context context, int size, GifDrawable gifReader) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.gifReader = gifReader;
        //初始化数据
        beans = new ArrayList<>();
        // Bean i stands for frame i; the decode below looks frames up by row position, so list
        // order must match frame order.
        for (int i = 0; i < size; i++) {
            beans.add(new GifSeperateBean(i));
        }
        this.frameCount = size;
    }

    public void addBean(GifSeperateBean bean) {
        // Only the new last position is notified, so existing rows are not rebound.
        beans.add(bean);
        notifyItemInserted(beans.size() - 1);
    }

    /**
     * Collects positions of flagged beans in list order, so the result is ascending whatever order
     * the frames were tapped in.
     */
    public ArrayList<Integer> getSelectedIndexes() {
        ArrayList<Integer> indexes = new ArrayList<>();
        for (int i = 0; i < beans.size(); i++) {
            if (beans.get(i).isSelected) {
                indexes.add(i);
            }
        }
        return indexes;
    }

    public List<GifSeperateBean> getSelectedBeans() {
        // Returns the live list, not a copy; later taps change what the caller holds.
        return selectedBeans;
    }

    @Override
    public int getItemCount() {
        return beans.size();
    }

    public int getSelectedCount() {
        return selectedBeans.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final GifSeperateHolder holder, final int position) {
        final GifSeperateBean bean = beans.get(position);

        // A bean without a bitmap has not been decoded yet; one with a bitmap is shown straight
        // from the cache in the else branch.
        if (bean.bitmap == null) {
            Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                    emitter.onNext(position);
                }
            })
                    .map(new Function<Integer, Bitmap>() {
                        @Override
                        public Bitmap apply(Integer index) throws Exception {
                            // The frame is fetched by the bound position on the io thread, so the
                            // main thread never waits on decoding.
                            return gifReader.seekToFrameAndGet(position);
                        }
                    })
                    .map(new Function<Bitmap, Bitmap>() {
                @Override
                public Bitmap apply(Bitmap bitmap) throws Exception {
                    // Downscale frames whose longer side reaches maxSize
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // Example: an 800x600 frame gives max 800 and ratio 500/800 = 0.625, so the
                    // copy is 500x375; a 400x300 frame is returned unchanged. The full-size bitmap
                    // is recycled once the scaled copy exists.
                    int max = Math.max(width, height);
                    if (max < maxSize) return bitmap;
                    float ratio = maxSize * 1.0f / max;
                    Matrix matrix = new Matrix();
                    matrix.setScale(ratio, ratio);
                    Bitmap scaleBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                    bitmap.recycle();
                    return scaleBmp;
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap bitmap) throws Exception {
                            // The bitmap is cached before the position check, so a frame decoded
                            // for a row that scrolled away is still reused when the row comes
                            // back.
                            bean.bitmap = bitmap;
                            // A holder rebound to another frame since keeps that frame's picture.
                            if (holder.getAdapterPosition() != position) return;
                            // Glide is given the application context, so loads are not tied to any
                            // one activity's lifecycle.
                            Glide.with(BaseApplication.appContext)
                                    .load(bean.bitmap)
                                    .into(holder.thumbView);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // A frame that fails to decode stays blank.
                            throwable.printStackTrace();
                        }
                    });
        } else {
            Glide.with(BaseApplication.appContext)
                    .load(bean.bitmap)
                    .into(holder.thumbView);
        }

        // The choose view's selected state is restored from the bean on every bind, because
        // holders are reused across frames.
        if (bean.isSelected) {
            holder.chooseView.setSelected(true);
        } else {
            holder.chooseView.setSelected(false);
        }
        holder.thumbView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toggle reads the choose view, whose state was set from bean.isSelected at
                // bind time, then copies the result back to the bean so the flag and selectedBeans
                // agree.
                if (holder.chooseView.isSelected()) {
                    selectedBeans.remove(bean);
                    holder.chooseView.setSelected(false);
                } else {
                    selectedBeans.add(bean);
                    holder.chooseView.setSelected(true);
                }
                bean.isSelected = holder.chooseView.isSelected();
                if (listener != null) {
                    listener.onSelectionChanged(getSelectedCount());
                }
            }
        });
        holder.scaleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // bitmap is still null when the frame has not finished decoding.
                    listener.onScaleClick(holder.thumbView, bean.bitmap);
                }
            }
        });
    }

    @NonNull
    @Override
    public GifSeperateHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new GifSeperateHolder(inflater.inflate(R.layout.item_gif_seperate, parent, false));
    }

    /**
     * Flips every flag, then rebuilds selectedBeans from the flags in list order, so the earlier
     * pick order is not kept.
     */
    public void invertSelection() {
        for (GifSeperateBean bean : beans) {
            bean.isSelected = !bean.isSelected;
        }
        notifyDataSetChanged();
        selectedBeans.clear();
        for (GifSeperateBean item : beans) {
            if (item.isSelected) {
                selectedBeans.add(item);
            }
        }
    }

    /**
     * Sets every flag to the same value and makes selectedBeans match, either holding all beans in
     * list order or empty, then reports the count and redraws.
     */
    public void selectAll(boolean selected) {
        if (selected) {
            for (GifSeperateBean bean : beans) {
                bean.isSelected = true;
            }
            selectedBeans.clear();
            selectedBeans.addAll(beans);
        } else {
            for (GifSeperateBean bean : beans) {
                bean.isSelected = false;
            }
            selectedBeans.clear();
        }
        if (listener != null) {
            listener.onSelectionChanged(getSelectedCount());
        }
        notifyDataSetChanged();
    }

    public void setListener(SeperateListener listener) {
        this.listener = listener;
    }

    public class GifSeperateHolder extends RecyclerView.ViewHolder {

        private ImageView thumbView;
        private ImageView chooseView;
        private ImageView scaleView;

        public GifSeperateHolder(@NonNull View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(R.id.img_item_gif_seperate);
            chooseView = itemView.findViewById(R.id.img_item_gif_seperate_choose);
            scaleView = itemView.findViewById(R.id.img_item_gif_seperate_scale);
        }
    }

    public interface SeperateListener {
        void onSelectionChanged(int count);

        void onScaleClick(ImageView imageView, Bitmap bitmap);
    }
}
