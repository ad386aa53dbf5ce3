package app.media.video;

import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.util.Size;

import java.util.ArrayList;
import java.util.List;

import app.cache.CacheEntry;
import app.camera.size.MediaFormatKt;

/**
 * Turns a decoder's frames into cache entries. It picks the times (µs) at which frames are read:
 * from the clip's start to its end one every speed * step / frameRate seconds of video, or, when an
 * image count is expected, that many spread evenly over the clip. Each frame is scaled to
 * size * scale, upright: for a video rotated by 90 or 270 degrees width and height swap.
 */
public class Encoder {
    private final long startUs;
    private final long endUs;
    private final int frameRate;
    private final double speed;
    private final int step;
    private final int width;
    private final int height;
    private final int rotation;
    private int expectImageCount;
    private int frameCount;

    private Encoder(EncoderBuilder builder, MediaFormat format) {
        startUs = MediaFormatKt.millisToUs(format, builder.startTime);
        // No end time set: up to the end of the video.
        endUs = builder.endTime > 0 ? MediaFormatKt.millisToUs(format, builder.endTime) : MediaFormatKt.getDurationUs(format);
        frameRate = builder.frameRate;
        speed = builder.speed;
        step = builder.step;
        rotation = MediaFormatKt.getRotationDegrees(format);
        int w = (int) Math.round(builder.size.getWidth() * builder.scale);
        int h = (int) Math.round(builder.size.getHeight() * builder.scale);
        width = rotation % 180 == 0 ? w : h;
        height = rotation % 180 == 0 ? h : w;
    }

    public void setExpectImageCount(int count) {
        expectImageCount = count;
    }

    /**
     * Nothing to change here: frames are read in time order either way, and the GIF engine holds a
     * reversed export until its end and writes it back to front (GifOptions.deferred).
     */
    public void setReversed(boolean reversed) {
    }

    /**
     * The number of frames handed on so far.
     */
    public int getFrameCount() {
        return frameCount;
    }

    public int getRotation() {
        return rotation;
    }

    /**
     * Frames read with MediaMetadataRetriever come upright (the platform applies the rotation), so
     * none is left to do.
     */
    public boolean shouldRotate() {
        return false;
    }

    /**
     * The times to read, in µs, in time order.
     */
    public List<Long> getFrameTimes() {
        List<Long> times = new ArrayList<>();
        if (expectImageCount > 0) {
            for (int i = 0; i < expectImageCount; i++) {
                times.add(startUs + (endUs - startUs) * i / expectImageCount);
            }
        } else {
            double interval = 1000000.0 * speed * step / frameRate;
            for (int i = 0; startUs + i * interval < endUs; i++) {
                times.add(startUs + Math.round(i * interval));
            }
        }
        return times;
    }

    /**
     * Wraps the frame read at timeUs as the next entry; the entry keeps the video time.
     */
    public CacheEntry encode(Bitmap frame, long timeUs) {
        Bitmap bitmap = Bitmap.createScaledBitmap(frame, width, height, true);
        if (bitmap != frame) {
            frame.recycle();
        }
        return new CacheEntry.BitmapCacheEntry(bitmap, frameCount++, timeUs);
    }

    /**
     * Times in ms; speed 1.0, step 1 and scale 1.0 unless set.
     */
    public static class EncoderBuilder {
        private long startTime;
        private long endTime;
        private int frameRate;
        private double speed = 1.0;
        private int step = 1;
        private Size size;
        private double scale = 1.0;

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public void setFrameRate(int frameRate) {
            this.frameRate = frameRate;
        }

        public void setSpeed(double speed) {
            this.speed = speed;
        }

        public void setStep(int step) {
            this.step = step;
        }

        public void setSize(Size size) {
            this.size = size;
        }

        public void setScale(double scale) {
            this.scale = scale;
        }

        public Encoder build(MediaFormat format) {
            return new Encoder(this, format);
        }
    }
}
