/*
 * Runs a GIF export and shows its progress in a dialog that the back key and outside taps cannot
 * close. startExport and startFrameExport build a frame provider for the source and pair it with a
 * GifEncoderSink. The sink writes a timestamped .gif under DCIM/gifmaker, and the provider is then
 * started. The sink's listener posts progress and completion to the main thread. After completion,
 * tapping the action text saves a record of the path and type through GifSaver, dismisses, and
 * passes the path to the ResultListener. A provider error shows a toast and dismisses.
 */
package com.brivaza.gifmaker.dialogs;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.gif.GifOptions;
import app.gif.edit.GifConfig;
import app.export.filter.CenterCropFilter;
import app.export.filter.FilterChain;
import app.export.task.AbstractFrameProvider;
import app.export.task.FrameProvider;
import app.export.task.GifEncoderSink;
import app.export.task.GifExportTask;
import app.export.task.GifFrameProvider;
import app.export.task.StickerFrameProvider;
import app.export.task.VideoEncodeTask;
import app.player.FrameListPlayer;
import app.player.GifFramePlayer;
import app.player.Player;
import app.search.GifSaver;

import com.brivaza.gifmaker.views.ProgressView;
import com.tourye.library.base.BaseDialog;
import com.zixuan.gifmaker.R;

import java.util.List;

public class GifProcessDialog extends BaseDialog {

    private static final String TAG = "GifProcessDialog";
    private ProgressView progressView;
    private TextView actionText;
    private FrameLayout adContainer;
    /**
     * Every view update from the encode listener goes through this handler, so it runs on the main
     * thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ResultListener listener;
    /**
     * resultType and resultPath are written by the finishing export and read by the click handler
     * only after finished is true.
     */
    private int resultType;
    private String resultPath;
    /**
     * volatile, so the write in onComplete is seen on the main thread. It comes after resultType
     * and resultPath, so a click that reads true also sees those two values.
     */
    private volatile boolean finished;

    public GifProcessDialog(Context context) {
        super(context);
    }

