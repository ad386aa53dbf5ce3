/*
 * An image sticker drawn through matrix. contentRect holds the same area unrotated, and the angle
 * is kept apart in rotation. Every size, angle or position change updates matrix and contentRect
 * together and re-places the handles at the rotated corners. init must run first, after the view
 * is laid out, since it reads the view size and creates the handle rectangles.
 */
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.xinlan.imageeditlibrary.dragon.BaseSticker;
import com.xinlan.imageeditlibrary.dragon.MixView;

/**
 * Image sticker of MixView. matrix places the bitmap; contentRect is its unrotated frame, the
 * delete handle sits on the top-left and the rotate handle on the bottom-right corner.
 */
public class BitmapSticker extends BaseSticker {
    private static final int HANDLE = 25;
    public Matrix matrix = new Matrix();
    private Bitmap bitmap;

    public BitmapSticker(Context context) {
        super(context);
    }

    /** Shows the bitmap centred in the view, at most half the view wide. */
    public void init(Bitmap bitmap, MixView view) {
        this.bitmap = bitmap;
        // For example, an 800x600 bitmap in a 1080x1920 view gets w 540, h 405 and top-left (270,
        // 757.5), so the matrix scales by 0.675.
        float w = Math.min(bitmap.getWidth(), view.getWidth() / 2f);
        float h = bitmap.getHeight() * w / bitmap.getWidth();
        float l = (view.getWidth() - w) / 2f, t = (view.getHeight() - h) / 2f;
        contentRect = new RectF(l, t, l + w, t + h);
        matrix.setScale(w / bitmap.getWidth(), h / bitmap.getHeight());
        matrix.postTranslate(l, t);
        deleteRect = new RectF();
        rotateRect = new RectF();
        placeHandles();
        selected = true;
    }

    private void placeHandles() {
        // Each handle is a 50 px square centred on its corner of the unrotated frame; rotateHandle
        // then moves it to where that corner lies after rotation.
        deleteRect.set(contentRect.left - HANDLE, contentRect.top - HANDLE, contentRect.left + HANDLE, contentRect.top + HANDLE);
        rotateRect.set(contentRect.right - HANDLE, contentRect.bottom - HANDLE, contentRect.right + HANDLE, contentRect.bottom + HANDLE);
        rotateHandle(deleteRect);
        rotateHandle(rotateRect);
    }

    private void rotateHandle(RectF r) {
        float[] c = {r.centerX(), r.centerY()};
        Matrix m = new Matrix();
        m.setRotate(rotation, contentRect.centerX(), contentRect.centerY());
        m.mapPoints(c);
        // Only the centre is rotated and the square shifted there, so handles stay axis-aligned.
        r.offset(c[0] - r.centerX(), c[1] - r.centerY());
    }

    @Override
    public int getType() {
        return TYPE_BITMAP;
    }

    /** Absolute scale; values outside [minScale, maxScale] are ignored. */
    @Override
    public void setScale(float scale) {
        if (scale < minScale || scale > maxScale) return;
        // The matrix takes the ratio to the current scale: going from 1 to 1.5 gives f 1.5, and a
        // 540x405 frame becomes 810x607.5 about the same centre.
        float f = scale / this.scale;
        this.scale = scale;
        matrix.postScale(f, f, contentRect.centerX(), contentRect.centerY());
        float cx = contentRect.centerX(), cy = contentRect.centerY();
        float hw = contentRect.width() * f / 2, hh = contentRect.height() * f / 2;
        contentRect.set(cx - hw, cy - hh, cx + hw, cy + hh);
        placeHandles();
    }

    /** Absolute angle in degrees. */
    @Override
    public void setRotation(float rotation) {
        // Posting only the difference keeps the matrix at the absolute angle.
        matrix.postRotate(rotation - this.rotation, contentRect.centerX(), contentRect.centerY());
        this.rotation = rotation;
        placeHandles();
    }

    /** Scales by the change of distance to the centre and turns by the change of angle. */
    @Override
    public void rotateAndScale(float sx, float sy, float x, float y) {
        float cx = contentRect.centerX(), cy = contentRect.centerY();
        double before = Math.hypot(sx - cx, sy - cy), after = Math.hypot(x - cx, y - cy);
        // A point at the exact centre gives distance 0; the scale step is skipped then, but the
        // turn still applies.
        if (before > 0) setScale((float) (scale * after / before));
        float turn = (float) Math.toDegrees(Math.atan2(y - cy, x - cx) - Math.atan2(sy - cy, sx - cx));
        setRotation(rotation + turn);
    }

    @Override
    public void move(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        contentRect.offset(dx, dy);
        // A translation does not change the angle, so the handles are shifted rather than
        // re-placed.
        deleteRect.offset(dx, dy);
        rotateRect.offset(dx, dy);
        if (moveListener != null) moveListener.onMove(dx, dy);
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
        if (selected) {
            canvas.save();
            // The canvas is turned only for the frame and restored before the handles, which
            // placeHandles has already rotated.
            canvas.rotate(rotation, contentRect.centerX(), contentRect.centerY());
            canvas.drawRect(contentRect, paint);
            canvas.restore();
            canvas.drawBitmap(deleteBitmap, null, deleteRect, null);
            canvas.drawBitmap(rotateBitmap, null, rotateRect, null);
        }
    }
}
