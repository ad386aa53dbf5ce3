/*
 * Draws a ring progress indicator: a thin gray track circle, a thick gradient arc sweeping
 * clockwise from the top by the current percentage, and the percentage text in the middle. Paints
 * are built lazily on the first onDraw, since the gradient spans the measured view bounds.
 * setProgress stores the value and redraws.
 */
package com.brivaza.gifmaker.views;

import util.DisplayUtils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

public class ProgressView extends View {

    private int viewWidth,viewHeight;

    private int strokeWidth;

    private int progress;

    private Paint arcPaint,trackPaint,textPaint;

    private boolean initialized;

    public ProgressView(Context context) {
        super(context);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init() {
        strokeWidth = DisplayUtils.dpToPx(8);
        initialized = true;
        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        // Inset by half the stroke width so the thick arc stays inside the view.
        int left = strokeWidth/2;
        int top = strokeWidth/2;
        int right = viewWidth - strokeWidth/2;
        int bottom = viewHeight - strokeWidth/2;

        int[] colors = new int[]{0xFFFFE00E,0xFFFFCC00,0xFFFEAC1A,0xFFFF8645};
        float[] positions = new float[]{0.0f,90.0f,180.0f,270.0f};

        SweepGradient sweepGradient = new SweepGradient(viewWidth/2,viewHeight/2,colors,positions);
        // Diagonal gradient from the arc bounds' top left to bottom right; MIRROR reflects the
        // colors beyond those ends.
        LinearGradient linearGradient = new LinearGradient(left,top,right,bottom,colors,null, Shader.TileMode.MIRROR);
        arcPaint.setShader(linearGradient);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setColor(0xFFE7E9EB);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(DisplayUtils.dpToPx(1));

        textPaint = new Paint();
        textPaint.setColor(0xFFFF9632);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DisplayUtils.spToPx(16));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(!initialized) {
            init();
        }
        int centerX = viewWidth/2;
        int centerY = viewHeight/2;
        // The track radius is 13dp less than half the shorter side. For a square view this places
        // the track just inside the arc's 8dp stroke.
        int radius = Math.min(viewWidth,viewHeight)/2 - DisplayUtils.dpToPx(13);
        canvas.drawCircle(centerX,centerY,radius,trackPaint);
        RectF rect = new RectF(strokeWidth/2,strokeWidth/2,viewWidth - strokeWidth/2,viewHeight - strokeWidth/2);
        // Starts at -90 degrees, the 12 o'clock position, and sweeps clockwise 3.6 degrees per
        // percent: 50 gives 180 degrees and 100 a full circle.
        canvas.drawArc(rect,-90,(int)(3.6f * progress),false,arcPaint);
        String text = progress + "%";
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float descentY = fontMetrics.descent;
        // Half the text height minus descent: with ascent -20 and descent 6 this is 13 - 6 = 7, so
        // the baseline sits 7px below center and the digits center vertically.
        float baseline = (descentY - fontMetrics.ascent)/2 - descentY;
        float drawX = (viewWidth - textPaint.measureText(text,0,text.length()))/2;
        float drawY = baseline + viewHeight/2;
        canvas.drawText(text,drawX,drawY,textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    public void setProgress(int progress) {
        Log.d("ProgressView","progress:" + progress);
        // Only values above 100 are clamped; the arc sweep and label use the stored value
        // directly.
        this.progress = progress > 100 ? 100 : progress;
        invalidate();
    }

}
