package app.gif.convert;

import app.gif.frame.Frame;
import util.BitmapUtils;
import util.PreferenceUtils;

import android.content.Context;
import android.graphics.Bitmap;

import com.brivaza.gifmaker.base.BaseApplication;
import com.brivaza.gifmaker.utils.GifLoader;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Splits one GIF into PNG frame files and reports their paths, in frame order, to the listener.
 */
public class GifFrameConverter extends AbstractMediaConverter {

    public GifFrameConverter(LocalMedia media, Context context) {
        super(media, context);
    }

    @Override
    public void convert() {
        try {
            String mediaPath = media.getPath();
            GifDrawable gifDrawable = GifLoader.load(BaseApplication.instance, mediaPath);
            int frameCount = gifDrawable.getNumberOfFrames();
            // Each frame is written as a PNG into the cache directory of the current session
            for (int i = 0; i < frameCount; i++) {
                Bitmap bitmap = gifDrawable.seekToFrameAndGet(i);
                int delay = gifDrawable.getFrameDuration(i);
                Frame frame = new Frame(Frame.TYPE_GIF, i, delay, bitmap);
                // The file name is the current time in milliseconds and the frame's index, and the folder is
                // keyed by the "cache_uuid" preference, so all frames of one session share a directory.
                String pngPath = context.getExternalFilesDir("").getAbsolutePath() + "/cache/" +
                        PreferenceUtils.getString("cache_uuid", "") + "/" + System.currentTimeMillis() + "_" + i + ".png";
                File file = new File(pngPath);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                BitmapUtils.saveBitmapSilently(pngPath, frame.bitmap);
                frame.path = pngPath;
                // The PNG is already on disk, so the frame's pixels are released before the next
                // frame is decoded.
                bitmap.recycle();
                results.add(pngPath);
            }
            // Runs on the caller's thread. It is not reached if loading throws IOException, and
            // the listener then gets no call at all.
            listener.onConverted(results);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
