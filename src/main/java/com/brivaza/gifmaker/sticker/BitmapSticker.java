package com.brivaza.gifmaker.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * A still image sticker (emoji, cartoon, local or downloaded picture, hand paint). mapRect is the
 * unrotated image frame; rotation turns it about its centre at draw time. Handles: delete top-left,
 * top top-right, time bottom-left, rotate/scale bottom-right.
 */
public class BitmapSticker extends BaseSticker {
    private static final int PADDING = 10;
    private Bitmap bitmap;

    public BitmapSticker(Context context) {
        super(context);
    }

    /** Centres the bitmap in the view, at most half the view wide, and selects it. */
    public void init(Bitmap bitmap, StickerView view) {
        this.bitmap = bitmap;
        float w = Math.min(bitmap.getWidth(), view.getWidth() / 2f);
        float h = bitmap.getHeight() * w / bitmap.getWidth();
        float l = (view.getWidth() - w) / 2f, t = (view.getHeight() - h) / 2f;
        mapRect = new RectF(l, t, l + w, t + h);
        borderRect = new RectF();
        deleteRect = new RectF();
        rotateRect = new RectF();
        topRect = new RectF();
        flipRect = new RectF();
        placeHandles();
        selected = true;
    }

    private void placeHandles() {
        borderRect.set(mapRect.left - PADDING, mapRect.top - PADDING, mapRect.right + PADDING, mapRect.bottom + PADDING);
        deleteRect.set(borderRect.left - HANDLE_SIZE, borderRect.top - HANDLE_SIZE, borderRect.left + HANDLE_SIZE, borderRect.top + HANDLE_SIZE);
        topRect.set(borderRect.right - HANDLE_SIZE, borderRect.top - HANDLE_SIZE, borderRect.right + HANDLE_SIZE, borderRect.top + HANDLE_SIZE);
        flipRect.set(borderRect.left - HANDLE_SIZE, borderRect.bottom - HANDLE_SIZE, borderRect.left + HANDLE_SIZE, borderRect.bottom + HANDLE_SIZE);
        rotateRect.set(borderRect.right - HANDLE_SIZE, borderRect.bottom - HANDLE_SIZE, borderRect.right + HANDLE_SIZE, borderRect.bottom + HANDLE_SIZE);
        for (RectF r : new RectF[]{deleteRect, topRect, flipRect, rotateRect}) {
            RectUtils.rotate(r, mapRect.centerX(), mapRect.centerY(), rotation);
        }
    }

    /** Scales by the pointer's distance from the centre and turns by its change of angle. */
    @Override
    public void rotate(float x1, float y1, float x2, float y2) {
        float cx = mapRect.centerX(), cy = mapRect.centerY();
        double before = Math.hypot(x1 - cx, y1 - cy), after = Math.hypot(x2 - cx, y2 - cy);
        if (before > 0) setScale((float) (scale * after / before));
        rotation += (float) Math.toDegrees(Math.atan2(y2 - cy, x2 - cx) - Math.atan2(y1 - cy, x1 - cx));
        placeHandles();
    }

    /** Absolute scale; values outside [minScale, maxScale] are ignored. */
    @Override
    public void setScale(float scale) {
        if (scale < minScale || scale > maxScale) return;
        RectUtils.scaleRect(mapRect, scale / this.scale);
        this.scale = scale;
        placeHandles();
    }

    @Override
    public void setRotation(float rotation) {
        this.rotation = rotation;
        placeHandles();
    }

    @Override
    public void translate(float dx, float dy) {
        mapRect.offset(dx, dy);
        placeHandles();
    }

    @Override
    public int getType() {
        return TYPE_BITMAP;
    }

    /** Edit mode: the image, and its frame and handles while selected. */
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.rotate(rotation, mapRect.centerX(), mapRect.centerY());
        canvas.drawBitmap(bitmap, null, mapRect, null);
        if (selected) {
            canvas.drawRoundRect(borderRect, 10, 10, paint);
        }
        canvas.restore();
        if (selected) {
            canvas.drawBitmap(deleteIcon, null, deleteRect, null);
            canvas.drawBitmap(topIcon, null, topRect, null);
            canvas.drawBitmap(timeIcon, null, flipRect, null);
            canvas.drawBitmap(rotateIcon, null, rotateRect, null);
        }
    }

    /**
     * Preview/export at a playback time: with its own time range (flipped) the image shows only
     * for start <= time < end, otherwise always; never with handles.
     */
    public void drawFrame(Canvas canvas, long time) {
        if (isFlipped() && (time < getStartTime() || time >= getEndTime())) {
            return;
        }
        canvas.save();
        canvas.rotate(rotation, mapRect.centerX(), mapRect.centerY());
        canvas.drawBitmap(bitmap, null, mapRect, null);
        canvas.restore();
    }
}
