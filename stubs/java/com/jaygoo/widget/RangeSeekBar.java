// Stand-in for com.jaygoo.widget.RangeSeekBar of Jay-Goo's RangeSeekBar v3 (not served by any registry here): a
// working slider with one thumb (rsb_mode="single") or two (rsb_mode="range") between rsb_min and rsb_max. Dragging
// a thumb reports onStartTrackingTouch / onRangeChanged(.., true) / onStopTrackingTouch; setProgress reports
// onRangeChanged(.., false), as the library does. Only the members the app calls are here.
package com.jaygoo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zixuan.gifmaker.R;

public class RangeSeekBar extends View {
    public static final int SEEKBAR_MODE_SINGLE = 1;
    public static final int SEEKBAR_MODE_RANGE = 2;

    private float min;
    private float max;
    private final int mode;
    private float left;
    private float right;
    private boolean draggingLeft;
    private boolean dragging;
    private String indicatorText;
    private CharSequence[] tickMarkTexts;
    private int tickMarkGravity;
    private int tickMarkMode;
    private int tickMarkTextMargin;
    private OnRangeChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
        min = a.getFloat(R.styleable.RangeSeekBar_rsb_min, 0);
        max = a.getFloat(R.styleable.RangeSeekBar_rsb_max, 100);
        // Only rsb_min, rsb_max and rsb_mode are read; the library's other styleable attributes,
        // such as its colours and thumb size, are ignored here.
        mode = a.getInt(R.styleable.RangeSeekBar_rsb_mode, SEEKBAR_MODE_SINGLE);
        a.recycle();
        left = min;
        right = max;
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    /** As the library: the thumbs keep their places on the bar (their fractions), and nothing is reported. */
    public void setRange(float min, float max) {
        float l = max > min && this.max > this.min ? (left - this.min) / (this.max - this.min) : 0;
        float r = this.max > this.min ? (right - this.min) / (this.max - this.min) : 1;
        this.min = min;
        this.max = max;
        left = min + l * (max - min);
        right = min + r * (max - min);
        invalidate();
    }

    public void setProgress(float value) {
        setProgress(value, right);
    }

    public void setProgress(float leftValue, float rightValue) {
        left = clamp(leftValue);
        right = mode == SEEKBAR_MODE_RANGE ? Math.max(left, clamp(rightValue)) : max;
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, left, right, false);
        }
    }

    public SeekBarState[] getRangeSeekBarState() {
        SeekBarState l = new SeekBarState();
        l.value = left;
        SeekBarState r = new SeekBarState();
        r.value = right;
        return new SeekBarState[]{l, r};
    }

    public int getProgressLeft() {
        return (int) left;
    }

    public int getProgressRight() {
        return (int) right;
    }

    public void setIndicatorText(String text) {
        indicatorText = text;
        invalidate();
    }

    public void setTickMarkTextArray(CharSequence[] texts) {
        tickMarkTexts = texts;
        invalidate();
    }

    /**
     * Kept but never read by onDraw, which always spaces tick texts evenly; the library uses
     * gravity and tick mark mode to place them.
     */
    public void setTickMarkLayoutGravity(int gravity) {
        tickMarkGravity = gravity;
    }

    public void setTickMarkMode(int mode) {
        tickMarkMode = mode;
    }

    public void setTickMarkTextMargin(int margin) {
        tickMarkTextMargin = margin;
        requestLayout();
    }

    private float clamp(float v) {
        return Math.max(min, Math.min(max, v));
    }

    private float trackWidth() {
        return Math.max(1, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * thumbRadius());
    }

    private float thumbRadius() {
        return 10 * getResources().getDisplayMetrics().density;
    }

    private float xOf(float value) {
        float fraction = max > min ? (value - min) / (max - min) : 0;
        return getPaddingLeft() + thumbRadius() + fraction * trackWidth();
    }

    private float valueAt(float x) {
        float fraction = (x - getPaddingLeft() - thumbRadius()) / trackWidth();
        return clamp(min + fraction * (max - min));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = (int) (thumbRadius() * 2 + paint.getTextSize() * 2 + tickMarkTextMargin)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getPaddingTop() + paint.getTextSize() + thumbRadius();
        paint.setStrokeWidth(thumbRadius() / 3);
        // The track, progress and thumb colours and the 10dp thumb radius are fixed in this stub,
        // where the library takes them from its attributes.
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(xOf(min), cy, xOf(max), cy, paint);
        paint.setColor(0xFFFF9800);
        boolean range = mode == SEEKBAR_MODE_RANGE;
        canvas.drawLine(xOf(range ? left : min), cy, xOf(range ? right : left), cy, paint);
        canvas.drawCircle(xOf(left), cy, thumbRadius(), paint);
        if (mode == SEEKBAR_MODE_RANGE) {
            canvas.drawCircle(xOf(right), cy, thumbRadius(), paint);
        }
        paint.setColor(Color.DKGRAY);
        if (dragging && indicatorText != null) {
            float x = xOf(draggingLeft ? left : right);
            canvas.drawText(indicatorText, x - paint.measureText(indicatorText) / 2, cy - thumbRadius() - 2, paint);
        }
        if (tickMarkTexts != null && tickMarkTexts.length > 0) {
            float y = cy + thumbRadius() + tickMarkTextMargin / 2f + paint.getTextSize();
            for (int i = 0; i < tickMarkTexts.length; i++) {
                String t = String.valueOf(tickMarkTexts[i]);
                float x = tickMarkTexts.length == 1 ? xOf(min) : xOf(min + (max - min) * i / (tickMarkTexts.length - 1));
                canvas.drawText(t, x - paint.measureText(t) / 2, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float value = valueAt(event.getX());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                draggingLeft = mode != SEEKBAR_MODE_RANGE || Math.abs(value - left) <= Math.abs(value - right);
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this, draggingLeft);
                }
                moveTo(value);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveTo(value);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveTo(value);
                dragging = false;
                invalidate();
                if (listener != null) {
                    listener.onStopTrackingTouch(this, draggingLeft);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveTo(float value) {
        if (draggingLeft) {
            left = mode == SEEKBAR_MODE_RANGE ? Math.min(value, right) : value;
        } else {
            right = Math.max(value, left);
        }
        invalidate();
        if (listener != null) {
            listener.onRangeChanged(this, left, right, true);
        }
    }
}
