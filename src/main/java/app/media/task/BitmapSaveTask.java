/*
 * Writes a filtered PNG copy of a bitmap to a given file off the main thread. It then reports the
 * given path string to an optional listener on the main thread, or null when the file cannot be
 * opened. The path argument is returned as given and is not derived from the file.
 */
package app.media.task;

import util.IoUtils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.brivaza.gifmaker.bean.FilterBean;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class BitmapSaveTask extends AsyncTask<Bitmap, Void, String> {
    private FilterBean filter;
    private String path;
    private File file;
    private SaveListener saveListener;

    public BitmapSaveTask(FilterBean filter, String path, File file) {
        this.filter = filter;
        this.path = path;
        this.file = file;
    }

    @Override
    protected String doInBackground(Bitmap... params) {
        // One global lock: only one save task writes at a time
        synchronized (String.class) {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                Bitmap bitmap = params[0];
                // The input is copied to a mutable ARGB_8888 bitmap and then into a new bitmap
                // before filtering, so the caller's own bitmap object is not the one handed to the
                // filter.
                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                bitmap = Bitmap.createBitmap(bitmap);
                bitmap = filter.filterBitmap(bitmap);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                return path;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    IoUtils.closeQuietly(fos);
                }
            }
            // Only reached after a FileNotFoundException, and the listener then receives null.
            return null;
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);

        if (saveListener != null) {
            saveListener.onSaveComplete(s);
        }
    }

    public void setListener(SaveListener saveListener) {
        this.saveListener = saveListener;
    }

    public interface SaveListener {
        void onSaveComplete(String path);
    }
}
