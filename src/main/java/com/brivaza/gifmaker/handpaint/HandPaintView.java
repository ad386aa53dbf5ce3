/*
 * A drawing surface where touch gestures add pen, arrow or eraser strokes, with undo and redo.
 * Each ACTION_DOWN makes a stroke for the current mode and appends it to strokes at once, so the
 * gesture shows as it moves. Every onDraw wipes an offscreen bitmap and replays all strokes into
 * it in order, then copies that bitmap to the screen. undo and redo move the last stroke between
 * strokes and undoneStrokes, and ending a new gesture empties undoneStrokes. commit and
 * getPaintBit read the offscreen bitmap, so they show the state of the last onDraw.
 */
package com.brivaza.gifmaker.handpaint;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class HandPaintView extends View
{
    public final static int MODE_PEN = 0;
    public final static int MODE_ARROW = 1; // 箭头模式
    public final static int MODE_ERASER = 2; // 橡皮擦模式
    private int mode = MODE_PEN;

    private int normalColor = Color.RED;
    private int arrowColor = Color.RED;
    private int penWidth = 30;
    private int eraserWidth = 30;
    private float strokeMargin;

    private Path currentPath;
    private float downX;
    private float downY;
    private Stroke currentStroke;
    /**
     * Strokes in drawing order; undoneStrokes is a stack whose last entry is the next one redo
     * restores.
     */
    private List<Stroke> strokes = new ArrayList<Stroke>();
    private List<Stroke> undoneStrokes = new ArrayList<Stroke>();

    public interface OperateCallback
    {
        void onStateChanged(boolean canUndo, boolean canRedo);
    }

    private OperateCallback operateCallback;

    private Bitmap bitmap;
    private Canvas bitmapCanvas = null;

    /**
     * Creates the bitmap at the measured size on first use and afterwards only clears it to
     * transparent. This lets each draw replay from nothing, so an eraser stroke only clears
     * strokes before it in the list.
     */
    private void ensureBitmap()
    {
        if (bitmap == null)
        {
            bitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            bitmapCanvas = new Canvas(bitmap);
        } else
        {
            bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }

    public void undo()
    {
        if(strokes.size() > 0)
        {
            // Moves the newest stroke onto the redo stack. The callback still fires when there was
            // nothing to undo.
            Stroke stroke = strokes.get(strokes.size() - 1);
            undoneStrokes.add(stroke);
            strokes.remove(stroke);
        }
        invalidate();
        if(operateCallback != null) operateCallback.onStateChanged(canUndo(), canRedo());
    }
    public boolean canUndo()
    {
        return strokes.size() > 0;
    }
    public boolean canRedo()
    {
        return undoneStrokes.size() > 0;
    }
    public void redo()
    {
        if(undoneStrokes.size() > 0)
        {
            Stroke stroke = undoneStrokes.get(undoneStrokes.size() - 1);
            strokes.add(stroke);
            undoneStrokes.remove(stroke);
        }
        invalidate();
        if(operateCallback != null) operateCallback.onStateChanged(canUndo(), canRedo());
    }
    /**
     * Returns null when base is null or nothing is drawn. Otherwise it returns an immutable copy
     * of the bitmap, which must be taken before clearStrokes, because the redraw that follows
     * wipes the bitmap.
     */
    public Bitmap commit(Bitmap base)
    {
        if(base == null) return null;
        if(strokes.size() == 0) return null;

        Bitmap ret = this.bitmap.copy(Bitmap.Config.ARGB_8888, false);

        // 生成结果后原生成清除
        clearStrokes();

        return ret;
    }
    public void clearStrokes()
    {
        // Drops the redo history too, so neither undo nor redo can bring these strokes back.
        strokes.clear();
        undoneStrokes.clear();
        if(operateCallback != null) operateCallback.onStateChanged(canUndo(), canRedo());
        invalidate();
    }

    /**
     * Crops the offscreen bitmap to the union of all stroke path bounds, padded by strokeMargin
     * and clamped to the view. Example: one stroke bounded by (50,60,200,120) with width 30 gives
     * a 210 by 120 bitmap taken at (20,30).
     */
    public Bitmap getPaintBit()
    {
        if (strokes == null || strokes.size() == 0) {
            return null;
        }

        RectF bound = new RectF();
         float minLeft = 0;
         float minTop = 0;
         float maxRight = 0;
         float maxBottom = 0;
         boolean first =true;
        for(Stroke stroke : strokes) {

            Path path = stroke.getPath();
            path.computeBounds(bound,true);
            // The left and top minimums are seeded from the first stroke's bounds, because the
            // zero start value would never be undercut. The right and bottom maximums can start at
            // zero because coordinates below zero are clamped away.
            if(first) {
                minLeft = bound.left;
                minTop = bound.top;
                first = false;
            }

            // strokeMargin is a field, so it only ever grows to the widest stroke width it meets.
            strokeMargin = strokeMargin < stroke.getWidth() ? stroke.getWidth() : strokeMargin;
            minLeft = bound.left < minLeft ? bound.left : minLeft;
            minTop = bound.top < minTop ? bound.top : minTop;
            maxRight = bound.right > maxRight ? bound.right : maxRight;
            maxBottom = bound.bottom > maxBottom ? bound.bottom : maxBottom;
        }


        float left = minLeft - strokeMargin;
        float top = minTop - strokeMargin;
        float right = maxRight + strokeMargin;
        float bottom = maxBottom + strokeMargin;

        left = left < 0 ? 0 : left;
        top = top < 0 ? 0 : top;
        right = right > getMeasuredWidth() ? getMeasuredWidth() : right;
        bottom = bottom > getMeasuredHeight() ? getMeasuredHeight() : bottom;
        int cutWidth = (int)(right - left);
        int cutHeight = (int)(bottom - top);
        // A region that is empty after clamping, such as strokes lying fully off the view, yields
        // null instead of an invalid crop.
        if(cutWidth > 0 && cutHeight > 0) {
            return Bitmap.createBitmap(bitmap, (int)(left), (int)(top), cutWidth, cutHeight);
        }
        return null;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        // 需要每次都重绘, bitmap会随着操作被清除
        ensureBitmap();
        // Replayed in list order, so later strokes cover or erase earlier ones.
        for (Stroke stroke: strokes)
        {
            stroke.draw(bitmapCanvas);
        }
        if(bitmap != null)
        {
            // 会先于用按钮submit截屏前触发
            canvas.drawBitmap(bitmap, 0, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        float eventX = event.getX();
        float eventY = event.getY();
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downX = eventX;
                downY = eventY;
                // The stroke joins the list right away, so it is drawn during the gesture and is
                // what undo removes.
                currentPath = new Path();
                if (mode == MODE_PEN)
                {
                    currentStroke = new PenStroke();
                    currentStroke.setColor(normalColor);
                    currentStroke.setWidth(penWidth);
                } else if (mode == MODE_ARROW)
                {
                    currentStroke = new ArrowStroke();
                    // No width is set for arrows, since their thickness comes from the polygon, so
                    // getWidth reports 0 for them.
                    currentStroke.setColor(arrowColor);
                }else if (mode == MODE_ERASER)
                {
                    currentStroke = new EraserStroke();
                    currentStroke.setWidth(eraserWidth);
                }

                currentStroke.setPath(currentPath);
                strokes.add(currentStroke);
                currentPath.moveTo(eventX, eventY);
                break;
            case MotionEvent.ACTION_MOVE:
                // Each move replaces the arrow with a fresh one from the down point to the finger,
                // using size code 5 (head 30, offset 8). Pen and eraser instead extend one path.
                if (mode == MODE_ARROW)
                {
                    // 画箭头
                    currentPath = ((ArrowStroke) currentStroke).buildArrowPath(downX, downY, eventX, eventY, 5);
                    currentStroke.setPath(currentPath);
                } else
                {
                    // 画曲线
                    currentPath.lineTo(eventX, eventY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A finished gesture starts a new branch of history, so strokes that were undone
                // can no longer be redone.
                undoneStrokes.clear();
                if(operateCallback != null) operateCallback.onStateChanged(canUndo(), canRedo());
                break;
            default:
                break;
        }
        invalidate();

        // Returning true claims the gesture, which is what makes the later MOVE and UP events
        // arrive here.
        return true;
    }

    /**
     * Setters for mode, colors and widths only apply from the next ACTION_DOWN, because each
     * stroke copies them when it is created.
     */
    public void setArrowColor(int arrowColor)
    {
        this.arrowColor = arrowColor;
    }

    public void setEraserWidth(int eraserWidth)
    {
        this.eraserWidth = eraserWidth;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public void setNormalColor(int normalColor)
    {
        this.normalColor = normalColor;
    }

    public void setOperateCallback(OperateCallback operateCallback)
    {
        this.operateCallback = operateCallback;
    }

    public void setWidth(int width)
    {
        // Sets the pen width only; the eraser keeps its own eraserWidth.
        this.penWidth = width;
    }

    public HandPaintView(Context context)
    {
        super(context);
    }

    public HandPaintView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public HandPaintView(Context context, @Nullable AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
}
