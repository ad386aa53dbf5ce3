/*
 * Turns a video into frames for GIF editing. The constructor points a MediaMetadataRetriever at
 * the path, and getFrameCount reads the duration from it to decide how many frames to take.
 * loadFrames decodes through SurfaceFrameDecoder into an Encoder sized to the video and told that
 * count, and wraps each decoded cache entry as a video Frame for the listener. extractFrames
 * instead samples the retriever at evenly spaced times and releases it when its stream completes.
 */
package app.gif.frame;

import app.cache.CacheEntry;
import app.media.video.Decoder;
import app.media.video.Encoder;
import app.media.video.Encoder.EncoderBuilder;
import app.media.video.EncoderCallback;
import app.video.decoder.SurfaceFrameDecoder;
import app.camera.size.MediaFormatKt;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Size;

import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class VideoFrameSource extends BaseFrameSource {

    private String path;
    private Context context;
    private MediaMetadataRetriever retriever;
    /**
     * Last non-null bitmap returned in extractFrames, reused whenever the retriever returns no
     * frame for a time.
     */
    private Bitmap lastFrame;
    int frameIndex = 0;


    public VideoFrameSource(String path, Context context) {
        this.path = path;
        this.context = context;
        retriever = new MediaMetadataRetriever();
        retriever.setDataSource(context, Uri.parse(path));

    }


    @Override
    public void loadFrames(final FrameListener listener) {
        Decoder<MediaFormat> mediaDecoder = new SurfaceFrameDecoder(path);
        EncoderBuilder builder = new EncoderBuilder();
        MediaFormat mediaFormat = mediaDecoder.getFormat();
        // Width and height come from the decoder's own track format, so the encoder is built at
        // the video's size.
        int width = MediaFormatKt.getWidth(mediaFormat);
        int height = MediaFormatKt.getHeight(mediaFormat);
        builder.setSize(new Size(width,height));
        builder.setScale(1.0);
        builder.setStep(1);
        builder.setSpeed(1.0);
        // The encoder is given the same count getFrameCount computes, for example 15 for a 45000
        // ms video.
        int expectImageCount = getFrameCount();
        Encoder encoder = builder.build(mediaFormat);

        encoder.setExpectImageCount(expectImageCount);
        mediaDecoder.decode(encoder,new EncoderCallback(){

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(@org.jetbrains.annotations.NotNull Throwable throwable) {
                // Errors are only printed; nothing is passed to the listener.
                throwable.printStackTrace();
            }

            @Override
            public void onFrame(@org.jetbrains.annotations.Nullable CacheEntry cacheEntry) {
                // Each cache entry's bitmap and index become a TYPE_VIDEO Frame with no delay set.
                Frame frame = new Frame(Frame.TYPE_VIDEO,cacheEntry.getBitmap(),cacheEntry.getIndex());
                listener.onFrameLoaded(frame);
            }
        });

    }

    @Override
    public int getFrameCount() {
        /**
         * 视频时长不超过30s时取10帧，否则每3秒提取一帧
         */
        long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

        int count = 10;

        //大于30s
        if(duration > 30 * 1000){
            int step = 3 * 1000;
            // For example 31000 ms gives ceil(10.33) = 11 frames, and 45000 ms gives 15.
            count = (int) Math.ceil(duration * 1.0f/step);
        }
        return count;
    }

    /**
     * Samples frames straight from the retriever on the IO scheduler, delivers them on the main
     * thread, and releases the retriever once all are sent.
     */
    @Deprecated
    public void extractFrames(final FrameListener listener) {



        long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));

        int count = 10;

        //大于30s
        if(duration > 30 * 1000){
            int step = 3 * 1000;
            count = (int) Math.ceil(duration * 1.0f/step);
        }

        final int finalCount = count;

        // Count - 1 gaps span the whole duration: a 20000 ms video with 10 frames gets steps of
        // 2222 ms. The count is at least 10, so the divisor is never zero.
        final long interval = (long)(duration * 1.0f / (finalCount - 1));
        final long finalDuration = duration;

        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                for (int i = 0; i < finalCount; i++) {
                    emitter.onNext(i);
                }
                emitter.onComplete();
            }
        }).map(new Function<Integer, Frame>() {
            @Override
            public Frame apply(Integer integer) throws Exception {
                long time = interval * integer;

                Bitmap bitmap = null;
                // The last index asks for the full duration rather than 9 × 2222 = 19998 ms, so
                // rounding in interval does not stop short of the end. Times are multiplied by
                // 1000 because getFrameAtTime takes microseconds, and OPTION_NEXT_SYNC takes the
                // sync frame at or after that time.
                if(integer == finalCount - 1){
                    bitmap = retriever.getFrameAtTime(finalDuration * 1000, MediaMetadataRetriever.OPTION_NEXT_SYNC);
                }else{
                    bitmap = retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_NEXT_SYNC);
                }
                // A null result reuses the previous bitmap, so the frame stays null only when no
                // earlier frame succeeded.
                if(bitmap == null){
                    bitmap = lastFrame;
                }else{
                    lastFrame = bitmap;
                }
                Frame frame = new Frame(Frame.TYPE_VIDEO,bitmap,integer);
                return frame;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Frame>() {
            @Override
            public void accept(Frame frame) throws Exception {
                listener.onFrameLoaded(frame);
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        }, new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                // Release runs on completion only, not on error.
                retriever.release();
            }
        });
    }
}
