/*
 * Re-exports chosen frames of a GIF file. The GIF is loaded when the provider is built, prepare
 * takes its frame count, and start walks every frame on a new thread. Only frames whose index is
 * in selectedIndices are scaled to the configured size and pushed to the sink, and the sink is
 * finished after the last frame. Frames left out still advance the running time, so kept frames
 * keep their original timing.
 */
package app.export.task;

import android.graphics.Bitmap;

import app.cache.CacheEntry;
import app.cache.CacheEntry.BitmapCacheEntry;
import app.export.filter.ScaleFilter;
import app.gif.edit.GifConfig;

import com.brivaza.gifmaker.base.BaseApplication;
import com.brivaza.gifmaker.utils.GifLoader;

import java.io.IOException;
import java.util.List;

public class GifFrameProvider extends AbstractFrameProvider {

    private pl.droidsonroids.gif.GifDrawable gif;
    private String path;
    private List<Integer> selectedIndices;


    public GifFrameProvider(GifConfig config, String path, List<Integer> selectedIndices) {
        super(config);
        this.path = path;
        this.selectedIndices = selectedIndices;
        // A load failure leaves gif null: prepare then does nothing and start reports the error.
        try {
            gif = GifLoader.load(BaseApplication.instance, path);
        } catch (IOException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError();
            }
        }
    }

    @Override
    public void prepare() {
        if (gif != null) {
            frameCount = gif.getNumberOfFrames();
        }
    }

    @Override
    public void start() {
        if (gif == null) {
            // The listener is set only after construction, so the load failure is reported here.
            if (listener != null) {
                listener.onError();
            }
            return;
        }

        Thread worker = new Thread() {
            @Override
            public void run() {
                super.run();

                int runningOffset = 0;
                // prepare must run first; while frameCount is still 0 the loop is skipped and the
                // sink is finished with no frames.
                for (int i = 0; i < frameCount; i++) {
                    Bitmap srcBitmap = gif.seekToFrameAndGet(i);
                    int delay = gif.getFrameDuration(i);
                    boolean isSelected = false;
                    // Entries are unboxed for the comparison, so every entry must be non-null.
                    for (Integer index : selectedIndices) {
                        if (index == i) {
                            isSelected = true;
                        }
                    }
                    if (!isSelected) {
                        // Delays of skipped frames still count: with delays 100, 100, 100 and
                        // indices {0, 2}, frame 2 gets timestamp 200 * 1000.
                        runningOffset += delay;
                        srcBitmap.recycle();
                        continue;
                    }

                    BitmapCacheEntry inputFrame = new BitmapCacheEntry(srcBitmap, i, runningOffset * 1000, delay);

                    CacheEntry outputFrame = new ScaleFilter(gifConfig.size.getWidth(), gifConfig.size.getHeight()).apply(inputFrame);

                    runningOffset += delay;
                    // sink must be set before start, since the worker uses it without a check.
                    sink.addFrame(outputFrame);

                }
                sink.finish();
            }
        };
        worker.start();
    }


}
