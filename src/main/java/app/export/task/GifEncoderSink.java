/*
 * Feeds export frames into a GIF encoder that is started as soon as the sink is built, and relays
 * the encoder's progress and finish callbacks to an optional listener. addFrame enqueues each
 * frame and finish closes the encoder's input. The callbacks read the listener field when they
 * fire, so the listener may be set after construction.
 */
package app.export.task;

import app.cache.CacheEntry;
import app.gif.GifEncoderManager;
import app.gif.GifListener;
import app.gif.GifOptions;
import app.gif.GifProvider;

import android.util.Log;

public class GifEncoderSink implements FrameSink {

    private static final String TAG = "GifEncoder";
    private GifOptions config;
    private String outputPath;
    private GifProvider encoder;
    private EncodeListener listener;

    public GifEncoderSink(GifOptions config, String outputPath) {
        this.config = config;
        this.outputPath = outputPath;
        // Encoding starts here with the output path and options, before any frame arrives;
        // addFrame and finish only act on the returned encoder.
        encoder = GifEncoderManager.startEncode(outputPath,
                config, new GifListener() {
                    @Override
                    public void onProgress(int frameIndex, int totalFrames) {
                        Log.d(TAG, "onFrame() called with: index = [" + frameIndex + "], total = [" + totalFrames + "]");
                        Log.d(TAG, "mCallBack:" + listener);
                        if (listener != null) {
                            listener.onProgress(frameIndex);
                        }


                    }

                    @Override
                    public void onFinish(boolean isSuccess) {
                        // onComplete fires whether or not encoding succeeded, because isSuccess is
                        // not passed on; with no listener set, both events are dropped.
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                });
    }

    @Override
    public void addFrame(CacheEntry frame) {
        encoder.enqueue(frame);
    }

    @Override
    public void finish() {
        encoder.finish();
    }

    public void setListener(EncodeListener listener) {
        this.listener = listener;
    }

    public interface EncodeListener {

        void onProgress(int frameIndex);

        void onComplete();
    }
}
