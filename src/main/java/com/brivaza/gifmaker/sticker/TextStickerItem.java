/*
 * Draws a multi-line text sticker onto a Canvas and updates its position, scale and rotation from
 * gestures. drawContent splits the style's text into lines. drawText measures those lines into
 * textBounds around (centerX, centerY), derives borderRect from them, and draws the stroke pass
 * and then the fill pass through drawLines on a canvas scaled and rotated about the border center.
 * drawHandles then places the corner icons and their hit rects from that borderRect. setStyle must
 * be called before any draw because splitLines reads the style, while rotate and translate only
 * change the state that the next draw uses.
 */
package com.brivaza.gifmaker.sticker;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import util.DisplayUtils;
import com.xinlan.imageeditlibrary.dragon.FontHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 文本贴纸项
 */

public class TextStickerItem extends BaseSticker {

    /**
     * textPaint draws the glyph fill and strokePaint draws an outline with the same size and
     * typeface; only textPaint receives blur, bold, colour and alpha from the style.
     */
    private TextPaint textPaint;
    private TextPaint strokePaint;
    private TextStyle style;
    //用来描述文本大小的矩形
    public Rect textBounds;

    /**
     * Rebuilt from the style's text by splitLines on every draw.
     */
    private List<String> lines;
    /**
     * Pixels added on each side of textBounds to form borderRect before scaling.
     */
    public static final int PADDING = 32;

    private int viewWidth;

    /**
     * 64 sp converted to pixels and applied to both paints.
     */
    public int textSize;

    /**
     * Center of the text block in view pixels; setCanvasSize puts it at the view center and
     * translate moves it.
     */
    public int centerX = 0;
    public int centerY = 0;

    public TextStickerItem(Context context) {
        super(context);
        this.textBounds = new Rect();
        this.textPaint = new TextPaint();
        this.strokePaint = new TextPaint();
        this.lines = new ArrayList<String>(2);
        this.textSize = DisplayUtils.spToPx(context, 64);
        // Initial scale; setCanvasSize resets it to 1.
        this.scale = 0.8f;

        this.context = context;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        // This later call overrides the CENTER set above, so glyphs are left-aligned and drawLines
        // computes each line's left x itself.
        textPaint.setTextAlign(Paint.Align.LEFT);

        strokePaint.setTextSize(textSize);
        strokePaint.setStyle(Paint.Style.STROKE);

        this.borderRect = new RectF();
        this.rotateIconRect = new RectF();
        this.deleteIconRect = new RectF();
        this.topIconRect = new RectF();
        this.timeIconRect = new RectF();
        this.rotateIconRect.set(0, 0, 25, 25);
        this.deleteRect = new RectF();
        this.rotateRect = new RectF();
        this.topRect = new RectF();
        this.timeRect = new RectF();
        // Starts selected, so drawItem shows handles until selection changes.
        setSelected(true);
    }

