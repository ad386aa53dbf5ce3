/*
 * Turns a list of picked media into one flat list of file paths on a worker thread. Each GIF is
 * expanded into per-frame image paths through a GifFrameConverter, and every other item's path
 * passes through unchanged. The collected list is delivered once to the listener on the main
 * thread, so setListener must be called before convert.
 */
package app.gif.convert;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class BatchMediaConverter implements MediaConverter {
    private List<LocalMedia> mediaList;
    private List<String> results;
    private ConvertListener listener;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context context;

    public BatchMediaConverter(List<LocalMedia> mediaList, Context context) {
        this.mediaList = mediaList;
        this.results = new ArrayList<>();
        this.context = context;
    }

    @Override
    public void convert() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                // GIFs are split into frame images, other media are taken as they are
                for (LocalMedia media : mediaList) {
                    if ("image/gif".equals(media.getMimeType())) {
                        // The frame converter works synchronously and calls its listener before
                        // convert returns, so its paths land in results in the same order as
                        // mediaList.
                        GifFrameConverter converter = new GifFrameConverter(media, context);
                        converter.setListener(new ConvertListener() {
                            @Override
                            public void onConverted(List<String> mediaPaths) {
                                results.addAll(mediaPaths);
                            }
                        });
                        converter.convert();
                    } else {
                        results.add(media.getPath());
                    }
                }

                // Runs the callback on the main thread, only after the whole loop has finished.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onConverted(results);
                    }
                });
            }
        }.start();
    }

    @Override
    public void setListener(ConvertListener listener) {
        this.listener = listener;
    }

    public List<String> getResults() {
        return results;
    }
}
