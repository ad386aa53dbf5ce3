/*
 * Decodes every frame of a GIF to a PNG in the session cache folder on a worker thread. It appends
 * a Frame for each to the caller's list, with start and end times laid end to end. A progress
 * dialog appears as soon as the task is constructed and is dismissed in onPostExecute, which also
 * recycles the GIF and reports success to the listener.
 */
package app.media.task;

import app.gif.frame.Frame;
import util.BitmapUtils;
import util.PreferenceUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.brivaza.gifmaker.dialogs.SeparateProgressDialog;

import java.io.File;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class FrameExtractTask extends AsyncTask<GifDrawable, Integer, Boolean> {
    private GifDrawable gifDrawable;
    private List<Frame> frameList;
    private FrameExtractListener listener;
    private Context context;
    private SeparateProgressDialog progressDialog;

    public FrameExtractTask(Context context, List<Frame> frameList) {
        this.frameList = frameList;
        this.context = context;

        progressDialog = new SeparateProgressDialog(this.context);
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(GifDrawable... gifDrawables) {
        gifDrawable = gifDrawables[0];

        try {
            int frameNumber = gifDrawable.getNumberOfFrames();
            long start = 0;
            for (int i = 0; i < frameNumber; i++) {
                // The decoded bitmap is recycled once its PNG is saved, so each Frame leaves this
                // loop with only its file path still usable.
                Bitmap bitmap = gifDrawable.seekToFrameAndGet(i);
                int delay = gifDrawable.getFrameDuration(i);
                Frame frame = new Frame(Frame.TYPE_GIF, i, delay, bitmap);
                String pngPath = context.getExternalFilesDir("").getAbsolutePath() + "/cache/" +
                        PreferenceUtils.getString("cache_uuid", "") + "/" + System.currentTimeMillis() + "_" + i + ".png";
                File file = new File(pngPath);
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
                BitmapUtils.saveBitmapSilently(pngPath, frame.bitmap);
                frame.path = pngPath;
                bitmap.recycle();

                // Frames are laid out back to back on the timeline
                frame.setStartTime(start);
                // Example: delays of 100, 50 and 100 ms give spans 0–100, 100–150 and 150–250.
                start += frame.delay;
                frame.setEndTime(start);
                frameList.add(frame);

                if (listener != null) {
                    // Called on the worker thread, not through publishProgress, so a listener that
                    // updates views must switch threads itself.
                    listener.onProgress(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Frames added before the failure stay in frameList.
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        if (gifDrawable != null && !gifDrawable.isRecycled()) {
            gifDrawable.recycle();
        }

        progressDialog.dismiss();

        if (listener != null) {
            listener.onFinished(aBoolean);
        }
    }

    public void setListener(FrameExtractListener listener) {
        this.listener = listener;
    }

    public interface FrameExtractListener {
        void onProgress(int framePosition);

        void onFinished(boolean success);
    }
}
