/*
 * Small preview of one crop ratio option: for a ratio it draws a centred rounded outline of that
 * shape, and for -1 a free-ratio icon, each in a selected or normal style. setRatio and
 * setSelected store their value and redraw.
 */
package com.brivaza.gifmaker.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.zixuan.gifmaker.R;

public class CropRatioView extends View {
    private boolean selected;
    private float ratio = 1f;
    /**
     * Inset in pixels kept free on every side of the canvas.
     */
    private int margin = 5;
    private Paint paint;
    private Context context;
    public CropRatioView(Context context) {
        super(context);
        init(context);
    }

    public CropRatioView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropRatioView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.context = context;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = canvas.getWidth();
        float h = canvas.getHeight();

        // -1 marks the free-ratio option, drawn as an icon instead of an outline.
        if(this.ratio != -1) {
            //draw ratio border
            float border_width, borderHeight;
            // Ratios of 1 or more fill the width less both margins and derive the height; smaller
            // ratios fill the height. For a 100x100 view, ratio 2 gives a 90x45 outline at left 5,
            // top 27.5.
            if (this.ratio >= 1) {
                border_width = w - 2 * margin;
                borderHeight = border_width / this.ratio;
            } else {
                borderHeight = h - 2 * margin;
                border_width = borderHeight * this.ratio;
            }
            float border_left = (w - border_width) / 2;
            float border_top = (h - borderHeight) / 2;

            RectF rectF = new RectF(border_left, border_top, border_left + border_width, border_top + borderHeight);

            // Outline colour depends on selection: the first value when selected, opaque white
            // otherwise.
            if (selected) {
                paint.setColor(0xffffd300);
            } else {
                paint.setColor(0xffffffff);
            }
            canvas.drawRoundRect(rectF, 10, 10, paint);
        }else{
            //draw free ratio
            RectF rectF = new RectF(margin, margin, w - margin, h - margin);
            // The icon is decoded from resources on each draw and stretched into the inset
            // rectangle.
            Bitmap logo;
            if (selected) {
                logo =  BitmapFactory.decodeResource(getResources(), R.drawable.icon_clip_random_selected);
            }else{
                logo =  BitmapFactory.decodeResource(getResources(), R.drawable.icon_clip_random_normal);
            }
            canvas.drawBitmap(logo, null, rectF, paint);
        }
    }

    public void setRatio(float ratio){
        this.ratio = ratio;
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }
}