    /**
     * Handle rects are 50x50 squares centered on the corners of borderRect. The four drawn here
     * stay unrotated because the canvas is rotated before drawing them. The delete, rotate, time
     * and top rects are instead rotated about the border center by the current rotation.
     */
    private void drawHandles(Canvas canvas, boolean drawHandle) {
        //绘制边框
        this.deleteIconRect.set(borderRect.left - HANDLE_SIZE, this.borderRect.top - HANDLE_SIZE,
                borderRect.left + HANDLE_SIZE,
                this.borderRect.top + HANDLE_SIZE);
        this.rotateIconRect.set(this.borderRect.right - HANDLE_SIZE, this.borderRect.bottom - HANDLE_SIZE,
                this.borderRect.right + HANDLE_SIZE,
                this.borderRect.bottom + HANDLE_SIZE);
        this.timeIconRect
                .set(this.borderRect.left - HANDLE_SIZE,
                        this.borderRect.bottom - HANDLE_SIZE,
                        this.borderRect.left + HANDLE_SIZE,
                        this.borderRect.bottom + HANDLE_SIZE);
        this.topIconRect.set(this.borderRect.right - HANDLE_SIZE,
                this.borderRect.top - HANDLE_SIZE,
                this.borderRect.right + HANDLE_SIZE,
                this.borderRect.top + HANDLE_SIZE);
        this.deleteRect.set(this.borderRect.left - HANDLE_SIZE,
                this.borderRect.top - HANDLE_SIZE,
                this.borderRect.left + HANDLE_SIZE,
                this.borderRect.top + HANDLE_SIZE);
        this.rotateRect.set(this.borderRect.right - HANDLE_SIZE,
                this.borderRect.bottom - HANDLE_SIZE,
                this.borderRect.right + HANDLE_SIZE,
                this.borderRect.bottom + HANDLE_SIZE);
        this.timeRect.set(this.borderRect.left - HANDLE_SIZE,
                this.borderRect.bottom - HANDLE_SIZE,
                this.borderRect.left + HANDLE_SIZE,
                this.borderRect.bottom + HANDLE_SIZE);
        this.topRect.set(this.borderRect.right - HANDLE_SIZE,
                this.borderRect.top - HANDLE_SIZE,
                this.borderRect.right + HANDLE_SIZE,
                this.borderRect.top + HANDLE_SIZE);
        RectUtils
                .rotate(this.deleteRect, this.borderRect.centerX(), this.borderRect
                        .centerY(), this.rotation);
        RectUtils
                .rotate(this.rotateRect, this.borderRect.centerX(), this.borderRect
                                .centerY(),
                        this.rotation);
        RectUtils
                .rotate(this.timeRect, this.borderRect.centerX(), this.borderRect
                                .centerY(),
                        this.rotation);
        RectUtils
                .rotate(this.topRect, this.borderRect.centerX(), this.borderRect
                                .centerY(),
                        this.rotation);

        if (drawHandle) {
            canvas.save();
            canvas.rotate(rotation, this.borderRect.centerX(), this.borderRect.centerY());
            canvas.drawRoundRect(borderRect, 10, 10, paint);
            canvas.drawBitmap(deleteIcon, null, this.deleteIconRect, null);
            canvas.drawBitmap(rotateIcon, null, this.rotateIconRect, null);
            canvas.drawBitmap(timeIcon, null, this.timeIconRect, null);
            canvas.drawBitmap(topIcon, null, this.topIconRect, null);
            canvas.restore();
        }
    }

    private void drawLines(Canvas canvas, int textX, int startY, int lineHeight, Paint p) {
        int y = startY;
        // The first baseline sits |ascent| below startY, so glyph tops line up with the top of
        // textBounds; each later line is lineHeight lower.
        y += Math.abs(p.getFontMetricsInt().ascent);
        Rect tempBound = new Rect();
        for (int i = 0; i < this.lines.size(); i++) {
            String str = this.lines.get(i).trim();
            p.getTextBounds(this.lines.get(i), 0, this.lines.get(i).length(), tempBound);
            // Example: textX 500, block width 400, line width 200 gives x 300 for left, 500 for
            // right and 400 for center.
            int lineWidth = tempBound.width();
            // With the left-aligned paint, ALIGN_LEFT starts every line at the block's left
            // edge. ALIGN_RIGHT ends every line at the block's right edge, and any other value
            // centers each line on textX.
            if (this.style.getAlign() == TextStyle.ALIGN_LEFT) {
                canvas.drawText(str, (textX - this.textBounds.width() / 2), y, p);
            } else if (this.style.getAlign() == TextStyle.ALIGN_RIGHT) {
                canvas.drawText(str, (textX + this.textBounds.width() / 2) - lineWidth, y, p);
            } else {
                canvas.drawText(str, (textX - lineWidth / 2), y, p);
            }
            y += lineHeight;
        }
    }

    private void applyPaintStyle() {
        float blur = this.style.getBlurRadius();
        // SOLID keeps the glyph opaque and adds a blurred halo outside it; a zero radius clears
        // any mask left from an earlier draw, since the paint is reused.
        if (blur > 0) {
            BlurMaskFilter mask = new BlurMaskFilter(blur, BlurMaskFilter.Blur.SOLID);
            this.textPaint.setMaskFilter(mask);
        } else {
            this.textPaint.setMaskFilter(null);
        }
        this.textPaint.setFakeBoldText(this.style.isBold());
        this.textPaint.setColor(this.style.getColor());
        // Called after setColor so it replaces the colour's alpha: transparency 0 gives alpha 255
        // and 255 gives 0.
        this.textPaint.setAlpha(255 - this.style.getTransparency());
        //设置字体
        FontHolder holder = this.style.getFont();
        // With no font, both paints keep whatever typeface they already had.
        if (null != holder) {
            this.textPaint.setTypeface(holder.typeface);
            this.strokePaint.setTypeface(holder.typeface);
        }
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return (float) Math.sqrt(x * x + y * y);
    }

