/*
 * Draws an arrow as one filled, closed polygon: a shaft from the start point that widens into a
 * head at the end point. buildArrowPath only returns the polygon, so the caller must pass it to
 * setPath before draw renders it.
 */
package com.brivaza.gifmaker.handpaint;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class ArrowStroke extends BaseStroke
{
    public ArrowStroke()
    {
        super();
        // Filled rather than outlined, because the polygon itself gives the shaft and head their
        // width.
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void draw(Canvas canvas)
    {
        canvas.drawPath(path, paint);
    }

    @Override
    public int getType()
    {
        return TYPE_ARROW;
    }
    /**
     * 画箭头
     * @param Dx 箭头起点X
     * @param Dy 箭头起点Y
     * @param Px 箭头终点X
     * @param Py 箭头终点Y
     */
    public Path buildArrowPath(float Dx, float Dy, float Px, float Py, int arrowType)
    {
        int arrowLength = 20; // 箭头的长度
        int arrowWidth = 5; // 箭头的宽度,可改
        // Size code 5 gives a 30-long head with offset 8, and 10 gives 40 and 11. Code 0 and any
        // other value keep 20 and 5.
        switch(arrowType)
        {
            case 0 : arrowLength = 20;
            arrowWidth = 5;
                break;
            case 5 : arrowLength = 30;
            arrowWidth = 8;
                break;
            case 10 : arrowLength = 40;
            arrowWidth = 11;
        }

        double B = Math.sqrt(((Px - Dx) * (Px - Dx) + (Py - Dy) * (Py - Dy)));
        // With the end on the start there is no direction for a head: the path is that point.
        if (B == 0) {
            Path point = new Path();
            point.moveTo(Dx, Dy);
            return point;
        }
        // Base of the head: the point arrowLength back from the tip along the line. For start
        // (0,0), end (100,0) and code 5, B is 100, so this is (70,0).
        float aPx = (float) (Px - (Px - Dx) * arrowLength / B);
        float aPy = (float) (Py - (Py - Dy) * arrowLength / B);
        // (vpy/C, -vpx/C) is the unit normal to the line. In the example C is 70, so the points
        // run (70,-8), (70,-16), tip (100,0), (70,16), (70,8), then close back to (0,0): a shaft
        // 16 wide under a head 32 wide.
        double C = Math.sqrt(((aPx - Dx) * (aPx - Dx) + (aPy - Dy) * (aPy - Dy)));
        float vpx = aPx - Dx;
        float vpy = aPy - Dy;

        Path path = new Path();
        // 设定起点
        path.moveTo(Dx, Dy);
        // 画箭头
        path.lineTo((float) (aPx + (arrowWidth * vpy / C)), (float) (aPy - (arrowWidth * vpx / C)));
        path.lineTo((float) (aPx + (arrowWidth * 2 * vpy / C)), (float) (aPy - (arrowWidth * 2 * vpx / C)));
        path.lineTo(Px, Py);
        path.lineTo((float) (aPx - (arrowWidth * 2 * vpy / C)), (float) (aPy + (arrowWidth * 2 * vpx / C)));
        path.lineTo((float) (aPx - (arrowWidth * vpy / C)), (float) (aPy + (arrowWidth * vpx / C)));
        // 封闭箭头
        path.close();
        return path;
    }
}
