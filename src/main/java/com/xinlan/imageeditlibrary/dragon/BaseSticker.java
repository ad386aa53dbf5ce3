/*
 * Abstract base for stickers shown in MixView. The constructor sets up a black, 4-pixel,
 * anti-aliased stroke paint and decodes the delete and rotate handle icons. The class stores the
 * scale, rotation, selection, lock flag and hit rectangles that MixView reads through the Sticker
 * getters, and leaves moving, scaling and drawing to subclasses.
 */
package com.xinlan.imageeditlibrary.dragon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.xinlan.imageeditlibrary.R;

public abstract class BaseSticker implements Sticker {
    protected Paint paint;
    protected Bitmap deleteBitmap, rotateBitmap;
    protected Rect deleteBitmapRect;
    /**
     * Scale starts at 1 (unscaled) and rotation at 0.
     */
    protected float scale = 1f, rotation;
    /**
     * Limits of 0.15 to 3.0 for scale; this class only stores them.
     */
    protected float minScale = 0.15f, maxScale = 3.0f;
    protected Context context;
    protected boolean selected = false;
    private boolean locked;
    protected MoveListener moveListener;

    /**
     * None of these rectangles is assigned in this class, so the getters below return null until a
     * subclass sets them.
     */
    protected RectF drawRect, rotateRect, deleteRect, contentRect, baseRect;
    protected RectF mappedRect;

    public BaseSticker(Context context) {
        paint = new Paint();
        this.context = context;
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(4);
        if (deleteBitmap == null) {
            // Each instance decodes its own copy of both icons from resources; deleteBitmapRect
            // spans the whole delete icon from (0,0).
            deleteBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_delete);
            deleteBitmapRect = new Rect(0, 0, deleteBitmap.getWidth(), deleteBitmap.getHeight());
        }
        if (rotateBitmap == null) {
            rotateBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.sticker_rotate);
        }

    }

    @Override
    public RectF getDeleteRect() {
        return deleteRect;
    }

    @Override
    public RectF getRotateRect() {
        return rotateRect;
    }

    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public RectF getContentRect() {
        return contentRect;
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    @Override
    public void setMoveListener(MoveListener moveListener) {
        this.moveListener = moveListener;
    }

    public interface MoveListener {
        void onMove(float dx, float dy);
    }
}
