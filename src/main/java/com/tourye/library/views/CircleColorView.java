/*
 * Draws one swatch: onDraw fills a circle with the colour from setCustomColor and strokes a grey
 * ring on the same radius. setCustomColor invalidates, so the new colour shows on the next draw.
 */
package com.tourye.library.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A colour swatch: a filled circle of the chosen colour inside a thin grey ring, so white and
 * transparent swatches stay visible.
 */
public class CircleColorView extends View {
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.WHITE;

    public CircleColorView(Context context) {
        this(context, null);
    }

    public CircleColorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(2);
        ring.setColor(Color.LTGRAY);
    }

    public void setCustomColor(int color) {
        this.color = color;
        invalidate();
    }

    public int getCustomColor() {
        return color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is the smaller half-side minus the 2 px ring width, so the stroke is not
        // clipped; a 44 by 44 view gives radius 20.
        float r = Math.min(getWidth(), getHeight()) / 2f - 2;
        fill.setColor(color);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, fill);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, ring);
    }
}
