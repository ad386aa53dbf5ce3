/*
 * Holds the editable look of a text sticker: its text, fill colour, alignment, transparency, font,
 * blur, stroke settings and bold flag. Every setter except setListener stores the new value and
 * then calls the single optional listener, so the listener reads the updated state.
 * TextStickerItem reads these getters on each draw.
 */
package com.brivaza.gifmaker.sticker;

import android.graphics.Color;

import com.xinlan.imageeditlibrary.dragon.FontHolder;

/**
 * 文本样式
 */
public class TextStyle {

    /**
     * Null by default, and TextStickerItem draws nothing while it is null or empty.
     */
    private String text;
    /**
     * Defaults: black fill, centred, white stroke 12 px wide and enabled, no blur,
     * transparency 0.
     */
    private int color = COLOR_BLACK;
    private int align = ALIGN_CENTER;
    /**
     * Subtracted from 255 to give the fill alpha.
     */
    private int transparency;
    private FontHolder font;
    /**
     * Values above 0 turn on a blur mask, and 0 turns it off.
     */
    private float blurRadius;
    private int strokeColor = COLOR_WHITE;
    private int strokeWidth = DEFAULT_STROKE_WIDTH;
    private boolean bold;
    private boolean strokeEnabled =true;
    public static final int COLOR_BLACK = Color.BLACK;
    public static final int COLOR_WHITE = Color.WHITE;
    public static final int DEFAULT_STROKE_WIDTH = 12;

    /**
     * The values the text style tab writes (0 居中, 1 居左, 2 居右) and TextPreviewView and
     * TextStickerItem.drawLines read.
     */
    public static final int ALIGN_CENTER = 0;
    public static final int ALIGN_LEFT = 1;
    public static final int ALIGN_RIGHT = 2;

    /**
     * Only one listener is kept; setting another replaces it, and null stops notifications.
     */
    private StyleListener listener;

    public interface StyleListener {
        public void onStyleChanged();
    }

    public TextStyle() {

    }


    public int getTransparency() {
        return transparency;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public String getText() {
        return text;
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public int getColor() {
        return color;
    }

    public int getAlign() {
        return align;
    }

    public FontHolder getFont() {
        return font;
    }


    public boolean isBold() {
        return bold;
    }

    public boolean isStrokeEnabled() {
        return strokeEnabled;
    }

    public void setTransparency(int transparency) {
        this.transparency = transparency;
        if (this.listener != null) {
            this.listener.onStyleChanged();
        }
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        if (this.listener != null) {
            this.listener.onStyleChanged();
        }
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        if (this.listener != null) {
            this.listener.onStyleChanged();
        }
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        if (this.listener != null) {
            this.listener.onStyleChanged();
        }
    }

    public void setText(String text) {
        this.text = text;
        if (this.listener != null) {
            this.listener.onStyleChanged();
        }
    }

    public void setStrokeEnabled(boolean strokeEnabled) {
        this.strokeEnabled = strokeEnabled;
        if (this.listener != null) {
            this.listener.onStyleChanged();
        }
    }

    public void setListener(StyleListener listener) {
        this.listener = listener;
    }

    public void setBlurRadius(float blurRadius) {
        this.blurRadius = blurRadius;
        if (this.listener != null) {
            this.listener.onStyleChanged();
        }
    }

    public void setColor(int color) {
        this.color = color;
        if (this.listener != null) {
            this.listener.onStyleChanged();
        }
    }

    public void setAlign(int align) {
        this.align = align;
        if (this.listener != null) {
            this.listener.onStyleChanged();
        }
    }

    public void setFont(FontHolder font) {
        this.font = font;
        if (this.listener != null) {
            this.listener.onStyleChanged();
        }
    }

    /**
     * Copies the text, colour, transparency, bold flag, blur, alignment and font; stroke colour,
     * width and enabled state keep their field defaults, and no listener is attached, so the copy
     * notifies nobody until setListener is called.
     */
    public TextStyle(TextStyle anotherStyle) {
        this.text = anotherStyle.getText();
        this.color = anotherStyle.getColor();
        this.transparency = anotherStyle.getTransparency();
        this.bold = anotherStyle.bold;
        this.blurRadius = anotherStyle.blurRadius;
        this.align = anotherStyle.align;
        this.font = anotherStyle.getFont();
    }

}
