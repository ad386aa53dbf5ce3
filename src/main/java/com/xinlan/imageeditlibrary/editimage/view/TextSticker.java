/*
 * A text sticker held as a centre point, a scale and a rotation, and move and the setters change
 * only these. The frame and handle rectangles are rebuilt from the text in every drawText, so they
 * match a move or turn only after the next draw. setParentSize should run before the first draw,
 * or the centre stays at the origin.
 */
package com.xinlan.imageeditlibrary.editimage.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;

import com.xinlan.imageeditlibrary.dragon.BaseSticker;
import com.xinlan.imageeditlibrary.dragon.StickerInfo;

/**
 * Text sticker of MixView, drawn from its StickerInfo (text lines, size, colour, bold, font,
 * alignment 0 left / 1 centre / 2 right) around a centre point, scaled and rotated about it.
 */
public class TextSticker extends BaseSticker {
    private static final int HANDLE = 25, PADDING = 20;
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private StickerInfo info;
    private float centerX, centerY;

    public TextSticker(Context context) {
        super(context);
        contentRect = new RectF();
        deleteRect = new RectF();
        rotateRect = new RectF();
        selected = true;
    }

    public void setStickerInfo(StickerInfo info) {
        this.info = info;
    }

    public void setParentSize(int width, int height) {
        centerX = width / 2f;
        centerY = height / 2f;
    }

    @Override
    public int getType() {
        return TYPE_TEXT;
    }

    @Override
    public void setScale(float scale) {
        if (scale >= minScale && scale <= maxScale) this.scale = scale;
    }

    @Override
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    @Override
    public void rotateAndScale(float sx, float sy, float x, float y) {
        double before = Math.hypot(sx - centerX, sy - centerY), after = Math.hypot(x - centerX, y - centerY);
        if (before > 0) setScale((float) (scale * after / before));
        // Scale follows the ratio of distances to the centre, so 100 px becoming 120 px multiplies
        // it by 1.2; the change in angle, in degrees, is added to rotation.
        rotation += (float) Math.toDegrees(Math.atan2(y - centerY, x - centerX) - Math.atan2(sy - centerY, sx - centerX));
    }

    @Override
    public void move(float dx, float dy) {
        centerX += dx;
        // Only the centre moves; the frame and handles follow on the next draw.
        centerY += dy;
        if (moveListener != null) moveListener.onMove(dx, dy);
    }

    /** Draws the text and, when selected, its frame and handles. */
    public void draw(Canvas canvas) {
        drawText(canvas);
        if (!selected) return;
        canvas.save();
        canvas.rotate(rotation, centerX, centerY);
        canvas.drawRect(contentRect, paint);
        canvas.restore();
        canvas.drawBitmap(deleteBitmap, null, deleteRect, null);
        canvas.drawBitmap(rotateBitmap, null, rotateRect, null);
    }

    /** Draws only the text, as it goes into the saved image. */
    public void drawResult(Canvas canvas) {
        drawText(canvas);
    }

    private void drawText(Canvas canvas) {
        // With no info or empty text nothing is drawn, and the frame keeps its last bounds.
        if (info == null || TextUtils.isEmpty(info.getText())) return;
        textPaint.setTextSize(info.getTextSize() > 0 ? info.getTextSize() : 48);
        textPaint.setColor(info.getColor());
        textPaint.setFakeBoldText(info.isBold());
        // A font without a typeface leaves the paint's previous typeface in place.
        if (info.getFont() != null && info.getFont().typeface != null) textPaint.setTypeface(info.getFont().typeface);
        // split drops trailing empty strings, so text ending in newlines measures no taller.
        String[] lines = info.getText().split("\n");
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // ascent is negative, so this is the full line height.
        float lineHeight = fm.descent - fm.ascent;
        float width = 0;
        for (String line : lines) width = Math.max(width, textPaint.measureText(line));
        float height = lineHeight * lines.length;
        contentRect.set(centerX - width / 2 - PADDING, centerY - height / 2 - PADDING, centerX + width / 2 + PADDING, centerY + height / 2 + PADDING);
        scaleAbout(contentRect);
        deleteRect.set(contentRect.left - HANDLE, contentRect.top - HANDLE, contentRect.left + HANDLE, contentRect.top + HANDLE);
        rotateRect.set(contentRect.right - HANDLE, contentRect.bottom - HANDLE, contentRect.right + HANDLE, contentRect.bottom + HANDLE);
        turn(deleteRect);
        turn(rotateRect);
        canvas.save();
        canvas.rotate(rotation, centerX, centerY);
        // Text is laid out at unscaled coordinates, and the canvas applies rotation and scale
        // about the centre so it matches the frame.
        canvas.scale(scale, scale, centerX, centerY);
        // Subtracting the negative ascent puts the top of the first line at the block's top.
        float y = centerY - height / 2 - fm.ascent;
        for (String line : lines) {
            float w = textPaint.measureText(line);
            float x = info.getAlignment() == 0 ? centerX - width / 2 : info.getAlignment() == 2 ? centerX + width / 2 - w : centerX - w / 2;
            canvas.drawText(line, x, y, textPaint);
            y += lineHeight;
        }
        canvas.restore();
    }

    private void scaleAbout(RectF r) {
        float hw = r.width() * scale / 2, hh = r.height() * scale / 2;
        r.set(centerX - hw, centerY - hh, centerX + hw, centerY + hh);
    }

    private void turn(RectF r) {
        float[] c = {r.centerX(), r.centerY()};
        Matrix m = new Matrix();
        m.setRotate(rotation, centerX, centerY);
        m.mapPoints(c);
        r.offset(c[0] - r.centerX(), c[1] - r.centerY());
    }
}
