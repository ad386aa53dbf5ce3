/*
 * Shared base for stickers, holding scale, selection and lock flags, rotation, a start–end time
 * range, a stroke paint and four handle icon bitmaps. The constructor sets up the paint and
 * decodes the icons from the resources of the given context. The other members are plain getters
 * and setters over these fields. Nothing in this class assigns the RectF fields, so their getters
 * return null until other code sets them.
 */
package com.brivaza.gifmaker.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.zixuan.gifmaker.R;

public abstract class BaseSticker implements Sticker {
    /**
     * A fixed size in pixels, not read anywhere in this class.
     */
    protected static final int HANDLE_SIZE = 25;
    protected float scale = 1f;
    /**
     * Lower and upper bounds kept beside scale; no code in this class clamps scale to them.
     */
    protected float minScale = 0.15f;
    protected float maxScale = 3f;

    /**
     * Black, anti-aliased 4 px stroke, so drawing with it outlines shapes rather than filling
     * them.
     */
    protected Paint paint;
    protected Bitmap deleteIcon;
    protected Bitmap rotateIcon;
    protected Bitmap timeIcon;
    protected Bitmap topIcon;
    protected Context context;
    protected Rect iconBounds;

    protected RectF deleteIconRect;
    protected RectF mapRect;
    protected RectF topIconRect;
    protected RectF rotateIconRect;
    protected RectF originRect;
    protected RectF borderRect;
    // drawn spot of the bottom-left (time) handle
    protected RectF timeIconRect;

    /**
     * These four are what the getters return, and StickerView hit-tests touch points against them
     * to pick delete, rotate, top and time actions.
     */
    protected RectF deleteRect;
    protected RectF rotateRect;
    protected RectF topRect;
    protected RectF timeRect;

    protected boolean selected = false;
    protected float rotation;
    /**
     * Read and written only through isTimeLimited and setTimeLimited here.
     */
    protected boolean timeLimited;
    // 是否锁定贴图
    private boolean locked;

    /**
     * Set independently with no check, so nothing here stops startTime from exceeding endTime.
     */
    protected long startTime;
    protected long endTime;

    public BaseSticker(Context context) {
        paint = new Paint();
        this.context = context;
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(4);

        if (deleteIcon == null) {
            deleteIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_sticker_delete);
        }

        if (rotateIcon == null) {
            rotateIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_sticker_rotate);
        }

        if (topIcon == null) {
            topIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_sticker_top);
        }

        if (timeIcon == null) {
            timeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_sticker_time);
        }

        // The source bounds take the delete icon's width and height, so they suit the other icons
        // only if those share its size.
        iconBounds = new Rect(0, 0, deleteIcon.getWidth(), deleteIcon.getHeight());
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
    public RectF getBorderRect() {
        return borderRect;
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public RectF getTimeRect() {
        return timeRect;
    }

    @Override
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public RectF getTopRect() {
        return topRect;
    }

    @Override
    public boolean isTimeLimited() {
        return timeLimited;
    }

    @Override
    public void setTimeLimited(boolean timeLimited) {
        this.timeLimited = timeLimited;
    }
}
