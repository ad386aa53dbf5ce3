/*
 * Decodes a GIF file into frames. The constructor opens the decoder once. loadFrames walks the
 * frame indexes on an RxJava IO thread, seeks the decoder to each index, reads its bitmap and
 * duration, and hands each Frame to the listener on the Android main thread in index order.
 * getFrameCount asks the same decoder for its frame total.
 */
package app.gif.frame;

import android.content.Context;
import android.graphics.Bitmap;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;

import com.brivaza.gifmaker.base.BaseApplication;
import com.brivaza.gifmaker.utils.GifLoader;

import pl.droidsonroids.gif.GifDrawable;

import java.io.IOException;

public class GifFrameSource extends BaseFrameSource {

    private String path;
    private Context context;
    private GifDrawable decoder;


    public GifFrameSource(String path, Context context) {
        this.path = path;
        this.context = context;
        // The decoder is opened from BaseApplication.appContext, not from the context argument. A
        // file that does not load fails here, as VideoFrameSource's does.
        try {
            decoder = GifLoader.load(BaseApplication.appContext,path);
        } catch (IOException e) {
            // The path becomes the exception message, and the IOException is kept as the cause.
            throw new IllegalArgumentException(path, e);
        }

    }

    @Override
    public void loadFrames(FrameListener listener) {
        Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // getFrameCount is read again on every pass; for a three-frame GIF this emits 0, 1
                // and 2, then completes.
                for (int i = 0; i < getFrameCount(); i++) {
                    emitter.onNext(i);
                }
                emitter.onComplete();
            }
        }).map(new Function<Integer, Frame>() {
            @Override
            public Frame apply(Integer integer) throws Exception {

                // Seeking and reading run inside map on the IO scheduler; only the finished Frame
                // crosses to the main thread.
                Bitmap frame = decoder.seekToFrameAndGet(integer);
                int delay = decoder.getFrameDuration(integer);
                return new Frame(Frame.TYPE_GIF,integer,delay,frame);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Frame>() {
            @Override
            public void accept(Frame frame) throws Exception {
                listener.onFrameLoaded(frame);
            }
        });

    }

    @Override
    public int getFrameCount() {
        return decoder.getNumberOfFrames();
    }
}
