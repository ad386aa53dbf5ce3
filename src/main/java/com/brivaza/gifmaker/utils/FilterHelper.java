/*
 * Builds GPUImage filters for a fixed set of effect types and tunes their strength afterwards.
 * createFilter turns a FilterType into a new filter with a preset value. FilterAdjuster then wraps
 * such a filter and maps a 0..100 percentage linearly onto its one setting, choosing the setter by
 * the filter's runtime class. The presets lie on the adjuster's scales: contrast 1.5 is 50%,
 * brightness 0.2 is 70%, saturation 1.5 is 75% and hue 90 is 25%.
 */
package com.brivaza.gifmaker.utils;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageOverlayBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * The filters the filter panels offer, built on GPUImage's filter classes. The three blend types
 * are two-input filters that take a second image picked by the user.
 */
public class FilterHelper {

    /**
     * Each constant carries the label shown for it. createFilter switches over these constants, so
     * a new constant without its own case falls into the default branch and gets an overlay blend
     * filter.
     */
    public enum FilterType {
        SEPIA("怀旧"), GRAYSCALE("黑白"), CONTRAST("对比度"), BRIGHTNESS("亮度"), SATURATION("饱和度"),
        EXPOSURE("曝光"), SHARPEN("锐化"), HUE("色相"), VIGNETTE("暗角"), SKETCH("素描"), TOON("卡通"),
        EMBOSS("浮雕"), POSTERIZE("色调分离"), PIXELATION("像素化"), INVERT("反色"),
        BLEND_MULTIPLY("正片叠底"), BLEND_SCREEN("滤色"), BLEND_OVERLAY("叠加");

        private final String name;

        FilterType(String name) {
            this.name = name;
        }

        /**
         * Returns the display label, not the constant identifier. The built-in name() and
         * valueOf() still work with identifiers such as SEPIA, so those are the ones to use when
         * storing or restoring a choice.
         */
        public String getName() {
            return name;
        }
    }

    /**
     * Makes a new filter on every call, so no two callers share one filter's settings. A null type
     * throws NullPointerException at the switch.
     */
    public GPUImageFilter createFilter(Context context, FilterType type) {
        switch (type) {
            case SEPIA:
                return new GPUImageSepiaToneFilter();
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case CONTRAST:
                // Presets match points on FilterAdjuster's scales: exposure 0.5 is 62.5% of -2..2,
                // and sharpen 1.0 is 75%.
                return new GPUImageContrastFilter(1.5f);
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter(0.2f);
            case SATURATION:
                return new GPUImageSaturationFilter(1.5f);
            case EXPOSURE:
                return new GPUImageExposureFilter(0.5f);
            case SHARPEN:
                return new GPUImageSharpenFilter(1.0f);
            case HUE:
                return new GPUImageHueFilter(90f);
            case VIGNETTE:
                return new GPUImageVignetteFilter();
            case SKETCH:
                return new GPUImageSketchFilter();
            case TOON:
                return new GPUImageToonFilter();
            case EMBOSS:
                return new GPUImageEmbossFilter();
            case POSTERIZE:
                return new GPUImagePosterizeFilter();
            case PIXELATION:
                return new GPUImagePixelationFilter();
            case INVERT:
                return new GPUImageColorInvertFilter();
            case BLEND_MULTIPLY:
                return new GPUImageMultiplyBlendFilter();
            case BLEND_SCREEN:
                return new GPUImageScreenBlendFilter();
            // Reached by BLEND_OVERLAY and by any constant that lacks its own case.
            default:
                return new GPUImageOverlayBlendFilter();
        }
    }

    /**
     * Maps an intensity of 0..100 onto the one setting of a filter that has one.
     */
    public static class FilterAdjuster {
        /**
         * adjust() changes this filter in place. The adjuster keeps no value of its own.
         */
        private final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }

        /**
         * True for exactly the classes that adjust() has a branch for. These are instanceof tests,
         * so subclasses count too. For any other filter, adjust() leaves the filter as it is.
         */
        public boolean canAdjust() {
            return filter instanceof GPUImageColorMatrixFilter || filter instanceof GPUImageContrastFilter
                    || filter instanceof GPUImageBrightnessFilter || filter instanceof GPUImageSaturationFilter
                    || filter instanceof GPUImageExposureFilter || filter instanceof GPUImageSharpenFilter
                    || filter instanceof GPUImageHueFilter || filter instanceof GPUImageVignetteFilter
                    || filter instanceof GPUImageToonFilter || filter instanceof GPUImageEmbossFilter
                    || filter instanceof GPUImagePosterizeFilter || filter instanceof GPUImagePixelationFilter;
        }

        /**
         * Converts the percentage with range() into the filter's own unit and calls its setter.
         * Branches are tried in order, and only the first class that matches is set. Example: 40
         * on saturation gives 0 + 2 × 40/100 = 0.8.
         */
        public void adjust(int percentage) {
            // Vignette and posterize run downward. Vignette start goes from 0.75 at 0 to 0.2 at
            // 100. Colour levels go from 20 to 2 and are truncated by the int cast, so 50 gives
            // 11.0 → 11 and 99 gives 2.18 → 2.
            if (filter instanceof GPUImageColorMatrixFilter) {
                ((GPUImageColorMatrixFilter) filter).setIntensity(range(percentage, 0f, 1f));
            } else if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(range(percentage, 0.5f, 2.5f));
            } else if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(range(percentage, -0.5f, 0.5f));
            } else if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(range(percentage, 0f, 2f));
            } else if (filter instanceof GPUImageExposureFilter) {
                ((GPUImageExposureFilter) filter).setExposure(range(percentage, -2f, 2f));
            } else if (filter instanceof GPUImageSharpenFilter) {
                ((GPUImageSharpenFilter) filter).setSharpness(range(percentage, -2f, 2f));
            } else if (filter instanceof GPUImageHueFilter) {
                ((GPUImageHueFilter) filter).setHue(range(percentage, 0f, 360f));
            } else if (filter instanceof GPUImageVignetteFilter) {
                ((GPUImageVignetteFilter) filter).setVignetteStart(range(percentage, 0.75f, 0.2f));
            } else if (filter instanceof GPUImageToonFilter) {
                ((GPUImageToonFilter) filter).setThreshold(range(percentage, 0.1f, 0.6f));
            } else if (filter instanceof GPUImageEmbossFilter) {
                ((GPUImageEmbossFilter) filter).setIntensity(range(percentage, 0f, 4f));
            } else if (filter instanceof GPUImagePosterizeFilter) {
                ((GPUImagePosterizeFilter) filter).setColorLevels((int) range(percentage, 20f, 2f));
            } else if (filter instanceof GPUImagePixelationFilter) {
                ((GPUImagePixelationFilter) filter).setPixel(range(percentage, 1f, 30f));
            }
        }

        /**
         * Linear from start at 0 to end at 100, with no clamping: 150 on the contrast scale gives
         * 0.5 + 2.0 × 1.5 = 3.5. The end may be smaller than the start.
         */
        private static float range(int percentage, float start, float end) {
            // Stays in float arithmetic, so hue at 25 gives 0 + 360 × 25 / 100 = 90 exactly.
            return start + (end - start) * percentage / 100f;
        }
    }
}
