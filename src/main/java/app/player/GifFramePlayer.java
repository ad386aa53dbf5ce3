/*
 * Plays the frames of an animated GIF in a GPUImageView, after a FrameExtractTask has written them
 * into the frames list. prepare runs the task on the decoded GifDrawable and posts its callbacks
 * to the handler, which shows the first frame once it exists and, after a successful run, sets the
 * range from the summed delays and starts ticking. Each tick advances position by frameDelay times
 * speed, wraps it into the range, shows the covering frame through Glide and queues the next tick
 * without waiting for the load. setListener and setFrameListener must both come before prepare.
 */
package app.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brivaza.gifmaker.base.BaseApplication;
import com.brivaza.gifmaker.utils.GifLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.gif.frame.Frame;
import app.media.task.FrameExtractTask;
import util.BitmapUtils;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import pl.droidsonroids.gif.GifDrawable;

public class GifFramePlayer extends BasePlayer {
    /**
     * Filled by the FrameExtractTask that prepare starts; while it is empty the handler ignores
     * every message.
     */
    private List<Frame> frames = new ArrayList<>();

    private GPUImageView imageView;

    /**
     * endPosition minus startPosition; zero until extraction finishes or setRange is called.
     */
    private long loopLength;
    private String path;
    /**
     * Null if the GIF could not be read in the constructor.
     */
    private GifDrawable gifDrawable;
    private FrameListener frameListener;

