/*
 * Previews a font template by drawing a fixed sample string centered in the view, as a stroked
 * outline with the fill drawn over it. setFontTemplateBean stores the template and invalidates.
 * onDraw re-reads every style value from the template on each frame. It centers the text using the
 * size recorded in onMeasure, which stays 0 until the view is measured.
 */
package com.brivaza.gifmaker.views;

import util.DisplayUtils;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.brivaza.gifmaker.bean.FontTemplateBean;

public class FontTemplateView extends View {

    private Paint fillPaint;

    private Paint strokePaint;

    private FontTemplateBean templateBean;

    /**
     * Text drawn in every preview; its measured bounds decide the horizontal position.
     */
    private String sampleText = "示例动图";

    private int textSizeDp = 24;

    private int viewWidth,viewHeight;

    public FontTemplateView(Context context) {
        super(context);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setTextSize(DisplayUtils.spToPx(textSizeDp));

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setTextSize(DisplayUtils.spToPx(textSizeDp));
    }

    public FontTemplateView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setTextSize(DisplayUtils.spToPx(textSizeDp));

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setTextSize(DisplayUtils.spToPx(textSizeDp));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(templateBean == null)
            return;

        // Color.parseColor throws IllegalArgumentException on strings it cannot parse. Alpha is
        // set after the color because setColor also replaces the paint's alpha.
        fillPaint.setColor(Color.parseColor(templateBean.getFontColor()));
        fillPaint.setFakeBoldText(templateBean.isBold());
        // Inverted: a template value of 0 is fully opaque and 255 fully transparent.
        fillPaint.setAlpha(255 - templateBean.getAlpha());

        int blurRadius = templateBean.getVagueRadius();
        // SOLID keeps the glyph body opaque and blurs only outside it; a radius of 0 or less
        // clears any filter left from an earlier frame.
        if(blurRadius > 0) {
            BlurMaskFilter maskFilter = new BlurMaskFilter(blurRadius,BlurMaskFilter.Blur.SOLID);
            fillPaint.setMaskFilter(maskFilter);
        } else {
            fillPaint.setMaskFilter(null);
        }

        strokePaint.setColor(Color.parseColor(templateBean.getBorderColor()));
        strokePaint.setStrokeWidth(templateBean.getBorderWidth());

        Rect rect = new Rect();
        fillPaint.getTextBounds(sampleText,0,sampleText.length(),rect);
        Paint.FontMetrics fontMetrics = fillPaint.getFontMetrics();
        float descentY = fontMetrics.descent;
        // With ascent -28 and descent 8, half the text height is 18 and |8 - 18| gives 10, so the
        // baseline lands 10px below the view's middle and the glyphs center on it.
        float baseline = Math.abs(descentY - (descentY - fontMetrics.ascent)/2.0f);

        float drawY = baseline + (viewHeight/2);
        float drawX = (viewWidth - rect.width())/2;

        // Outline first, so the fill covers its inner half.
        canvas.drawText(sampleText,drawX,drawY,strokePaint);
        canvas.drawText(sampleText,drawX,drawY,fillPaint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    public void setFontTemplateBean(FontTemplateBean bean) {
        this.templateBean = bean;
        invalidate();
    }
}
