/*
 * Runs each frame's bitmap through a GPUImage filter chosen by the bean's filter type, at the
 * bean's progress, and wraps the output in a new entry with the input's index, time and delay. The
 * GPUImage instance, its filter and the adjuster are built on the first frame with a non-null type
 * and reused for every later frame, so the filter type is read once while the progress is
 * reapplied on each frame.
 */
package app.export.filter;

import android.graphics.Bitmap;

import app.cache.CacheEntry;
import com.brivaza.gifmaker.base.BaseApplication;
import com.brivaza.gifmaker.bean.FilterBean;
import com.brivaza.gifmaker.utils.FilterHelper;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

public class GpuFilter implements FrameFilter {
    private FilterHelper filterHelper = new FilterHelper();
    private GPUImage gpuImage;
    private FilterBean filterBean;
    private FilterHelper.FilterAdjuster filterAdjuster;

    public GpuFilter(FilterBean filterBean) {
        this.filterBean = filterBean;
    }

    private Bitmap applyGpuFilter(FilterBean filterBean, Bitmap bitmap) {
        FilterHelper.FilterType filterType = filterBean.getFilterType();
        // With no filter type the original bitmap is returned and wrapped as it is.
        if (filterType == null) {
            return bitmap;
        }
        if (gpuImage == null) {
            gpuImage = new GPUImage(BaseApplication.appContext);
            gpuImage.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
            GPUImageFilter glFilter = filterHelper.createFilter(BaseApplication.appContext, filterType);
            gpuImage.setFilter(glFilter);
            filterAdjuster = new FilterHelper.FilterAdjuster(glFilter);
        }
        gpuImage.setImage(bitmap);
        if (filterAdjuster.canAdjust()) {
            filterAdjuster.adjust(filterBean.progress);
        }
        return gpuImage.getBitmapWithFilterApplied();
    }

    @Override
    public CacheEntry apply(CacheEntry frame) {
        Bitmap bitmap = applyGpuFilter(filterBean, frame.getBitmap());
        return new CacheEntry.BitmapCacheEntry(bitmap, frame.getIndex(), frame.getTime(), frame.getDelay());
    }
}
