package com.brivaza.gifmaker.bean;

import android.graphics.Bitmap;

import com.brivaza.gifmaker.base.BaseApplication;
import com.brivaza.gifmaker.utils.FilterHelper;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * One entry of the filter lists. path is the preview image: the original entry's own picture, or
 * for a filter type the file its preview is rendered into once.
 */
public class FilterBean {
    public String title;
    public GPUImageFilter mGPUImageFilter;
    public boolean isOriginal;
    public boolean isSelected;
    public String path;
    /** Intensity 0..100 chosen on the filter panel. */
    public int progress;
    private FilterHelper.FilterType filterType;
    private FilterHelper.FilterAdjuster adjuster;

    public FilterBean(String title, GPUImageFilter filter, boolean isOriginal, String path) {
        this.title = title;
        this.mGPUImageFilter = filter;
        this.isOriginal = isOriginal;
        this.path = path;
    }

    public FilterBean(String title, GPUImageFilter filter, FilterHelper.FilterType filterType) {
        this(title, filter, false,
                new File(BaseApplication.appContext.getFilesDir(), "filter/" + filterType.name() + ".png").getAbsolutePath());
        this.filterType = filterType;
    }

    public FilterHelper.FilterType getFilterType() {
        return filterType;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public boolean canAdjust() {
        return getAdjuster().canAdjust();
    }

    public void adjust(int progress) {
        getAdjuster().adjust(progress);
    }

    private FilterHelper.FilterAdjuster getAdjuster() {
        if (adjuster == null) {
            adjuster = new FilterHelper.FilterAdjuster(mGPUImageFilter);
        }
        return adjuster;
    }

    /** The bitmap with this entry's filter applied. */
    public Bitmap filterBitmap(Bitmap bitmap) {
        GPUImage gpuImage = new GPUImage(BaseApplication.appContext);
        gpuImage.setFilter(mGPUImageFilter);
        return gpuImage.getBitmapWithFilterApplied(bitmap);
    }
}
