/*
 * Pulls preview images from media. extractThumbnails loads a GIF on an RxJava IO thread and
 * delivers ten evenly spaced frames one by one on the main thread. extractFrames reads video
 * frames synchronously with MediaMetadataRetriever on the calling thread. Both hand each bitmap to
 * a callback as soon as it is produced.
 */
package app.gif.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import com.brivaza.gifmaker.base.BaseApplication;
import com.brivaza.gifmaker.utils.GifLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FrameExtractor {

    public interface FrameCallback {
        void onBitmap(Bitmap bitmap);
    }

    public interface ThumbnailCallback {
        void onBitmap(Bitmap bitmap);
    }

    public void extractThumbnails(Context context, String path, long offsetTime, long duration, ThumbnailCallback callback) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                emitter.onNext(path);
            }
        }).map(new Function<String, List<Bitmap>>() {
            @Override
            public List<Bitmap> apply(String path) throws Exception {
                try {
                    pl.droidsonroids.gif.GifDrawable gifDrawable = GifLoader.load(BaseApplication.instance, path);
                    int duration = gifDrawable.getDuration();
                    // Integer division, so samples start at 0 and stop short of the end: 2350
                    // gives interval 235 and a last position of 2115.
                    int interval = duration / 10;
                    List<Bitmap> frames = new ArrayList<>();
                    for (int i = 0; i < 10; i++) {
                        Bitmap bitmap = gifDrawable.seekToPositionAndGet(i * interval);
                        frames.add(bitmap);
                    }
                    return frames;
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // No thumbnails for a file that does not load: RxJava takes no null from map.
                return new ArrayList<>();
            }
        }).flatMap(new Function<List<Bitmap>, ObservableSource<Bitmap>>() {
            @Override
            public ObservableSource<Bitmap> apply(List<Bitmap> bitmaps) throws Exception {
                if (bitmaps != null) {
                    return Observable.fromIterable(bitmaps);
                }
                return Observable.empty();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) throws Exception {
                // Null bitmaps are not passed to the callback.
                if (bitmap != null) {
                    callback.onBitmap(bitmap);
                }
            }
        });
    }

    public void extractFrames(String path, long offsetTime, long duration, FrameCallback callback) {
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(BaseApplication.appContext, Uri.parse(path));
            String length = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The parsed value is not kept, but a missing or non-numeric duration throws here and
            // ends the extraction.
            Long.parseLong(length);
            long dur = (duration - offsetTime);

            int frames = 0;
            // Spans over 30 get one frame per started 3000, e.g. 10000 gives 4 frames; shorter
            // spans get 10.
            if (dur > 30) {
                frames = (int) Math.ceil(dur * 1.0f / 3000f);
            } else {
                frames = 10;
            }
            int lastIndex = frames - 1;

            // a single frame needs no interval
            long interval = lastIndex > 0 ? dur / lastIndex : 0;

            for (int i = 0; i < frames; i++) {
                // With 4 frames over 10000 and offset 0, the times are 0, 3333 and 6666, and the
                // last frame uses duration itself.
                long time = (offsetTime + i * interval);
                if (i == lastIndex) {
                    // The last frame is taken at the span's end rather than at the computed time,
                    // so a truncated interval does not shift it. Times are multiplied by 1000
                    // because getFrameAtTime takes microseconds.
                    Bitmap bitmap = retriever.getFrameAtTime(duration * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    callback.onBitmap(bitmap);
                } else {
                    Bitmap bitmap = retriever.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                    callback.onBitmap(bitmap);
                }

            }
            retriever.release();
        } catch (Throwable t) {
            // This throw only satisfies the compiler; sneakyThrow raises the original throwable
            // before it returns, so checked exceptions pass out unwrapped.
            throw sneakyThrow(t);
        }
    }

    // rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
