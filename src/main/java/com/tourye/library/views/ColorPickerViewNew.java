/*
 * The colour lives only in the hsv array. setColor and touches write it, onDraw paints both parts
 * and their markers from it, and getColor converts it back. The part a gesture edits is fixed at
 * ACTION_DOWN in onHueBar, and only touches, not setColor, call the listener.
 */
package com.tourye.library.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * HSV colour picker: a saturation/value square for the current hue with a hue bar below it.
 * Touching either part changes the colour and reports it through the listener.
 */
public class ColorPickerViewNew extends View {
    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    private final float[] hsv = {0f, 1f, 1f};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint marker = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangedListener listener;
    private boolean onHueBar;

    public ColorPickerViewNew(Context context) {
        this(context, null);
    }

    public ColorPickerViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        marker.setStyle(Paint.Style.STROKE);
        marker.setStrokeWidth(3);
        marker.setColor(Color.WHITE);
    }

    /**
     * The hue bar takes the bottom sixth and the square ends 8 px above it: at height 600 the bar
     * spans 500 to 600 and the square 0 to 492.
     */
    private float barHeight() {
        return getHeight() / 6f;
    }

    private float squareHeight() {
        return getHeight() - barHeight() - 8;
    }

    public void setColor(int color) {
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        float sh = squareHeight();
        int hueColor = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        // White to the pure hue across, then transparent to black downward over it, gives
        // saturation along x and value along y.
        paint.setShader(new LinearGradient(0, 0, w, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, sh, paint);
        paint.setShader(new LinearGradient(0, 0, 0, sh, Color.TRANSPARENT, Color.BLACK, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, sh, paint);
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            // Seven stops at 0, 60 up to 360 degrees, the last wrapped to 0, so the bar runs red
            // to red.
            hues[i] = Color.HSVToColor(new float[]{i * 60f % 360f, 1f, 1f});
        }
        float top = getHeight() - barHeight();
        paint.setShader(new LinearGradient(0, 0, w, 0, hues, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, top, w, getHeight(), paint);
        paint.setShader(null);
        canvas.drawCircle(hsv[1] * w, (1 - hsv[2]) * sh, 10, marker);
        canvas.drawRect(hsv[0] / 360f * w - 3, top, hsv[0] / 360f * w + 3, getHeight(), marker);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // x is clamped to the view, so saturation and hue stay in range when the finger leaves it
        // sideways.
        float x = Math.max(0, Math.min(event.getX(), getWidth()));
        float y = event.getY();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            onHueBar = y > squareHeight();
        }
        // Without a width the divisions below mean nothing, so the event is consumed unchanged.
        if (getWidth() == 0) return true;
        if (onHueBar) {
            hsv[0] = Math.min(x / getWidth() * 360f, 359.9f);
        } else {
            hsv[1] = x / getWidth();
            // y is clamped to the square: with a 492 px square, y 123 gives value 0.75, and
            // dragging below it gives 0.
            hsv[2] = 1 - Math.max(0, Math.min(y, squareHeight())) / squareHeight();
        }
        invalidate();
        if (listener != null) listener.onColorChanged(getColor());
        return true;
    }
}
