package com.brivaza.gifmaker.utils;

import com.daasuu.epf.filter.GlFilter;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Carries the chosen GPUImage filter to the video view (which takes a GlFilter) and to the
 * GPUImageView of the GIF and photo players.
 */
public class GPUFilterWrapper extends GlFilter {
    private GPUImageFilter filter;

    public GPUFilterWrapper(GPUImageFilter filter) {
        this.filter = filter;
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
    }
}