    public void drawText(Canvas canvas) {
        applyPaintStyle();
        // Cleared because the loop below only accumulates into it.
        textBounds.set(0, 0, 0, 0);
        Rect bounds = new Rect();
        Paint.FontMetricsInt fontMetricInt = this.textPaint.getFontMetricsInt();
        // Line height excludes leading, and the same value spaces every line in drawLines.
        int textHeight = Math.abs(fontMetricInt.ascent) + Math.abs(fontMetricInt.descent);
        Log.d("TextStickerItem", "text_height:" + textHeight);
        //逐行累加文字区域
        for (int i = 0; i < this.lines.size(); i++) {
            String str = this.lines.get(i).trim();
            this.textPaint.getTextBounds(str, 0, str.length(), bounds);
            // A blank or all-space line measures empty, so it is given the full line height and
            // still takes up vertical space.
            if (bounds.height() <= 0) {
                bounds.set(0, 0, 0, textHeight);
            }
            RectUtils.appendLine(this.textBounds, bounds, 0, textHeight);
        }
        // textBounds is built at the origin, so this offset centers the block: width 400, height
        // 200 and center (540, 960) give left 340, top 860.
        int textStartY = this.centerY - textBounds.height() / 2;
        //移动矩形到指定位置
        this.textBounds.offset(this.centerX - textBounds.width() / 2, textStartY);
        Log.d("TextStickerItem", "mTextRect.height():" + textBounds.height());

        // borderRect is rebuilt from the text on every draw, so its earlier offsets from translate
        // are overwritten here.
        this.borderRect.set(this.textBounds.left - PADDING, this.textBounds.top - PADDING, this.textBounds.right
                + PADDING, this.textBounds.bottom + PADDING);
        //贴纸缩放
        RectUtils.scaleRect(this.borderRect, this.scale);
        canvas.save();
        //缩放
        canvas.scale(this.scale, this.scale, this.borderRect.centerX(), this.borderRect.centerY());
        //旋转
        canvas.rotate(rotation, this.borderRect.centerX(), this.borderRect.centerY());
        //绘制描边
        if (this.style.isStrokeEnabled()) {
            int strokeColor = this.style.getStrokeColor();
            int strokeWidth = this.style.getStrokeWidth();
            this.strokePaint.setColor(strokeColor);
            this.strokePaint.setStrokeWidth(strokeWidth);
            drawLines(canvas, this.centerX, textStartY, textHeight, this.strokePaint);
        }
        //绘制文字
        drawLines(canvas, this.centerX, textStartY, textHeight, this.textPaint);
        canvas.restore();
    }

    public TextStyle getStyle() {
        return style;
    }

    /**
     * Returns false for null or empty text so drawContent draws nothing; split drops trailing
     * empty strings, so "a\n\n" yields one line, while leading and middle blank lines stay.
     */
    protected boolean splitLines() {
        if (TextUtils.isEmpty(style.getText())) {
            return false;
        }
        this.lines.clear();
        String[] strings = style.getText().split("\n");
        for (String s : strings) {
            this.lines.add(s);
        }
        return lines.size() > 0;
    }

    /**
     * 设置视图宽高
     *
     * @param width
     * @param height
     */
    public void setCanvasSize(int width, int height) {
        this.viewWidth = width;
        this.centerY = height / 2;
        // Resets the sticker to unrotated, unscaled and centered in the view.
        this.rotation = 0f;
        this.scale = 1f;
        this.centerX = width / 2;
    }

    public void setStyle(TextStyle style) {
        this.style = style;
        this.textPaint.setColor(style.getColor());
    }

    @Override
    public void setScale(float scale) {
        // Out-of-range values are ignored rather than clamped, unlike the gesture path in rotate.
        if (scale < minScale || scale > maxScale) {
            return;
        }
        this.scale = scale;
    }

