/*
 * Exports a video clip. prepare picks a decoder for the path and builds an encoder from the
 * config's start and end time, frame rate and speed, using the decoded format's size. start then
 * lets the decoder push frames through the encoder callbacks, so prepare must run before start,
 * which uses both objects it creates. Each decoded frame is rotated when the encoder reports a
 * rotation that should be applied, run through the config's filter chain and handed to the sink.
 * Completion finishes the sink and errors go to the listener.
 */
package app.export.task;

import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import app.gif.edit.GifConfig;
import app.export.filter.FrameFilter;
import app.export.filter.RotateFilter;
import app.cache.CacheEntry;
import app.media.video.Decoder;
import app.media.video.Encoder;
import app.media.video.EncoderCallback;
import app.video.decoder.GifDecoder;
import app.video.decoder.SurfaceFrameDecoder;
import app.camera.size.MediaFormatKt;

public class VideoEncodeTask extends AbstractFrameProvider {
    private final int frameRate;
    private Decoder<MediaFormat> decoder;
    private Encoder encoder;
    private String path;

    public VideoEncodeTask(String path, GifConfig gifConfig) {
        super(gifConfig);
        this.path = path;
        // The frame rate comes from gifConfig.frameRate, which the save screen sets.
        frameRate = gifConfig.frameRate;
    }

    @Override
    public void prepare() {
        // A reversed export uses GifDecoder, otherwise SurfaceFrameDecoder; the encoder is told
        // the same flag.
        if (gifConfig.reversed) {
            decoder = new GifDecoder(path);
        } else {
            decoder = new SurfaceFrameDecoder(path);
        }
        Encoder.EncoderBuilder builder = new Encoder.EncoderBuilder();
        builder.setStartTime(gifConfig.startTime);
        builder.setEndTime(gifConfig.endTime);
        builder.setFrameRate(frameRate);
        builder.setSpeed(gifConfig.speed);
        MediaFormat mediaFormat = decoder.getFormat();
        Size size = new Size(MediaFormatKt.getWidth(mediaFormat), MediaFormatKt.getHeight(mediaFormat));
        builder.setSize(size);
        builder.setScale(1.0);
        encoder = builder.build(mediaFormat);
        encoder.setReversed(gifConfig.reversed);
    }

    @Override
    public void start() {
        decoder.decode(encoder, new EncoderCallback() {
            @Override
            public void onComplete(int index) {
                sink.finish();
            }

            @Override
            public void onError(@org.jetbrains.annotations.NotNull Throwable th) {
                // sink.finish is not called on this path; the error listener hears of it on the
                // main thread, as it shows a toast and closes the screen.
                th.printStackTrace();
                if (listener != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError();
                        }
                    });
                }
            }

            @Override
            public void onFrame(@org.jetbrains.annotations.Nullable CacheEntry cacheEntry) {
                // frameCount is refreshed from the encoder on every frame, so it tracks the
                // encoder's count as decoding goes on.
                frameCount = encoder.getFrameCount();
                if (encoder.getRotation() == 0 || !encoder.shouldRotate()) {
                    cacheEntry = gifConfig.filterChain.apply(cacheEntry);
                    sink.addFrame(cacheEntry);
                } else {
                    // Rotating before the chain means later filters, such as crops, see the
                    // upright frame; a new RotateFilter, and so a new matrix, is made for each
                    // rotated frame.
                    FrameFilter frameFilter = new RotateFilter(encoder.getRotation());
                    cacheEntry = frameFilter.apply(cacheEntry);
                    cacheEntry = gifConfig.filterChain.apply(cacheEntry);
                    sink.addFrame(cacheEntry);
                }
            }
        });
    }
}
