/*
 * Holds one decoded frame and never plays: the library's GifDrawable starts animating on creation
 * and redraws itself on a timer, while here draw paints only the frame last reached by a seek, the
 * first one after construction.
 */
package pl.droidsonroids.gif;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for android-gif-drawable's GifDrawable, whose decoder is a native (bionic) library no
 * JVM can load. It keeps the members the app calls and decodes with Glide's pure-Java
 * StandardGifDecoder. Lives on the test/run class path ahead of the AAR.
 */
public class GifDrawable extends Drawable {
    private final StandardGifDecoder decoder;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /** The decoded frame at currentIndex. */
    private Bitmap buffer;
    private int currentIndex = -1;
    private boolean recycled;
    private float speed = 1f;

    /**
     * Only a file path and a content Uri can be opened here; the library also reads byte arrays,
     * assets, resources and streams.
     */
    public GifDrawable(String filePath) throws IOException {
        this(readAll(new FileInputStream(filePath)), true);
    }

    public GifDrawable(ContentResolver resolver, Uri uri) throws IOException {
        this(readAll(resolver.openInputStream(uri)), true);
    }

    private GifDrawable(byte[] data, boolean unused) throws IOException {
        decoder = new StandardGifDecoder(new PlainBitmapProvider());
        if (decoder.read(data) != GifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
            throw new IOException("not a readable GIF");
        }
        seekToFrameInternal(0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        if (in == null) throw new IOException("no input");
        try (InputStream is = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) bytes.write(buf, 0, n);
            return bytes.toByteArray();
        }
    }

    /** Frames are decoded in order from the start, as each one may draw over the one before. */
    private void seekToFrameInternal(int index) {
        if (index < 0 || index >= decoder.getFrameCount()) {
            throw new IndexOutOfBoundsException("Frame index is out of bounds");
        }
        if (index < currentIndex) {
            decoder.resetFrameIndex();
            currentIndex = -1;
        }
        while (currentIndex < index) {
            decoder.advance();
            Bitmap frame = decoder.getNextFrame();
            currentIndex++;
            if (frame != null) buffer = frame;
        }
    }

    public synchronized int getNumberOfFrames() {
        return decoder.getFrameCount();
    }

    /** Milliseconds. */
    public synchronized int getFrameDuration(int index) {
        if (index < 0 || index >= decoder.getFrameCount()) {
            throw new IndexOutOfBoundsException("Frame index is out of bounds");
        }
        return decoder.getDelay(index);
    }

    public synchronized int getDuration() {
        int total = 0;
        for (int i = 0; i < decoder.getFrameCount(); i++) total += decoder.getDelay(i);
        return total;
    }

    public synchronized Bitmap seekToFrameAndGet(int frameIndex) {
        seekToFrameInternal(frameIndex);
        return getCurrentFrame();
    }

    /** The frame shown at the given time; times past the end give the last frame. */
    public synchronized Bitmap seekToPositionAndGet(int position) {
        if (position < 0) throw new IllegalArgumentException("Position is not positive");
        int index = 0;
        for (int elapsed = 0; index < decoder.getFrameCount() - 1; index++) {
            elapsed += decoder.getDelay(index);
            if (position < elapsed) break;
        }
        seekToFrameInternal(index);
        return getCurrentFrame();
    }

    /** A copy of the current frame. */
    public synchronized Bitmap getCurrentFrame() {
        return buffer.copy(buffer.getConfig(), buffer.isMutable());
    }

    /**
     * Checked and stored, but nothing here reads speed, so it changes no timing; in the library it
     * scales the frame delays.
     */
    public void setSpeed(float factor) {
        if (factor <= 0f || Float.isNaN(factor)) throw new IllegalArgumentException("Speed factor is not positive");
        speed = factor;
    }

    public synchronized void recycle() {
        recycled = true;
        if (buffer != null) buffer.recycle();
        decoder.clear();
    }

    public boolean isRecycled() {
        return recycled;
    }

    @Override
    public int getIntrinsicWidth() {
        return decoder.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return decoder.getHeight();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!recycled) canvas.drawBitmap(buffer, null, getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    private static class PlainBitmapProvider implements GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