    /**
     * Created without a looper argument, so it runs on the looper of the thread that constructs
     * the player; extraction callbacks are posted here too.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (frames == null || frames.size() == 0) {
                return;
            }
            // 998 shows the first frame, 10086 advances playback by one tick
            if (msg.what == 998) {
                // Frame 0 is drawn without touching position or queuing a tick.
                showFrame(frames.get(0));
                return;
            } else if (msg.what == 10086) {
                position = (long) (position + frameDelay * speed);
            }

            // Other codes, such as 10010 from seekTo, skip the advance and only redraw. With
            // startPosition 0 and loopLength 1000, position 980 plus 60 at speed 1 gives 1040,
            // which wraps to 40. The wrap counts from startPosition, and a position before it
            // comes in from the end. A zero loopLength makes the float remainder NaN, which
            // casts to 0.
            position = (long) ((((position - startPosition) * 1f) % loopLength + loopLength) % loopLength);
            position += startPosition;
            int frameIndex = findFrameIndex(position);
            Frame frame = frames.get(frameIndex);
            showFrame(frame);
            // Queued right after the load starts, so ticks come every frameDelay ms whatever the
            // load takes, and a failed load just leaves the last image on screen.
            handler.sendEmptyMessageDelayed(10086, frameDelay);
        }
    };

    /**
     * The raw size is cached in the frame's loopCount and width fields, so the file is read once.
     * The longer side is capped at 1000 with the ratio kept: width 2000, height 1000 becomes 1000
     * by 500; width 800, height 1600 becomes 500 by 1000.
     */
    private void showFrame(Frame frame) {
        int width = frame.getLoopCount();
        int height = frame.getWidth();
        if (width == 0 || height == 0) {
            int[] size = BitmapUtils.readImageSize(frame.path);
            frame.setLoopCount(size[0]);
            frame.setWidth(size[1]);
            width = size[0];
            height = size[1];
        }
        float ratio = width * 1.0f / height;
        if (Math.max(width, height) > 1000) {
            if (ratio > 1) {
                width = 1000;
                height = (int) (width / ratio);
            } else {
                height = 1000;
                width = (int) (ratio * height);
            }
        }

        // Requests the capped size computed above, so large frames are decoded smaller.
        Glide.with(BaseApplication.appContext).asBitmap().load(frame.path).dontAnimate()
                .into(new CustomTarget<Bitmap>(width, height) {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                imageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
                imageView.setImage(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }


    public GifFramePlayer(Context context, String path, GPUImageView imageView) {
        super(context);
        this.path = path;
        try {
            // On an IOException gifDrawable stays null and only the stack trace is printed;
            // prepare still hands it to the task.
            this.gifDrawable = GifLoader.load(BaseApplication.appContext, path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        this.imageView = imageView;
        imageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        imageView.setBackgroundColor(0.94f, 0.94f, 0.94f);
    }

    @Override
    public void setSpeed(float speed) {
        // Stored in BasePlayer.speed and read by the next tick; playback is not restarted.
        super.speed = speed;
    }

    @Override
    public void release() {
        // Recycles the frame bitmaps and the GIF, then drops queued ticks and posted callbacks.
        for (Frame frame : frames) {
            Bitmap bitmap = frame.bitmap;
            if (bitmap != null && !bitmap.isRecycled()) {
                frame.bitmap.recycle();
            }
        }
        if (gifDrawable != null && !gifDrawable.isRecycled()) {
            gifDrawable.recycle();
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void seekTo(long mseconds) {
        handler.removeCallbacksAndMessages(null);
        position = mseconds;
        // Code 10010 redraws at the new position and then queues a tick, so ticking resumes; with
        // start 0 and loopLength 1000 a seek to 1300 shows position 300.
        handler.sendEmptyMessage(10010);
    }

    @Override
    public void clampToRange() {
        // Only moves position; the next tick draws it. With range 200 to 800, position 900 goes
        // back to 200.
        if (position > endPosition || position < startPosition) {
            position = startPosition;
        }
    }

    @Override
    public void prepare() {
        // The task is given this player's frames list and fills it.
        FrameExtractTask extractTask = new FrameExtractTask(context, frames);
        extractTask.setListener(new FrameExtractTask.FrameExtractListener() {
            @Override
            public void onFinished(final boolean finished) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A failed extraction does nothing here: no range is set and neither
                        // listener is told.
                        if (finished) {
                            startPosition = 0;
                            // Delays 100, 100 and 200 give a range of 0 to 400.
                            endPosition = getDuration();
                            position = startPosition;
                            loopLength = endPosition - startPosition;
                            // restart queues the first tick after frameDelay, so both listeners
                            // below are told before it runs.
                            restart();
                            listener.complete();
                            frameListener.onFramesReady(frames);
                        }
                    }
                });
            }

            @Override
            public void onProgress(final int i) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // i is the index just extracted; frame 0 is shown at once through code
                        // 998, before extraction ends.
                        if (i == 0) {
                            handler.sendEmptyMessage(998);
                        }
                        // Relies on the task having already added frame i to the shared list.
                        frameListener.onFrameExtracted(frames.get(i));
                    }
                });
            }
        });
        extractTask.execute(new GifDrawable[]{gifDrawable});
    }

    @Override
    public void pause() {
        // Removes every queued message and posted runnable on this handler, so ticking stops until
        // play, restart or seekTo.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public long getCurrentPosition() {
        return position;
    }

    @Override
    public long getDuration() {
        // Sums the delays and rewrites each frame's start and end times: 100, 100 and 200 give 400
        // with end times 100, 200 and 400.
        int sumTime = 0;
        long time = 0;
        for (Frame frame : frames) {
            frame.setStartTime(time);
            time += frame.delay;
            frame.setEndTime(time);
            sumTime += frame.delay;
        }
        return sumTime;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public Size getFrameSize() {
        // Needs at least one extracted frame and reads its file on each call.
        int[] size = BitmapUtils.readImageSize(frames.get(0).path);
        return new Size(size[0], size[1]);
    }

    @Override
    public void play() {
        // A pending tick or seek redraw is dropped first, so only one tick chain runs.
        handler.removeMessages(10086);
        handler.removeMessages(10010);
        // The first tick comes after frameDelay, not at once.
        handler.sendEmptyMessageDelayed(10086, frameDelay);
    }

    @Override
    public void restart() {
        // Keeps position; prepare sets it to startPosition before calling this.
        handler.sendEmptyMessageDelayed(10086, frameDelay);
    }

    @Override
    public void setRange(long startPosition, long endPosition) {
        // Position jumps to the new start and no tick is queued; a running tick loop carries on
        // from there, so range 200 to 800 next shows 260 at speed 1.
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.loopLength = endPosition - startPosition;
        position = startPosition;
    }

    /**
     * Timeline time in milliseconds, kept in [startPosition, startPosition + loopLength) by each
     * tick when loopLength is positive.
     */
    private long position = 0;
    /**
     * Milliseconds between ticks and the advance per tick at speed 1.
     */
    private int frameDelay = 60;

    /**
     * Walks cumulative delays for the first frame ending after pos: delays 100, 100 and 200 map
     * 250 to index 2; pos 400 or more, or no frames, gives 0.
     */
    public int findFrameIndex(long pos) {
        long time = 0;
        int findIndex = 0;
        for (int i = 0; i < frames.size(); i++) {
            int delay = frames.get(i).delay;
            if (time + delay > pos) {
                findIndex = i;
                break;
            }
            time += delay;
        }
        return findIndex;
    }

    /**
     * Returns the live list that the extraction task fills.
     */
    public List<Frame> getFrames() {
        return frames;
    }

    /**
     * Must be set before prepare; both of its methods are called without a null check.
     */
    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    /**
     * After delays change, the end follows the new total, the start is kept, and the seek to the
     * start redraws and resumes ticking.
     */
    public void resetTiming() {
        endPosition = getDuration();
        loopLength = endPosition - startPosition;
        seekTo(startPosition);
    }

    /**
     * onFrameExtracted fires once per extracted frame and onFramesReady once after a successful
     * run, both on the handler's thread.
     */
    public interface FrameListener {
        void onFramesReady(List<Frame> frames);

        void onFrameExtracted(Frame frame);
    }
}
