/*
 * Draws a freehand outline along its path with the round-capped paint set up by the base stroke.
 */
package com.brivaza.gifmaker.handpaint;

import android.graphics.Canvas;

public class PenStroke extends BaseStroke
{
    @Override
    public void draw(Canvas canvas)
    {
        canvas.drawPath(path, paint);
    }

    @Override
    public int getType()
    {
        return TYPE_PEN;
    }
}
