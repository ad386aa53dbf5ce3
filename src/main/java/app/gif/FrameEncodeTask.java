/*
 * Encodes one cached frame into a standalone byte block on an executor thread. It first blocks in
 * the provider until its index is close enough to the last written frame. It then configures a
 * GifWriter from the options, or from the entry's own delay, and encodes a copy of the entry.
 * Finally it frees the bitmap and the entry and returns the bytes tagged with the index.
 */
package app.gif;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import app.cache.CacheEntry;
import app.cache.EntryCopier;
import util.BitmapUtils;

public class FrameEncodeTask implements Callable<EncodedFrame> {

    GifOptions options;
    CacheEntry entry;
    EntryCopier copier = EntryCopier.DEFAULT;
    int frameIndex;
    GifProvider provider;
    static String TAG = "EncodeGifCall";

    /**
     * A null copier keeps the default copier; null options fall back to the shared default
     * options.
     */
    FrameEncodeTask(EntryCopier copier, CacheEntry entry, int i, GifOptions options, GifProvider provider) {
        this.provider = provider;
        this.entry = entry;
        this.frameIndex = i;
        if (copier != null) {
            this.copier = copier;
        }
        this.options = options == null ? GifOptions.DEFAULT : options;
    }

    @Override
    @SuppressLint("NewApi")
    public EncodedFrame call() {
        try {
            Log.e(TAG, "等待编码-->" + frameIndex);
            if (!provider.waitForTurn(frameIndex)) {
                Log.e(TAG, "等待编码结果： 这帧图片不允许编码--->" + frameIndex);
                // waitForTurn refuses only when the provider is stopped, and the empty frame then
                // writes nothing.
                return new EncodedFrame(null, frameIndex);
            }
            Log.e(TAG, "等待编码结果：开始编码--->" + frameIndex);
            GifWriter gifWriter = new GifWriter();
            gifWriter.setQuality(options.quality);
            int delay = entry.getDelay() == 0 ? options.frameDelay : entry.getDelay();
            Log.d(TAG, "实际上的delay:" + delay);
            gifWriter.setDelay(entry.getDelay() == 0 ? options.frameDelay : entry.getDelay());
            gifWriter.setRepeat(options.loopCount);
            gifWriter.setBitDepth(options.bitDepth);
            gifWriter.setColorCount(options.colorCount);
            // Only frame 0 gets the GIF header, so the concatenated blocks form one file.
            gifWriter.setFirstFrame(frameIndex == 0);//第一帧
            if (options.size != null) {
                gifWriter.setSize(options.size.getWidth(), options.size.getHeight());
            }
            Log.e("EncodeGifCall", "开始编码第" + frameIndex + "张");
            CacheEntry copied = copier.copy(entry);
            Bitmap bitmap = copied.getBitmap();
            Log.e("EncodeGifCall", "第" + frameIndex + "张, bitmap=" + bitmap);
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            gifWriter.start(data);
            gifWriter.addFrame(bitmap);
            gifWriter.finish();
            provider.logProgress(frameIndex, bitmap);
            // recycleBitmap gets the copy's bitmap, then the entry itself is released; with the
            // default copier both refer to one Bitmap.
            BitmapUtils.recycleBitmap(bitmap);
            entry.release();
            Log.e(TAG, "等待编码结果：编码完成--->" + frameIndex);
            return new EncodedFrame(data, frameIndex);
        } catch (Exception e) {
            e.printStackTrace();
            // A null result reaches the save loop, where takeNextFrame fails the run.
            return null;
        }
    }

}
