/*
 * Exports an edited image sequence by resampling it at every moment something visible changes. On
 * a background thread, start gathers each image's start and end, each sticker's start and end and
 * each GIF sticker frame boundary into a TimestampCollector. For every pair of consecutive times
 * it then builds a frame from the image covering the first time and gives it the gap as its delay,
 * divided by the speed. It runs the frame through the filter chain, hands it to the sink, and
 * finishes the sink at the end. prepare only records the image count.
 */
package app.export.task;

import android.util.Log;

import app.gif.edit.GifConfig;
import app.gif.edit.ScaledBitmapFrame;
import app.gif.frame.Frame;
import com.brivaza.gifmaker.sticker.GifSticker;
import com.brivaza.gifmaker.sticker.Sticker;
import com.brivaza.gifmaker.utils.TimestampCollector;

import java.util.List;
import java.util.concurrent.Executors;

import pl.droidsonroids.gif.GifDrawable;

public class GifExportTask extends AbstractFrameProvider {
    private List<Frame> frames;

    public GifExportTask(GifConfig gifConfig, List<Frame> list) {
        super(gifConfig);
        this.frames = list;
    }

    /**
     * Adds the start and end of every sticker, plus each frame boundary of GIF stickers
     * up to the last collected time, as extraction points.
     */
    private void addKeyTimes(List<Sticker> list, TimestampCollector timestampCollector) {
        int loops;
        long range;
        List<Long> times = timestampCollector.getTimes();
        // The collector must not be empty here or this throws. start always adds the frame times
        // first.
        Long lastTime = times.get(times.size() - 1);
        if (list != null) {
            for (Sticker sticker : list) {
                long startTime = sticker.getStartTime();
                long endTime = sticker.getEndTime();
                timestampCollector.add(startTime);
                timestampCollector.add(endTime);
                if (sticker.getType() == Sticker.TYPE_GIF) {
                    GifSticker gifSticker = (GifSticker) sticker;
                    GifDrawable gifDrawable = gifSticker.getGifDrawable();
                    int duration = gifDrawable.getDuration();
                    int gifFrameCount = gifDrawable.getNumberOfFrames();
                    if (gifSticker.isTimeLimited()) {
                        // A time-limited GIF sticker loops only over its own lifetime; otherwise
                        // it loops over the whole span up to lastTime.
                        range = endTime - startTime;
                    } else {
                        range = lastTime;
                    }
                    // Ceiling division: range 2500 and duration 1000 give 2 full loops plus a
                    // remainder, so 3; a duration of 0 throws ArithmeticException.
                    if (range % duration == 0) {
                        loops = (int) (range / duration);
                    } else {
                        loops = (int) (range / duration) + 1;
                    }
                    for (int loop = 0; loop < loops; loop++) {
                        int frameIndex = 0;
                        long elapsed = 0;
                        while (frameIndex < gifFrameCount) {
                            long frameDuration = gifDrawable.getFrameDuration(frameIndex);
                            // Each GIF frame's end time, counted from time zero: frame durations
                            // 100 and 200 give 100 and 300 in the first loop, then 400 and 600 in
                            // the second.
                            long time = loop * duration + elapsed + frameDuration;
                            elapsed += frameDuration;
                            if (time <= lastTime) {
                                timestampCollector.add(time);
                            }
                            frameIndex++;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void prepare() {
        this.frameCount = this.frames.size();
    }

    @Override
    public void start() {
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<Sticker> bank = editState.getStickerView().getBank();
                TimestampCollector timestampCollector = new TimestampCollector();
                for (int index = 0; index < frames.size(); index++) {
                    Frame frame = frames.get(index);
                    timestampCollector.add(frame.getStartTime());
                    timestampCollector.add(frame.getEndTime());
                }
                addKeyTimes(bank, timestampCollector);
                List<Long> times = timestampCollector.getTimes();
                // The last time only closes the final interval and yields no frame of its own, so
                // one frame fewer than there are times is sent.
                for (int index = 0; index < times.size() - 1; index++) {
                    Long time = times.get(index);
                    Log.d("PhotoDecoder", "合成:" + index + " extractTime:" + time);
                    // The collector holds the stickers' milliseconds, while the frame takes
                    // microseconds, which OverlayFilter divides back.
                    ScaledBitmapFrame scaledBitmapFrame = new ScaledBitmapFrame(frames.get(indexAtTime(frames, time)).path, index, time * 1000L);
                    // Example: times 0, 100 and 250 at speed 2 give delays 50 and 75.
                    scaledBitmapFrame.setDelay((int) ((times.get(index + 1) - time) / gifConfig.speed));
                    sink.addFrame(gifConfig.filterChain.apply(scaledBitmapFrame));
                }
                sink.finish();
            }
        });
    }

    public long totalDuration() {
        long total = 0;
        for (Frame frame : this.frames) {
            total += frame.delay;
        }
        return total;
    }

    /**
     * Walks the delays to find the first image whose running end passes time, so delays 100, 100,
     * 100 give index 1 for time 150. A time at or beyond the total falls back to index 0, as does
     * an empty list.
     */
    public int indexAtTime(List<Frame> list, long time) {
        long elapsed = 0;
        int result = 0;
        int index = 0;
        while (true) {
            if (index >= list.size()) {
                break;
            }
            int delay = list.get(index).delay;
            if (delay + elapsed > time) {
                result = index;
                break;
            }
            elapsed += delay;
            index++;
        }
        return result;
    }
}
