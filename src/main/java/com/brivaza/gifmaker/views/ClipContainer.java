package com.brivaza.gifmaker.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.brivaza.gifmaker.utils.ClipConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The clip bar under a video: its thumbnails side by side over the whole video, a handle at each
 * end of the clip and a line at the playing position. Dragging a handle moves the clip's start or
 * end (the clip stays at most ClipConfig.Limits.getMaxDuration() long); touching elsewhere seeks
 * within the clip. Each move is reported with releaseSeek false, the lift with true.
 */
public class ClipContainer extends View {

    private static final int DIRECTION_START = 0;
    private static final int DIRECTION_END = 1;
    private static final int SEEK = 2;
    /**
     * The shortest clip the handles leave, in ms.
     */
    private static final long MIN_DURATION = 500;

    private final List<Bitmap> list = new ArrayList<>();
    private ClipListener callback;
    private long duration;
    private long clipStart;
    private long clipEnd;
    private long progress;
    private int touched = -1;
    private final float handleWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public ClipContainer(Context context) {
        this(context, null);
    }

    public ClipContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        handleWidth = 12 * context.getResources().getDisplayMetrics().density;
    }

    public interface ClipListener {
        void onClipSeek(long timeMs, boolean releaseSeek);

        void onClipRangeChanged(int direction, long start, long end, boolean releaseSeek);
    }

    public void setCallback(ClipListener callback) {
        this.callback = callback;
    }

    /**
     * The thumbnails by index; a slot stays null until its thumbnail arrives.
     */
    public List<Bitmap> getList() {
        return list;
    }

    public void setThumbnailCount(int count) {
        list.clear();
        for (int i = 0; i < count; i++) {
            list.add(null);
        }
        postInvalidate();
    }

    /**
     * May be called from any thread.
     */
    public void setThumbnail(int index, Bitmap bitmap) {
        list.set(index, bitmap);
        postInvalidate();
    }

    /**
     * Spreads count thumbnails over a video of duration ms and selects its first
     * getMaxDuration() ms.
     */
    public void initDuration(long duration, int count) {
        this.duration = duration;
        while (list.size() < count) {
            list.add(null);
        }
        clipStart = 0;
        clipEnd = Math.min(duration, ClipConfig.Limits.getMaxDuration());
        invalidate();
    }

    /**
     * Moves the position line; now is the wall-clock time of the tick.
     */
    public void updateProgress(long position, long now) {
        progress = position;
        invalidate();
    }

    private float left() {
        return handleWidth;
    }

    private float stripWidth() {
        return getWidth() - 2 * handleWidth;
    }

    private float xOf(long time) {
        return duration == 0 ? left() : left() + stripWidth() * time / duration;
    }

    private long timeOf(float x) {
        long time = (long) ((x - left()) / stripWidth() * duration);
        return Math.max(0, Math.min(duration, time));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = list.size();
        float slot = count == 0 ? 0 : stripWidth() / count;
        for (int i = 0; i < count; i++) {
            RectF rect = new RectF(left() + slot * i, 0, left() + slot * (i + 1), getHeight());
            Bitmap bitmap = list.get(i);
            if (bitmap == null || bitmap.isRecycled()) {
                paint.setColor(0xFF9E9E9E);
                canvas.drawRect(rect, paint);
            } else {
                canvas.drawBitmap(bitmap, null, rect, paint);
            }
        }
        float startX = xOf(clipStart);
        float endX = xOf(clipEnd);
        // Outside the clip the strip is shaded; the handles are amber, the position line white.
        paint.setColor(0x99000000);
        canvas.drawRect(left(), 0, startX, getHeight(), paint);
        canvas.drawRect(endX, 0, getWidth() - handleWidth, getHeight(), paint);
        paint.setColor(0xFFFFC107);
        canvas.drawRect(startX - handleWidth, 0, startX, getHeight(), paint);
        canvas.drawRect(endX, 0, endX + handleWidth, getHeight(), paint);
        paint.setColor(0xFFFFFFFF);
        float progressX = xOf(progress);
        canvas.drawRect(progressX - 1, 0, progressX + 1, getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (duration == 0) {
            return false;
        }
        float x = event.getX();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (Math.abs(x - (xOf(clipStart) - handleWidth / 2)) <= handleWidth) {
                touched = DIRECTION_START;
            } else if (Math.abs(x - (xOf(clipEnd) + handleWidth / 2)) <= handleWidth) {
                touched = DIRECTION_END;
            } else {
                touched = SEEK;
            }
        }
        boolean release = event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL;
        long time = timeOf(x);
        long max = ClipConfig.Limits.getMaxDuration();
        long min = Math.min(MIN_DURATION, duration);
        if (touched == DIRECTION_START) {
            clipStart = Math.max(Math.max(0, clipEnd - max), Math.min(time, clipEnd - min));
        } else if (touched == DIRECTION_END) {
            clipEnd = Math.min(Math.min(duration, clipStart + max), Math.max(time, clipStart + min));
        }
        if (callback != null) {
            if (touched == SEEK) {
                callback.onClipSeek(Math.max(clipStart, Math.min(clipEnd, time)), release);
            } else {
                callback.onClipRangeChanged(touched, clipStart, clipEnd, release);
            }
        }
        invalidate();
        return true;
    }
}