    @org.jetbrains.annotations.NotNull
    private GifEncoderSink.EncodeListener createProgressCallback(final int type, final String path, final FrameProvider provider) {
        return new GifEncoderSink.EncodeListener() {

            @Override
            public void onComplete() {
                // finished gates the action text. resultType and resultPath are read when it is
                // tapped, so they are set first.
                resultType = type;
                resultPath = path;
                finished = true;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        actionText.setText("立即查看");
                        actionText.setSelected(true);
                        progressView.setProgress(100);
                    }
                });
            }

            @Override
            public void onProgress(final int current) {
                Log.d(TAG, "updateProgress() called with: current = [" + current + "]");
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The count is read when the post runs, not when the listener was made; a
                        // count of zero would break the division, so that update is skipped.
                        int count = provider.getFrameCount();
                        if (count == 0) {
                            return;
                        }
                        // Example: frame 45 of 60 gives 45/60*100 = 75; frame 65 of 60 would give
                        // 108, which is clamped to 100.
                        int progress = (int) (current * 1.0f / count * 100);
                        progress = (progress > 100 ? 100 : progress);
                        progressView.setProgress(progress);
                    }
                });
            }
        };
    }

    /**
     * The arguments map one to one, in order, to deferred, loopCount, size, colorCount and
     * quality.
     */
    @org.jetbrains.annotations.NotNull
    private GifOptions createEncodeConfig(boolean deferred,
                                          int loopCount,
                                          Size size,
                                          int quantizeColors,
                                          int quantizeMode) {
        GifOptions config = new GifOptions();
        config.deferred = deferred;
        config.size = size;
        config.colorCount = quantizeColors;
        config.quality = quantizeMode;
        config.loopCount = loopCount;
        return config;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_gif_process;
    }

    @Override
    protected void initData() {
        // The dialog closes only through the action text after completion or through the error
        // listener.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void initView() {
        progressView = findViewById(R.id.progress_gif_process);
        actionText = findViewById(R.id.tv_gif_process);
        adContainer = findViewById(R.id.frame_gif_process_ad);
        actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before onComplete are ignored.
                if (!finished) {
                    return;
                }
                new GifSaver().saveRecord(resultPath, resultType);
                dismiss();
                if (listener != null) {
                    listener.onResult(resultPath);
                }
            }
        });
    }

    public void startFrameExport(String sourcePath,
                                 int width,
                                 int height,
                                 List<Integer> indices,
                                 int quantizeColors,
                                 int quantizeMode) {
        // Output goes under the public DCIM folder in gifmaker, named by the start time in
        // milliseconds.
        String targetPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/gifmaker/" + System.currentTimeMillis() + ".gif";

        // Frame export is not deferred and uses loop count 0; the encoder and the provider config
        // get the same width and height.
        GifOptions encodeConfig = createEncodeConfig(false, 0,
                new Size(width, height), quantizeColors,
                quantizeMode);
        GifConfig config = new GifConfig();
        config.size = new Size(width, height);
        // prepare is called before the error listener and sink are attached, and start is called
        // only after setSink, the same order startExport uses.
        GifFrameProvider provider = new GifFrameProvider(config, sourcePath, indices);
        provider.prepare();

        // Type 3 marks a frame export in the saved record; startExport uses 0, 1 and 2 for its
        // source types.
        GifEncoderSink.EncodeListener callback = createProgressCallback(3, targetPath, provider);
        provider.setErrorListener(new AbstractFrameProvider.ErrorListener() {
            @Override
            public void onError() {
                Toast.makeText(context, "资源出错", Toast.LENGTH_SHORT).show();
                GifProcessDialog.this.dismiss();
            }
        });
        GifEncoderSink sink = new GifEncoderSink(encodeConfig, targetPath);
        sink.setListener(callback);
        provider.setSink(sink);
        provider.start();
    }

    /**
     * 开始合成资源
     *
     * @param player        播放器
     * @param startTime     开始时间
     * @param endTime       结束时间
     * @param speed         速度
     * @param frameRate     帧率
     * @param reversed      翻转
     * @param loopCount     循环次数
     * @param quantizeMode  颜色量化模式
     * @param quantizeColor 颜色量化值
     * @param sourceType    资源类型
     * @param displaySize   输出尺寸
     */
    public void startExport(Player player,
                            long startTime,
                            long endTime,
                            float speed,
                            int frameRate,
                            boolean reversed,
                            int loopCount,
                            int quantizeMode,
                            int quantizeColor,
                            FilterChain filterChain,
                            int sourceType,
                            Size displaySize) {
        String targetPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/gifmaker/" + System.currentTimeMillis() + ".gif";

        GifConfig gifConfig = new GifConfig();
        gifConfig.reversed = reversed;
        // index and frameRate both get frameRate; the video branch divides by index to get the
        // frame delay.
        gifConfig.index = frameRate;
        gifConfig.frameRate = frameRate;
        gifConfig.path = targetPath;
        gifConfig.speed = speed;
        gifConfig.filterChain = filterChain;
        gifConfig.startTime = startTime;
        gifConfig.endTime = endTime;

        // reversed is passed as the encoder's deferred flag.
        GifOptions encodeConfig = createEncodeConfig(reversed,
                loopCount, displaySize,
                quantizeColor, quantizeMode);
        // sourceType must be 0, 1 or 2. Any other value leaves provider null.
        FrameProvider provider = null;
        GifEncoderSink.EncodeListener callback = null;
        // 0: 视频, 1: GIF, 2: 帧列表
        if (sourceType == 0) {
            provider = new VideoEncodeTask(player.getPath(), gifConfig);
            provider.prepare();
            // Video frames are taken frameRate times per second. For example, 10 gives 100 ms
            // per frame.
            encodeConfig.frameDelay = (int) (1000f / gifConfig.index);
            callback = createProgressCallback(0, targetPath, provider);
        } else if (sourceType == 1) {
            // Adds center crop to the caller's filterChain, which gifConfig.filterChain also points to,
            // so the caller's chain is changed.
            filterChain.addFilter(new CenterCropFilter());
            // The cast requires player to be a GifFramePlayer when sourceType is 1, and a
            // FrameListPlayer when it is 2.
            GifFramePlayer framePlayer = (GifFramePlayer) player;
            provider = new StickerFrameProvider(gifConfig, framePlayer.getFrames());
            provider.prepare();
            callback = createProgressCallback(1, targetPath, provider);
        } else if (sourceType == 2) {
            filterChain.addFilter(new CenterCropFilter());
            FrameListPlayer framePlayer = (FrameListPlayer) player;
            provider = new GifExportTask(gifConfig, framePlayer.getFrames());
            provider.prepare();
            callback = createProgressCallback(2, targetPath, provider);
        }

        // Both export methods handle errors the same way: toast, then dismiss, and the
        // ResultListener is not called.
        provider.setErrorListener(new AbstractFrameProvider.ErrorListener() {
            @Override
            public void onError() {
                Toast.makeText(context, "资源出错", Toast.LENGTH_SHORT).show();
                GifProcessDialog.this.dismiss();
            }
        });

        // The sink writes to targetPath, the same path gifConfig.path holds and the result
        // listener later receives.
        GifEncoderSink sink = new GifEncoderSink(encodeConfig, targetPath);
        sink.setListener(callback);
        provider.setSink(sink);
        provider.start();
    }

    /**
     * Needs to be set before the user taps the finished action text, the only place the listener
     * is read.
     */
    public void setResultListener(ResultListener listener) {
        this.listener = listener;
    }

    public interface ResultListener {

        /**
         * 返回结果路径
         *
         * @param path 资源路径
         */
        void onResult(String path);

    }

}
