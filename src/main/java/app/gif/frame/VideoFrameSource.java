package app.gif.frame;

import app.cache.CacheEntry;
import media.video.Decoder;
import media.video.Encoder;
import media.video.Encoder.EncoderBuilder;
import media.video.EncoderCallback;
import app.video.decoder.SurfaceFrameDecoder;
import app.camera.size.MediaFormatKt;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Size;

import c.a.r0.o;
import c.a.x;
import c.a.y;
import c.a.z;

/**
 * Samples frames from a video. Its duration comes from the retriever opened in the constructor.
 */
public class VideoFrameSource extends BaseFrameSource {

    private String path;
    private Context context;
    private MediaMetadataRetriever retriever;
    private Bitmap lastFrame;
    int frameIndex = 0;


    public VideoFrameSource(String path, Context context) {
        this.path = path;
        this.context = context;
        retriever = new MediaMetadataRetriever();
        // The path is parsed as a Uri, so it must be a form Uri.parse accepts.
        retriever.setDataSource(context, Uri.parse(path));

    }


    @Override
    public void loadFrames(final FrameListener listener) {
        // Width and height come from the video's own format. The encoder is built at scale 1.0,
        // step 1 and speed 1.0.
        Decoder<MediaFormat> mediaDecoder = new SurfaceFrameDecoder(path);
        EncoderBuilder builder = new EncoderBuilder();
        MediaFormat mediaFormat = mediaDecoder.getMediaFormat();
        int width = MediaFormatKt.getWidth(mediaFormat);
        int height = MediaFormatKt.getHeight(mediaFormat);
        builder.setSize(new Size(width,height));
        builder.setScale(1.0);
        builder.setStep(1);
        builder.setSpeed(1.0);
        // The expected image count uses the same duration rule as getFrameCount. Frames then
        // arrive in onFrame, carrying the cache entry's index.
        int expectImageCount = getFrameCount();
        Encoder encoder = builder.build(mediaFormat);

        encoder.setExpectImageCount(expectImageCount);
        mediaDecoder.decode(encoder,new EncoderCallback(){

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onError(@h.b.a.d_2 Throwable throwable) {
                // Errors are only printed, and progress is ignored, so the listener gets no
                // failure signal.
                throwable.printStackTrace();
            }

            @Override
            public void onFrame(@h.b.a.e_2 CacheEntry cacheEntry) {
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
            // Examples: 30,000 ms gives 10, 31,000 ms gives ceil(10.33) = 11, and 45,000 ms gives
            // 15.
            count = (int) Math.ceil(duration * 1.0f/step);
        }
        return count;
    }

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

        // Dividing by count - 1 puts the first sample at 0 and the last at the end. count is at
        // least 10, so the divisor is never zero. Example: 20,000 ms with 10 frames gives 20000 /
        // 9, truncated to 2222 ms.
        final long interval = (long)(duration * 1.0f / (finalCount - 1));
        final long finalDuration = duration;

        x.V0(new z<Integer>() {
            @Override
            public void a(y<Integer> emitter) throws Exception {
                for (int i = 0; i < finalCount; i++) {
                    emitter.e(i);
                }
            }
        }).d3(new o<Integer, Frame>() {
            @Override
            public Frame apply(Integer integer) throws Exception {
                long time = interval * integer;

                Bitmap bitmap = null;
                // The last index asks for the exact duration, so the truncated interval cannot
                // stop short of the end.
                if(integer == finalCount - 1){
                    // getFrameAtTime takes microseconds, hence * 1000. OPTION_NEXT_SYNC picks a
                    // sync frame at or after that time.
                    bitmap = retriever.getFrameAtTime(finalDuration * 1000, MediaMetadataRetriever.OPTION_NEXT_SYNC);
                }else{
                    bitmap = retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_NEXT_SYNC);
                }
                // A failed fetch reuses the previous bitmap, so several frames may share one
                // Bitmap. If the first fetch fails, that frame's bitmap is null.
                if(bitmap == null){
                    bitmap = lastFrame;
                }else{
                    lastFrame = bitmap;
                }
                Frame frame = new Frame(Frame.TYPE_VIDEO,bitmap,integer);
                return frame;
            }
        }).g5(c.a.x0.a_2.c()).B3(c.a.m0.e.a_2.b()).d5(new c.a.r0.g_2<Frame>() {
            @Override
            public void accept(Frame frame) throws Exception {
                listener.onFrameLoaded(frame);
            }
        }, new c.a.r0.g_2<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        }, new c.a.r0.a_2() {
            @Override
            public void run() throws Exception {
                retriever.release();
            }
        });
    }
}
