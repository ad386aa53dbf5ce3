/*
 * Describes a text sticker's content and style: text, size, colour, alignment, font, bold flag and
 * a type value. Each setter except setListener stores its value and then calls the single
 * ChangeListener, if one is set, so the owner can react; setting several fields fires one callback
 * per field.
 */
package com.xinlan.imageeditlibrary.dragon;

public class StickerInfo {
    public interface ChangeListener {
        void onChanged();
    }

    /**
     * Holds one listener only; setListener replaces any earlier one, and null turns notification
     * off.
     */
    private ChangeListener listener;
    private int type;
    private String text;
    private int alignment;
    private FontHolder font;
    private float textSize;
    private int color;
    private boolean bold;

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getColor() {
        return color;
    }

    public int getAlignment() {
        return alignment;
    }

    public FontHolder getFont() {
        return font;
    }

    public boolean isBold() {
        return bold;
    }

    /**
     * The listener fires even when the new value equals the old one.
     */
    public void setType(int type) {
        this.type = type;
        if (listener != null)
            listener.onChanged();
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        if (listener != null)
            listener.onChanged();
    }

    public void setText(String text) {
        this.text = text;
        if (listener != null)
            listener.onChanged();
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        if (listener != null)
            listener.onChanged();
    }

    public void setColor(int color) {
        this.color = color;
        if (listener != null)
            listener.onChanged();
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
        if (listener != null)
            listener.onChanged();
    }

    public void setFont(FontHolder font) {
        this.font = font;
        if (listener != null)
            listener.onChanged();
    }
}
