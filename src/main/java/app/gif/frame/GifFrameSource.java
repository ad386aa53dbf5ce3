package app.gif.frame;

import android.content.Context;
import android.graphics.Bitmap;

import c.a.r0.o;
import c.a.x;
import c.a.y;
import c.a.z;

import com.brivaza.gifmaker.base.BaseApplication;
import com.brivaza.gifmaker.utils.GifLoader;

import pl.droidsonroids.gif.f_2;

import java.io.IOException;

/**
 * Frames of a GIF file. Each one carries the delay read for its own index.
 */
public class GifFrameSource extends BaseFrameSource {

    private String path;
    private Context context;
    private f_2 decoder;


    public GifFrameSource(String path, Context context) {
        this.path = path;
        this.context = context;
        // The decoder is opened from BaseApplication.appContext, not from the context argument.
        try {
            decoder = GifLoader.load(BaseApplication.appContext,path);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void loadFrames(FrameListener listener) {
        x.V0(new z<Integer>() {
            @Override
            public void a(y<Integer> emitter) throws Exception {
                // The count is read again from the decoder on every pass. Indices run from 0 to
                // count - 1.
                for (int i = 0; i < getFrameCount(); i++) {
                    emitter.e(i);
                }
                emitter.onComplete();
            }
        }).d3(new o<Integer, Frame>() {
            @Override
            public Frame apply(Integer integer) throws Exception {

                Bitmap frame = decoder.C(integer);
                int delay = decoder.l(integer);
                return new Frame(Frame.TYPE_GIF,integer,delay,frame);
            }
        }).g5(c.a.x0.a_2.c()).B3(c.a.m0.e.a_2.b()).b5(new c.a.r0.g_2<Frame>() {
            @Override
            public void accept(Frame frame) throws Exception {
                listener.onFrameLoaded(frame);
            }
        });

    }

    @Override
    public int getFrameCount() {
        return decoder.p();
    }
}
