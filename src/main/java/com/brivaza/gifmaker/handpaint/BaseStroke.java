/*
 * Shared base for strokes: it owns one Paint per stroke and keeps the width and the path that
 * subclasses draw with that Paint.
 */
package com.brivaza.gifmaker.handpaint;

import android.graphics.Paint;
import android.graphics.Path;

public abstract class BaseStroke implements Stroke
{
    protected Paint paint;
    private int color;
    protected int width;
    protected Path path;
    private int flags;

    /**
     * Defaults to an anti-aliased outline with round joins and caps; subclasses change the style
     * or transfer mode after calling this.
     */
    public BaseStroke()
    {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }
    @Override
    public void setColor(int color)
    {
        this.color = color;
        paint.setColor(color);
    }

    @Override
    public void setWidth(int width)
    {
        // Kept apart from the Paint so HandPaintView.getPaintBit can pad the crop by it. Strokes
        // that never get a width report 0.
        this.width = width;
        paint.setStrokeWidth(width);
    }

    @Override
    public void setPath(Path path)
    {
        // Stores the caller's Path object itself, so later lineTo calls on it show on the next
        // draw.
        this.path = path;
    }

    @Override
    public Path getPath()
    {
        return path;
    }

    @Override
    public int getWidth()
    {
        return width;
    }

}
