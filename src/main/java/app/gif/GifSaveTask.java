package app.gif;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import app.cache.AppContext;
import util.IoUtils;

/**
 * Runs on the provider's single save thread. It writes encoded frames in queue order and then the
 * trailer.
 */
public class GifSaveTask implements Runnable {
    GifProvider provider;
    static String TAG = "GifEncodeTask";

    public GifSaveTask(GifProvider provider, String path) {
        this.provider = provider;
        this.path = path;
    }

    private String path;

    private OutputStream openOutput() {
        File dest = new File(path);
        // A path without a parent directory makes getParentFile null. The exception is caught in
        // run and reported as failure.
        if (!dest.getParentFile().exists()) {
            dest.getParentFile().mkdirs();
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(dest);
        } catch (FileNotFoundException e) {
            // Rethrown unchecked so that run's catch reports it through notifyFinish(false).
            throw new RuntimeException(e);
        }
        return os;
    }

    private static void addToMediaStore(String path) {
        File dest = new File(path);
        Context ctx = AppContext.getContext();
        try {
            MediaStore.Images.Media.insertImage(ctx.getContentResolver(),
                    dest.getAbsolutePath(), dest.getName(), null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private static void scanFile(String path) {
        File file = new File(path);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));
        Context ctx = AppContext.getContext();
        ctx.sendBroadcast(intent);

    }

    private void writeFrames(OutputStream os) {
        // Loops until finish has been called and the queue is drained, or until the provider is
        // stopped, which interrupts this thread.
        while (provider.hasMoreFrames() && !Thread.currentThread().isInterrupted()) {
            Log.e(TAG, "开始保存帧=");
            EncodedFrame frame = provider.takeNextFrame();
            // Null arrives after a stop, after an empty poll once finished, or after an encode
            // cancelled by stop. A failed encode throws instead.
            if (frame != null) {
                Log.e(TAG, "保存成功=" + frame.index);
                frame.writeTo(os);
                provider.dispatchFrame(frame);
            } else {
                Log.e(TAG, "空帧=");
            }
        }
        Log.e(TAG, "没有更多帧=" + provider.getStatus());
    }

    @Override
    public void run() {
        Log.e(TAG, "任务启动");
        OutputStream os = null;
        try {
            os = openOutput();
            Log.e(TAG, "开始保存");
            writeFrames(os);
            // A stopped run (stop, or a new startEncoding) ends here, without the trailer and
            // without a report, as its frames are incomplete.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }
            // The trailer goes after every frame, and it must be the last byte of the file.
            GifWriter.writeTrailer(os);
            // Asks the media scanner to index the finished file.
            scanFile(path);
            Log.e(TAG, "保存完成");
            provider.notifyFinish(true);
        } catch (Exception e) {
            e.printStackTrace();
            provider.notifyFinish(false);
        } finally {
            IoUtils.closeQuietly(os);
        }
        // Index -1 logs the total elapsed time, after either success or failure.
        provider.logProgress(-1, null);
    }
}
