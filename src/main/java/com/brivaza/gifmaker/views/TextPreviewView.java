/*
 * Previews a TextStyle in two ways. applyOptions styles the inherited TextView paint and sets its
 * text and gravity. onDraw, after the TextView's own drawing, rebuilds two paints each frame,
 * splits the style's text into lines and draws them itself, outline first when stroke is enabled
 * and then fill, each line placed by drawLines. Line spacing and block height come from each
 * line's bounds measured with textPaint; horizontal anchors come from the measured view width.
 */
package com.brivaza.gifmaker.views;

import util.DisplayUtils;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.brivaza.gifmaker.sticker.TextStyle;
import com.xinlan.imageeditlibrary.dragon.FontHolder;

import java.util.ArrayList;
import java.util.List;

public class TextPreviewView extends AppCompatTextView {

    public static final int DEFAULT_TEXT_SIZE = 32;

    /**
     * Pixel size used by both custom paints, computed in init from twice DEFAULT_TEXT_SIZE.
     */
    public int textSize;

    /**
     * Text lines drawn by onDraw, refilled by splitLines on each frame.
     */
    private List<String> lines = new ArrayList<>();

    private int viewWidth,viewHeight;

    private Context context;

    private TextStyle stickerOptions;

    private Paint textPaint,strokePaint;

    public TextPreviewView(Context context) {
        super(context);
        init(context);
    }

    public TextPreviewView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TextPreviewView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * ALIGN_LEFT starts lines at drawX, ALIGN_RIGHT ends them there, anything else centers them. The
     * block is centered vertically: with viewHeight 400, totalHeight 100 and fontY 40, the first
     * baseline is at 170 and each further line is lineHeight lower. Widths come from textPaint
     * even when drawing the outline, so outline and fill line up.
     */
    private void drawLines(Canvas canvas,float lineHeight,int totalHeight,float drawX,Paint paint) {
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        int fontY = Math.abs(fontMetrics.top) + Math.abs(fontMetrics.bottom);
        int centerY = viewHeight/2;
        Rect rect = new Rect();
        for (int i = 0; i < lines.size(); i++) {
            textPaint.getTextBounds(lines.get(i),0,lines.get(i).length(),rect);
            int width = rect.width();
            if(stickerOptions.getAlign() == TextStyle.ALIGN_LEFT) {
                canvas.drawText(lines.get(i),drawX,centerY - totalHeight/2 + fontY/2 + i * lineHeight,paint);
            } else if(stickerOptions.getAlign() == TextStyle.ALIGN_RIGHT) {
                canvas.drawText(lines.get(i), drawX - width,centerY - totalHeight/2 + fontY/2 + i * lineHeight,paint);
            } else {
                canvas.drawText(lines.get(i),drawX - width/2,centerY - totalHeight/2 + fontY/2 + i * lineHeight,paint);

            }

        }
    }

    private void init(Context context) {
        this.context = context;
        textSize = DisplayUtils.spToPx(context,DEFAULT_TEXT_SIZE * 2);
    }

    private void initPaints() {
        // New paints every frame, so a typeface or mask filter set for an earlier style does not
        // carry over.
        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        textPaint.setDither(true);
        strokePaint = new TextPaint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setTextSize(textSize);
        strokePaint.setDither(true);
    }

    private int[] getTotalWidthAndHeight() {
        // Index 0 is the widest line and index 1 the sum of every line's bounds height; an empty
        // list gives {0, 0}.
        int[] ret = new int[2];
        Rect rect = new Rect();
        for (String text :lines) {
            textPaint.getTextBounds(text,0,text.length(),rect);
            int textWidth = rect.width();
            int textHeight = rect.height();
            ret[0] = Math.max(ret[0],textWidth);
            ret[1] += textHeight;
        }
        return ret;
    }

    protected void splitLines(String text) {
        // Cleared first so repeated draws do not stack lines from earlier frames.
        lines.clear();
        if(TextUtils.isEmpty(stickerOptions.getText())) {
            return;
        }
        // Splits the style's text on newlines. String.split drops trailing empty strings, so "a"
        // followed by two newlines yields a single line.
        String[] lines = stickerOptions.getText().split("\n");
        for (String line:lines) {
            this.lines.add(line);
        }
    }

