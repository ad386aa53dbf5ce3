/*
 * Builds export frames for a frame list with stickers drawn over it. start runs on a new
 * single-thread executor and collects the start and end times of every frame and sticker, plus the
 * frame changes of GIF stickers. It then turns each pair of consecutive collected times into one
 * output frame. That frame shows the source frame that findFrameIndex picks for the earlier time
 * and lasts until the later time, divided by the configured speed. Each output frame passes
 * through the config's filter chain before it reaches the sink, and the sink is finished at the
 * end.
 */
package app.export.task;

import android.util.Log;

import app.cache.CacheEntry;
import app.cache.CacheEntry.BaseCacheEntry;
import app.gif.edit.GifConfig;
import app.gif.edit.ScaledBitmapFrame;
import app.gif.frame.Frame;

import com.brivaza.gifmaker.sticker.GifSticker;
import com.brivaza.gifmaker.sticker.Sticker;
import com.brivaza.gifmaker.utils.TimestampCollector;

import util.BitmapUtils;
import util.PreferenceUtils;

import com.brivaza.gifmaker.base.BaseApplication;

import java.io.File;
import java.util.List;
import java.util.concurrent.Executors;

public class StickerFrameProvider extends AbstractFrameProvider {

    private List<Frame> frames;

    public StickerFrameProvider(GifConfig config, List<Frame> frames) {
        super(config);
        this.frames = frames;
    }

    /**
     * Writes the frame's bitmap as a PNG named by the current millisecond, under the app's
     * external files cache folder for the stored cache id. It creates the parent folders first and
     * then points frame.path at the new file.
     */
    private void saveFrameToCache(Frame frame) {
        String cachePath = BaseApplication.appContext.getExternalFilesDir("").getAbsolutePath() + "/cache/" + PreferenceUtils.getString("cache_uuid", "");
        String path = cachePath + "/" + System.currentTimeMillis() + ".png";
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        BitmapUtils.saveBitmapSilently(path, frame.bitmap);
        frame.path = path;
    }

    @Override
    public void prepare() {
        frameCount = frames.size();
    }

    // adds sticker start/end times and, for GIF stickers, every frame change up to the last collected time
    private void addStickerTimes(List<Sticker> stickers, TimestampCollector collector) {
        List<Long> times = collector.getTimes();
        // The list must be non-empty before this call; start adds frame times first. last is read
        // before sticker times are added, so those never move it.
        Long last = times.get(times.size() - 1);

        if (stickers == null) {
            return;
        }

        for (Sticker sticker : stickers) {
            long start = sticker.getStartTime();
            long end = sticker.getEndTime();

            collector.add(start);
            collector.add(end);

            // GIF stickers are cast to GifSticker. The GIF duration must be above 0 for the
            // modulo below.
            if (sticker.getType() == Sticker.TYPE_GIF) {
                GifSticker gifSticker = (GifSticker) sticker;
                pl.droidsonroids.gif.GifDrawable gif = gifSticker.getGifDrawable();
                int duration = gif.getDuration();
                int frames = gif.getNumberOfFrames();

                long durationTime = 0;
                // Time-limited stickers repeat only across their own start-to-end span. Others repeat
                // across 0 to last.
                if (gifSticker.isTimeLimited()) {
                    durationTime = end - start;
                } else {
                    durationTime = last.longValue();
                }

                // The repeat count is the ceiling of durationTime over the GIF duration, e.g. 2500
                // / 1000 gives 3.
                long mod = durationTime % duration;
                int count = 0;
                if (mod == 0) {
                    count = (int) (durationTime / duration);
                } else {
                    count = (int) (durationTime / duration);
                    count++;
                }

                for (int i = 0; i < count; i++) {
                    long tempRunning = 0;
                    for (int j = 0; j < frames; j++) {
                        int delay = gif.getFrameDuration(j);
                        // Each entry is the end of frame j in repeat i, measured from 0: with
                        // delays 500, 500 and duration 1000, repeat 1 yields 1500 and 2000.
                        long tempTime = (i * duration + tempRunning + delay);
                        tempRunning += delay;
                        // Times past last are dropped, so with last 2500, repeat 2 adds 2500 but
                        // not 3000.
                        if (tempTime <= last) {
                            collector.add(tempTime);
                        }
                    }
                }

            }
        }
    }

    @Override
    public void start() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // editState and its sticker view must be set before start; a null bank skips the
                // sticker times.
                List<Sticker> stickers = editState.getStickerView().getBank();
                TimestampCollector collector = new TimestampCollector();
                for (int i = 0; i < frames.size(); i++) {
                    Frame frame = frames.get(i);
                    collector.add(frame.getStartTime());
                    collector.add(frame.getEndTime());
                }
                addStickerTimes(stickers, collector);
                List<Long> times = collector.getTimes();

                for (long time: times){
                    Log.e("GifDecoder","extract:"+time);
                }
                // The final time only closes the previous frame, hence size() - 1 iterations.
                for (int i = 0; i < times.size() - 1; i++) {
                    Long currentTime = times.get(i);
                    int frameIndex = findFrameIndex(frames, currentTime);
                    Frame frame = frames.get(frameIndex);
                    BaseCacheEntry<String> inputFrame = new ScaledBitmapFrame(frame.path,i,currentTime.longValue()*1000);
                    long delay = times.get(i+1)-currentTime;
                    // The delay is divided by speed and truncated, e.g. 100 at speed 2.0 becomes
                    // 50, while the timestamp keeps the unscaled time multiplied by 1000.
                    inputFrame.setDelay((int) (delay/gifConfig.speed));
                    CacheEntry outputFrame = gifConfig.filterChain.apply(inputFrame);
                    sink.addFrame(outputFrame);
                }

                sink.finish();
            }
        };
        Executors.newSingleThreadExecutor().execute(runnable);
    }

    /**
     * Sums the delay of every frame; an empty list gives 0.
     */
    public long getTotalDuration() {
        long delay = 0;
        for (Frame frame : frames) {
            delay += frame.delay;
        }
        return delay;
    }

    /**
     * Walks the cumulative delays and returns the first frame whose span ends after time. With
     * delays 100, 200, 100, time 250 gives 1, and a time at or past the total returns 0.
     */
    public int findFrameIndex(List<Frame> frames, long time) {
        int index = 0;
        long runningDelay = 0;
        for (int i = 0; i < frames.size(); i++) {
            int delay = frames.get(i).delay;
            if (runningDelay + delay > time) {
                index = i;
                break;
            } else {
                runningDelay += delay;
            }
        }
        return index;
    }
}
