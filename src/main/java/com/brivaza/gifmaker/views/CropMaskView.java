/*
 * Shades everything outside a crop rectangle by filling four rectangles around it with a colour
 * from resources. setRect supplies the rectangle and redraws; until it is called, onDraw draws
 * nothing.
 */
package com.brivaza.gifmaker.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.zixuan.gifmaker.R;

public class CropMaskView extends View {
    private Context context;
    private RectF cropRect;
    private Paint maskPaint;

    public CropMaskView(Context context) {
        super(context);
        init(context);
    }

    public CropMaskView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropMaskView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Sets up one anti-aliased fill-and-stroke paint whose colour is read from resources once,
     * here.
     */
    public void init(Context context){
        this.context = context;
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setDither(true);
        maskPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        maskPaint.setColor(context.getResources().getColor(R.color.color_player_back));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(cropRect == null){
            return;
        }
        // The left strip spans the full height and the top and bottom strips the full width, so
        // the strips overlap near the corners and those pixels are painted more than once.
        RectF shadeLeft = new RectF(0,0,cropRect.left,this.getHeight());
        RectF shadeTop = new RectF(0,0,this.getWidth(),cropRect.top);
        RectF shadeRight = new RectF(cropRect.right,cropRect.top,this.getWidth(),this.getHeight());
        RectF shadeBottom = new RectF(0, cropRect.bottom,this.getWidth(),this.getHeight());
        canvas.drawRect(shadeLeft,maskPaint);
        canvas.drawRect(shadeTop,maskPaint);
        canvas.drawRect(shadeRight,maskPaint);
        canvas.drawRect(shadeBottom,maskPaint);
    }

    /**
     * Keeps the caller's object itself, so later changes to it show at the next redraw.
     */
    public void setRect(RectF cropRect){
        this.cropRect = cropRect;
        invalidate();
    }
}
