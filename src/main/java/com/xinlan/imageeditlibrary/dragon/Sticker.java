/*
 * Contract that MixView and StickerDrawer use for each sticker: handle and content rectangles,
 * selection and lock flags, scale, rotation, and the move and rotate-and-scale actions. MixView
 * casts by TYPE_BITMAP or TYPE_TEXT and draws no other type.
 */
package com.xinlan.imageeditlibrary.dragon;

import android.graphics.RectF;

public interface Sticker {
    int TYPE_BITMAP = 0, TYPE_TEXT = 1;

    int getType();

    RectF getDeleteRect();

    RectF getRotateRect();

    void setLocked(boolean locked);

    boolean isSelected();

    void setSelected(boolean selected);

    float getScale();

    void setScale(float scale);

    void setRotation(float rotation);

    void rotateAndScale(float sx, float sy, float x, float y);

    boolean isLocked();

    void move(float x, float y);

    RectF getContentRect();

    float getRotation();

    void setMoveListener(BaseSticker.MoveListener moveListener);
}