    public void applyOptions() {
        setTextColor(stickerOptions.getColor());

        setAlpha(255 - stickerOptions.getTransparency());

        TextPaint paint = getPaint();
        // Changes the inherited TextView paint, not textPaint or strokePaint, which onDraw
        // rebuilds separately.
        paint.setTextSize(DisplayUtils.spToPx(DEFAULT_TEXT_SIZE));

        paint.setFakeBoldText(stickerOptions.isBold());

        float blurRadius = stickerOptions.getBlurRadius();
        if(blurRadius > 0) {
            BlurMaskFilter maskFilter = new BlurMaskFilter(blurRadius,BlurMaskFilter.Blur.SOLID);
            paint.setMaskFilter(maskFilter);
        } else {
            paint.setMaskFilter(null);
        }

        FontHolder holder = stickerOptions.getFont();
        if(holder != null) {
            paint.setTypeface(holder.typeface);
        }

        // Same alignment as drawLines: left, right, anything else centered.
        if(stickerOptions.getAlign() == TextStyle.ALIGN_LEFT) {
            setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        } else if(stickerOptions.getAlign() == TextStyle.ALIGN_RIGHT) {
            setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        } else {
            setGravity(Gravity.CENTER);
        }

        setText(stickerOptions.getText());
        invalidate();
    }

    /**
     * Index 0 is the widest and index 1 the tallest line bounds; onDraw uses the tallest as the
     * line spacing.
     */
    public int[] getMaxWidthAndHeight() {
        Rect rect = new Rect();
        int[] ret = new int[2];
        for (String text:lines) {
            textPaint.getTextBounds(text,0,text.length(),rect);
            int textWidth = rect.width();
            int textHeight = rect.height();
            ret[0] = Math.max(ret[0],textWidth);
            ret[1] = Math.max(ret[1],textHeight);
        }

        return ret;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(stickerOptions == null) {
            // CLEAR mode wipes the canvas to transparent, removing whatever the TextView itself
            // just drew.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            return;
        }

        initPaints();

        String text = stickerOptions.getText();
        if(TextUtils.isEmpty(text)) {
            return;
        }
        splitLines(text);

        textPaint.setColor(stickerOptions.getColor());
        textPaint.setAlpha(255 - stickerOptions.getTransparency());

        textPaint.setFakeBoldText(stickerOptions.isBold());

        float blurRadius = stickerOptions.getBlurRadius();
        if(blurRadius > 0) {
            BlurMaskFilter maskFilter = new BlurMaskFilter(blurRadius,BlurMaskFilter.Blur.SOLID);
            textPaint.setMaskFilter(maskFilter);
        } else {
            textPaint.setMaskFilter(null);
        }

        FontHolder holder = stickerOptions.getFont();
        if(holder != null) {
            textPaint.setTypeface(holder.typeface);
            strokePaint.setTypeface(holder.typeface);
        }

        // Example: bounds heights 40, 50 and 45 give a line spacing of 50 and a block height of
        // 135.
        float lineHeight = getMaxWidthAndHeight()[1];
        int totalHeight = getTotalWidthAndHeight()[1];

        float drawX = 0;
        // Anchors at a tenth, nine tenths or half of the width. With viewWidth 1000 these are 100,
        // 900 and 500, and drawLines starts, ends or centers each line there.
        if(stickerOptions.getAlign() == TextStyle.ALIGN_LEFT) {
            drawX = viewWidth/10;
        } else if(stickerOptions.getAlign() == TextStyle.ALIGN_RIGHT) {
            drawX = viewWidth/10*9;
        } else {
            drawX = viewWidth/2;
        }

        // The outline is drawn first so the fill covers its inner half.
        if(stickerOptions.isStrokeEnabled()) {
            strokePaint.setColor(stickerOptions.getStrokeColor());
            strokePaint.setStrokeWidth(stickerOptions.getStrokeWidth());
            drawLines(canvas,lineHeight,totalHeight,drawX,strokePaint);
        }

        drawLines(canvas,lineHeight,totalHeight,drawX,textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
    }

    public void setTextStickerOptionBean(TextStyle stickerOptions) {
        this.stickerOptions = stickerOptions;
        // Only a null style triggers a redraw here. A new non-null style appears on the next
        // invalidation, such as the one in applyOptions.
        if(stickerOptions == null) {
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch without calling super, so the TextView's own touch handling never
        // runs.
        return true;
    }
}
