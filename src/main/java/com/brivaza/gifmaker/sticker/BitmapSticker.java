package com.brivaza.gifmaker.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * An image sticker. mapRect is the image's unrotated place on the sticker view and rotation its
 * angle in degrees about the centre; the handles sit on the corners of the padded border, turned
 * with the sticker: delete top-left, rotate/scale bottom-right, to-top top-right, time bottom-left.
 */
public class BitmapSticker extends BaseSticker {
    private static final int PADDING = 10;
    private Bitmap bitmap;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public BitmapSticker(Context context) {
        super(context);
    }

    /**
     * Places the image in the middle of the view, at most half the view's width, selected.
     */
    public void init(Bitmap bitmap, StickerView view) {
        this.bitmap = bitmap;
        int w = Math.min(bitmap.getWidth(), view.getWidth() / 2);
        int h = bitmap.getHeight() * w / bitmap.getWidth();
        int l = view.getWidth() / 2 - w / 2;
        int t = view.getHeight() / 2 - h / 2;
        mapRect = new RectF(l, t, l + w, t + h);
        borderRect = new RectF();
        deleteRect = new RectF();
        rotateRect = new RectF();
        topRect = new RectF();
        timeRect = new RectF();
        selected = true;
        updateHandles();
    }

    private void updateHandles() {
        borderRect.set(mapRect.left - PADDING, mapRect.top - PADDING, mapRect.right + PADDING, mapRect.bottom + PADDING);
        placeHandle(deleteRect, borderRect.left, borderRect.top);
        placeHandle(rotateRect, borderRect.right, borderRect.bottom);
        placeHandle(topRect, borderRect.right, borderRect.top);
        placeHandle(timeRect, borderRect.left, borderRect.bottom);
    }

    private void placeHandle(RectF handle, float x, float y) {
        handle.set(x - HANDLE_SIZE, y - HANDLE_SIZE, x + HANDLE_SIZE, y + HANDLE_SIZE);
        RectUtils.rotate(handle, borderRect.centerX(), borderRect.centerY(), rotation);
    }

    /**
     * Dragging the rotate handle from (x1, y1) to (x2, y2) turns the sticker by the angle swept
     * around its centre and scales it by the change of distance, within minScale..maxScale.
     */
    @Override
    public void rotate(float x1, float y1, float x2, float y2) {
        float cx = mapRect.centerX();
        float cy = mapRect.centerY();
        double before = Math.atan2(y1 - cy, x1 - cx);
        double after = Math.atan2(y2 - cy, x2 - cx);
        rotation += (float) Math.toDegrees(after - before);
        float d1 = (float) Math.hypot(x1 - cx, y1 - cy);
        float d2 = (float) Math.hypot(x2 - cx, y2 - cy);
        if (d1 > 0) setScale(scale * d2 / d1);
        updateHandles();
    }

    @Override
    public void setScale(float scale) {
        if (scale < minScale || scale > maxScale) return;
        RectUtils.scaleRect(mapRect, scale / this.scale);
        this.scale = scale;
        updateHandles();
    }

    @Override
    public void setRotation(float rotation) {
        this.rotation = rotation;
        updateHandles();
    }

    @Override
    public void translate(float dx, float dy) {
        mapRect.offset(dx, dy);
        updateHandles();
    }

    @Override
    public int getType() {
        return TYPE_BITMAP;
    }

    public void draw(Canvas canvas) {
        drawContent(canvas, selected);
    }

    /**
     * Draws the image at the given time (ms). With a time range set (isTimeLimited) it shows only from
     * its start time until before its end time.
     */
    public void drawFrame(Canvas canvas, long time) {
        if (isTimeLimited() && (time < getStartTime() || time >= getEndTime())) {
            return;
        }
        drawContent(canvas, false);
    }

    private void drawContent(Canvas canvas, boolean withHandles) {
        canvas.save();
        canvas.rotate(rotation, mapRect.centerX(), mapRect.centerY());
        canvas.drawBitmap(bitmap, null, mapRect, bitmapPaint);
        if (withHandles) {
            canvas.drawRoundRect(borderRect, 10, 10, paint);
            drawIcon(canvas, deleteIcon, borderRect.left, borderRect.top);
            drawIcon(canvas, rotateIcon, borderRect.right, borderRect.bottom);
            drawIcon(canvas, topIcon, borderRect.right, borderRect.top);
            drawIcon(canvas, timeIcon, borderRect.left, borderRect.bottom);
        }
        canvas.restore();
    }

    private void drawIcon(Canvas canvas, Bitmap icon, float x, float y) {
        canvas.drawBitmap(icon, null, new RectF(x - HANDLE_SIZE, y - HANDLE_SIZE, x + HANDLE_SIZE, y + HANDLE_SIZE), null);
    }
}
