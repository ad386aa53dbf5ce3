/*
 * Erases along a stroked path by clearing the pixels it covers on the canvas it is drawn into,
 * instead of painting over them.
 */
package com.brivaza.gifmaker.handpaint;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class EraserStroke extends BaseStroke
{
    public EraserStroke()
    {
        super();
        paint.setColor(Color.TRANSPARENT);
        // DST_IN keeps the destination scaled by the source alpha. Since the color is fully
        // transparent, every pixel under the path becomes transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    public void draw(Canvas canvas)
    {
        canvas.drawPath(path, paint);
    }

    @Override
    public int getType()
    {
        return TYPE_ERASER;
    }
}
