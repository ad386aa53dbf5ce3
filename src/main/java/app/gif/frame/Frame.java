/*
 * Holds one frame of a GIF being built: its pixels as a bitmap or a file path, its index, its
 * display delay and a start and end time. The type constants record whether the frame came from a
 * video, a GIF or a still image. Each constructor fills only the fields its source has and leaves
 * the rest at zero or null.
 */
package app.gif.frame;

import android.graphics.Bitmap;

import com.brivaza.gifmaker.sticker.TimeRange;

public class Frame  implements TimeRange {

    private long startTime;
    private long endTime;
    public Bitmap bitmap;
    public int delay;
    public int index;

    /**
     * Kinds stored in type: VideoFrameSource uses TYPE_VIDEO, and GifFrameSource uses TYPE_GIF.
     */
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_GIF = 1;
    public static final int TYPE_IMAGE = 2;

    public int type;

    public String path;


    /**
     * Loop count, width, height and duration are set only through their setters, never by a
     * constructor.
     */
    private int loopCount;

    private int width;
    private int height;
    private int duration;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    @Override
    public void setStartTime(long time) {
        this.startTime = time;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    public Frame(int type, Bitmap bitmap, int index) {
        this.type = type;
        this.bitmap = bitmap;
        this.index = index;
    }

    public Frame(int type, int index, int delay, String path) {
        this.type = type;
        this.index = index;
        this.delay = delay;
        this.path = path;
    }

    public Frame(int type, int index, int delay, Bitmap bitmap) {
        this.type = type;
        this.index = index;
        this.delay = delay;
        this.bitmap = bitmap;
    }


}
