/*
 * Plays a list of still images as a looping animation in a GPUImageView, each image lasting
 * FRAME_DURATION on a millisecond timeline. prepare builds one Frame per path with back-to-back
 * start and end times and tracks whether the view is on the window. A main-thread Handler drives
 * playback: each tick advances position by frameDelay times playbackSpeed, wraps it into the play
 * range, picks the frame covering it, sizes that frame on an io thread and has Glide draw it, and
 * the next tick waits for that load. setListener must come before prepare, which reports
 * completion to it at once.
 */
package app.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Pair;
import android.util.Size;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.brivaza.gifmaker.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;

import app.gif.frame.Frame;
import util.BitmapUtils;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class FrameListPlayer extends BasePlayer {
    /**
     * Filled by prepare with one frame per path, in order; the handler, findFrameIndex and
     * getDuration all read it.
     */
    private List<Frame> frames = new ArrayList<>();

    private GPUImageView imageView;

    /**
     * endPosition minus startPosition; the tick wraps position by it.
     */
    private long loopLength;
    /**
     * Kept as passed to the constructor; prepare builds frames from it and getFrameSize reads its
     * first entry, so it must not be empty then.
     */
    private List<String> paths;
    /**
     * The speed this player's tick uses; BasePlayer's speed field is not read here.
     */
    private float playbackSpeed = 1;

    /**
     * Set by play and restart, cleared by pause; only isPlaying reads it, and it does not gate the
     * tick.
     */
    private boolean playing;
    /**
     * Read from the view in prepare, then kept by the attach listener added there, so nothing is
     * drawn while the view is off the window.
     */
    private boolean attached;
    /**
     * Bumped by play, seekTo, restart, pause and release; a frame load started before the bump
     * neither draws nor queues a tick, so only one tick loop runs.
     */
    private int chain;
    /**
     * Timeline time in milliseconds; after each tick it lies in [startPosition, startPosition +
     * loopLength) when loopLength is positive.
     */
    private long position;
    /**
     * paths.size() times FRAME_DURATION, set by prepare: four paths give 2000.
     */
    private long totalDuration;
    /**
     * Milliseconds between ticks and, at speed 1, the timeline advance per tick.
     */
    private int frameDelay = 60;

    /**
     * Display time of each image at speed 1; prepare passes it to every Frame it builds.
     */
    public static final int FRAME_DURATION = 500;

    /**
     * Bound to the main looper, so ticks run on the same thread as the view and Glide's callbacks.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // With no frames a tick returns without queuing another, so the loop ends until play,
            // seekTo or restart sends a new message.
            if (frames == null || frames.size() == 0) {
                return;
            }
            if (msg.what == 10086) {
                // The cast drops any fraction: speed 0.5 adds 30 per tick, speed 1.5 adds 90.
                position = (long) (position + frameDelay * playbackSpeed);
            }

            // With startPosition 0 and four frames (loopLength 2000), position 1980 plus 60 at
            // speed 1 gives 2040, which wraps to 40. The wrap counts from startPosition, and a
            // position before it comes in from the end. Codes other than 10086, such as 10010
            // from seekTo, redraw without advancing.
            position = (long) ((((position - startPosition) * 1f) % loopLength + loopLength) % loopLength);
            position += startPosition;
            // while the view is detached only the clock keeps running
            if (!attached) {
                handler.sendEmptyMessageDelayed(10086, frameDelay);
                return;
            }
            // Chosen by summed frame delays: with 500 ms frames, position 1200 picks index 2.
            int index = findFrameIndex(position);
            // Snapshot of chain, compared in the Glide callbacks below.
            int load = chain;
            // The index goes through an io thread because prepareFrameSize may read the image
            // file; the size comes back on the main thread, where the Glide request starts.
            Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                    emitter.onNext(index);
                }
            }).map(new Function<Integer, Pair<Integer, Integer>>() {
                @Override
                public Pair<Integer, Integer> apply(Integer index) throws Exception {
                    Frame frame = frames.get(index);
                    prepareFrameSize(frame);
                    return new Pair<Integer, Integer>(frame.getHeight(), frame.getDuration());
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Pair<Integer, Integer>>() {
                @Override
                public void accept(Pair<Integer, Integer> size) throws Exception {
                    // size.first is the scaled width and size.second the scaled height, as
                    // prepareFrameSize stores them.
                    int width = size.first;
                    // A non-positive size becomes Integer.MIN_VALUE, the value of Glide's
                    // Target.SIZE_ORIGINAL, so the image loads at its own size.
                    width = width > 0 ? width : Integer.MIN_VALUE;
                    int height = size.second;
                    height = height > 0 ? height : Integer.MIN_VALUE;
                    // The frame is looked up again on the main thread; Glide decodes off it and
                    // calls the target back here.
                    Glide.with(BaseApplication.appContext).asBitmap().load(frames.get(index).path).dontAnimate()
                            .into(new CustomTarget<Bitmap>(width, height) {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (load != chain) {
                                return;
                            }
                            imageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
                            imageView.setImage(resource);
                            // The next tick is queued here, after the image is set, or in
                            // onLoadFailed. The interval is therefore frameDelay plus load time.
                            handler.sendEmptyMessageDelayed(10086, frameDelay);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // a frame that cannot be read is skipped
                            if (load == chain) {
                                handler.sendEmptyMessageDelayed(10086, frameDelay);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
                }
            });
        }

        // The scaled size is cached in the frame's height and duration fields, and the raw size in
        // loopCount and width, so each file is read at most once. The longer side is capped at
        // 1000: width 2000, height 1000 gives 1000 by 500.
        public void prepareFrameSize(Frame frame) {
            int height = frame.getHeight();
            int duration = frame.getDuration();
            // Both scaled values already set means this frame was sized before.
            if (height != 0 && duration != 0) {
                return;
            }
            int width = frame.getLoopCount();
            height = frame.getWidth();
            if (width == 0 || height == 0) {
                int[] size = BitmapUtils.readImageSize(frame.path);
                frame.setLoopCount(size[0]);
                frame.setWidth(size[1]);
                width = size[0];
                height = size[1];
            }
            // A square or portrait image takes the else branch: 800 by 1600 gives ratio 0.5 and
            // becomes 500 by 1000, and 1500 by 1500 becomes 1000 by 1000.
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
            frame.setHeight(width);
            frame.setDuration(height);
        }
    };

    /**
     * Only keeps the arguments and styles the view, each background channel at 0.94; frames are
     * built later by prepare.
     */
    public FrameListPlayer(Context context, List<String> paths, GPUImageView imageView) {
        super(context);
        this.paths = paths;
        this.imageView = imageView;
        imageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
        imageView.setBackgroundColor(0.94f, 0.94f, 0.94f);
    }

    @Override
    public void setSpeed(float speed) {
        // Takes effect from the next tick; the call to play also restarts ticking and sets
        // playing, even when paused.
        this.playbackSpeed = speed;
        play();
    }

    @Override
    public void release() {
        for (Frame frame : frames) {
            Bitmap bitmap = frame.bitmap;
            if (bitmap != null && !bitmap.isRecycled()) {
                frame.bitmap.recycle();
            }
        }
        // Bumping chain before clearing messages makes a load already in flight drop its image and
        // queue nothing.
        chain++;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void seekTo(long mseconds) {
        chain++;
        handler.removeCallbacksAndMessages(null);
        // The redraw wraps this into the range: with start 0 and loopLength 2000, a seek to 2500
        // shows the frame at 500.
        position = mseconds;
        // Code 10010 redraws without advancing; the load it starts then queues a tick, so ticking
        // resumes after the seek.
        handler.sendEmptyMessage(10010);
    }

    @Override
    public void clampToRange() {
        // Only position changes; the next tick redraws. With range 500 to 1500, position 1800 goes
        // back to 500.
        if (position > endPosition || position < startPosition) {
            position = startPosition;
        }
    }

    @Override
    public void prepare() {
        // Four paths give 2000; the range becomes 0 to 2000, undoing any earlier setRange.
        totalDuration = paths.size() * FRAME_DURATION;
        endPosition = totalDuration;
        startPosition = 0;
        loopLength = endPosition - startPosition;
        long time = 0;
        frames.clear();
        // Frame i starts at the sum of the earlier delays: with 500 ms frames the third covers
        // 1000 to 1500.
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            Frame frame = new Frame(Frame.TYPE_IMAGE, i, FRAME_DURATION, path);
            frame.setStartTime(time);
            time += frame.delay;
            frame.setEndTime(time);
            frames.add(frame);
        }
        // The current state is read first because the listener only reports later changes.
        attached = imageView.isAttachedToWindow();
        imageView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                attached = true;
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                attached = false;
            }
        });
        // Completion is reported before prepare returns; no tick is queued yet, so nothing shows
        // until play, restart or seekTo.
        listener.complete();
    }

    @Override
    public void pause() {
        playing = false;
        chain++;
        // Only tick messages are removed; bumping chain keeps the load in flight from queuing the
        // next one.
        handler.removeMessages(10086);
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public long getCurrentPosition() {
        return position;
    }

    @Override
    public long getDuration() {
        // Sums the delays and, as it goes, rewrites each frame's start and end times: four 500 ms
        // frames give 2000 with end times 500, 1000, 1500 and 2000.
        long sumTime = 0;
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
        // Returns null; the images come from the path list instead.
        return null;
    }

    @Override
    public Size getFrameSize() {
        // Reads the first image's file each call; size[0] is the width and size[1] the height.
        int[] size = BitmapUtils.readImageSize(paths.get(0));
        return new Size(size[0], size[1]);
    }

    @Override
    public void play() {
        playing = true;
        chain++;
        handler.removeCallbacksAndMessages(null);
        // Sent without delay, so the first tick advances position once before anything is drawn.
        handler.sendEmptyMessage(10086);
    }

    @Override
    public void restart() {
        // Position resets to startPosition; the first tick advances it from there.
        if (paths == null || paths.size() == 0) {
            return;
        }
        playing = true;
        position = startPosition;
        chain++;
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(10086);
    }

    @Override
    public void setRange(long startPosition, long endPosition) {
        // Position is kept and wrapped by the first tick: with range 500 to 1500, position 1800
        // plus 60 at speed 1 becomes 500 + 1360 % 1000 = 860.
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.loopLength = endPosition - startPosition;
        // Changing the range also starts playback.
        play();
    }


    /**
     * Walks the cumulative delays and returns the first frame ending after pos: with 500 ms
     * frames, 499 gives 0 and 500 gives 1. A pos at or past the total, or an empty list, gives 0.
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

    public List<Frame> getFrames() {
        // Returns the live list, not a copy; after its delays change, resetTiming brings
        // endPosition and loopLength in line.
        return frames;
    }

    public void resetTiming() {
        // The end follows the new total and the start is kept: four 300 ms frames from start 0
        // give end 1200. The seek then redraws and resumes ticking.
        endPosition = getDuration();
        loopLength = endPosition - startPosition;
        seekTo(startPosition);
    }
}
