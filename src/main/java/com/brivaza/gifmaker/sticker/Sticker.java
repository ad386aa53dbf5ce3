/*
 * Contract StickerView works against to hit-test, select, move, rotate, reorder and time-limit a
 * sticker of any kind, with the type constants deciding which concrete class it casts to.
 */
package com.brivaza.gifmaker.sticker;

import android.graphics.RectF;

/**
 * getType selects the cast in StickerView: TYPE_BITMAP means BitmapSticker, TYPE_TEXT means
 * TextStickerItem, TYPE_GIF means GifSticker.
 */
public interface Sticker extends TimeRange{
    int TYPE_BITMAP = 0;
    int TYPE_TEXT = 1;
    int TYPE_GIF = 2;

    /**
     * Takes a previous and a current touch point; StickerView passes its last and current move
     * positions.
     */
    void rotate(float x1, float y1, float x2, float y2);

    void setScale(float scale);

    void setSelected(boolean isSelected);

    void setLocked(boolean locked);

    float getScale();

    boolean isSelected();

    boolean isLocked();

    int getType();

    void translate(float dx, float dy);

    RectF getDeleteRect();

    RectF getRotateRect();

    RectF getTimeRect();

    RectF getBorderRect();

    float getRotation();

    void setRotation(float rotation);

    RectF getTopRect();

    boolean isTimeLimited();

    void setTimeLimited(boolean timeLimited);
}