    @Override
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    @Override
    public void rotate(float x, float y, float tx, float ty) {
        // sf is the touch point's distance from the border center divided by the border's
        // half-diagonal: a 300x400 border has half-diagonal 250, so a touch 500 px away gives sf
        // 2.
        float tempRadius = (float) Math.sqrt((borderRect.width() * borderRect.width() + borderRect.height()
                * borderRect.height()) / 4.0f);
        float currentRadius = (float) Math.sqrt((tx - borderRect.centerX())
                * (tx - borderRect.centerX()) + (ty - borderRect.centerY()) * (ty - borderRect.centerY()));
        float sf = currentRadius / tempRadius;
        // Law of cosines on the triangle of border center, previous point (x, y) and current point
        // (tx, ty): a and c are the two radii, b is the chord, and the angle at the center is the
        // turn.
        double a = distance(x, y, borderRect.centerX(), borderRect.centerY());
        double b = distance(tx, ty, x, y);
        double c = distance(tx, ty, borderRect.centerX(), borderRect.centerY());
        double cosB = (a * a + c * c - b * b) / (a * 2 * c);
        // Rounding can push cosB just above 1, which would make acos return NaN; clamping gives 0
        // degrees.
        if (cosB > 1) {
            System.out.println(" sf:" + sf + " cosB:" + cosB);
            cosB = 1;
        }
        double radianB = Math.acos(cosB);
        float degreeRotate = (float) (radianB / Math.PI * 180);

        // acos gives only an unsigned 0 to 180 degrees, so the branches below choose the sign from
        // the quadrants and slopes of the two center-relative vectors.
        float x1 = x - borderRect.centerX();
        float x2 = tx - borderRect.centerX();
        float y1 = y - borderRect.centerY();
        float y2 = ty - borderRect.centerY();
        if (x1 == 0) {
            if ((x2 > 0 && y1 >= 0 && y2 >= 0) || (x2 < 0 && y1 < 0 && y2 < 0)) {
                degreeRotate = -degreeRotate;
            }
        } else if (x2 == 0) {
            if ((x1 < 0 && y1 >= 0 && y2 >= 0) || (x1 > 0 && y1 < 0 && y2 < 0)) {
                degreeRotate = -degreeRotate;
            }
        } else {
            if (x1 != 0 && x2 != 0 && (y1 / x1) < (y2 / x2)) {
                if ((x1 < 0 && x2 > 0 && y1 >= 0 && y2 >= 0) || (x2 < 0 && x1 > 0 && y1 < 0 && y2 < 0)) {
                    degreeRotate = -degreeRotate;
                }

            } else {
                if (!((x2 < 0 && x1 > 0 && y1 >= 0 && y2 >= 0) || (x2 > 0 && x1 < 0 && y1 < 0 && y2 < 0))) {
                    degreeRotate = -degreeRotate;
                }

            }

        }

        // Each gesture step multiplies the current scale by sf.
        scale *= sf;
        // The result is clamped to [minScale, maxScale].
        if (scale < minScale) {
            scale = minScale;
        } else if (scale >= maxScale) {
            scale = maxScale;
        }
        // Rotation accumulates without wrapping to 0 to 360.
        this.rotation += degreeRotate;
    }

    @Override
    public void translate(float tx, float ty) {
        // The int cast truncates toward zero, so a 0.6 px move leaves the center unchanged.
        this.centerX = (int) (this.centerX + tx);
        this.centerY = (int) (this.centerY + ty);
        // These rects are rebuilt from the center on the next draw; offsetting them keeps hit
        // tests aligned until then.
        this.borderRect.offset(tx, ty);
        this.deleteIconRect.offset(tx, ty);
        this.rotateIconRect.offset(tx, ty);
        this.rotateRect.offset(tx, ty);
        this.deleteRect.offset(tx, ty);
    }

    /**
     * Places this sticker at the given item's center shifted by a random 0 to 49 dp on each axis
     * with a random sign, and copies its rotation and scale; the style is not copied here.
     */
    public void copyWithOffset(TextStickerItem item, int viewWidth, int viewHeight) {
        Random random = new Random();
        this.viewWidth = viewWidth;
        if (random.nextBoolean()) {
            this.centerX = item.centerX + DisplayUtils.dpToPx(random.nextInt(50));
        } else {
            this.centerX = item.centerX - DisplayUtils.dpToPx(random.nextInt(50));
        }
        if (random.nextBoolean()) {
            this.centerY = item.centerY + DisplayUtils.dpToPx(random.nextInt(50));
        } else {
            this.centerY = item.centerY - DisplayUtils.dpToPx(random.nextInt(50));
        }
        this.rotation = item.rotation;
        this.scale = item.scale;
    }

    /**
     * Handles appear only while the sticker is selected.
     */
    public void drawItem(Canvas canvas) {
        drawContent(canvas, isSelected());
    }

    public void drawInTimeRange(Canvas canvas, long timeMs) {
        if (isTimeLimited()) {
            // When time-limited, the sticker shows only for start <= time < end; otherwise it shows at
            // every time. Handles are never drawn here.
            if (timeMs >= getStartTime() && timeMs < getEndTime()) {
                drawContent(canvas, false);
            }
        } else {
            drawContent(canvas, false);
        }
    }

    /**
     * drawText must run before drawHandles because the handle rects are derived from the
     * borderRect it computes.
     */
    public void drawContent(Canvas canvas, boolean drawHandle) {
        if (!splitLines()) {
            return;
        }
        drawText(canvas);
        drawHandles(canvas, drawHandle);
    }

    @Override
    public int getType() {
        return TYPE_TEXT;
    }
}
