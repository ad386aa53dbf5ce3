/*
 * The contract HandPaintView uses to build and replay strokes: each reports a type code and draws
 * its own path.
 */
package com.brivaza.gifmaker.handpaint;

import android.graphics.Canvas;
import android.graphics.Path;

public interface Stroke
{
    /**
     * Type codes returned by getType, one for each stroke class.
     */
    public final static int TYPE_PEN = 0;
    public final static int TYPE_ARROW = 1;
    public final static int TYPE_ERASER = 2;
    int getType();
    void setColor(int color);
    void setWidth(int width);
    void setPath(Path path);
    int getWidth();
    Path getPath();
    void draw(Canvas canvas);
}
