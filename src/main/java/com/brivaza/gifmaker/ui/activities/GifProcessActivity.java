/*
 * Runs one GIF encoding job when the screen opens, shows its progress, and then lets the user open
 * the result. initData reads the job type from the "type" extra and takes the parameter object
 * stored under "gif_params" in BaseApplication temp data. It clears that entry, then calls
 * generateFromParams for type 0 or generateFromCompress for type 1. Each generate method builds a
 * GifOptions through buildParams, a frame provider, and a GifEncoderSink whose listener from
 * createProgressListener moves progress to the main thread through mainHandler. On completion the
 * listener stores mode and outputPath, sets the volatile generated flag and records the
 * generation. Until then, back press, background taps and the result button are ignored.
 */
package com.brivaza.gifmaker.ui.activities;

import app.gif.GifOptions;
import app.ads.AdGate;
import app.ads.NativeAdWrapper;
import app.gif.edit.GifConfig;
import app.gif.edit.GifEditState;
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
import util.PreferenceUtils;
import org.jetbrains.annotations.NotNull;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivaza.gifmaker.base.BaseActivity;
import com.brivaza.gifmaker.base.BaseApplication;
import com.brivaza.gifmaker.bean.CompressParamsBean;
import com.brivaza.gifmaker.views.ProgressView;
import com.zixuan.gifmaker.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * GIF数据生成进度界面
 */

public class GifProcessActivity extends BaseActivity {

    /**
     * 背景视图
     */
    private View backgroundView;

    /**
     * 广告容器
     */
    private FrameLayout adContainer;

    /**
     * 进度界面容器
     */
    private LinearLayout rootLayout;

    /**
     * 进度条
     */
    private ProgressView progressView;

    /**
     * 进度按钮
     */
    private TextView resultButton;

    /**
     * 广告管理
     */
    private NativeAdWrapper adManager;

    /**
     * 是否生成结束
     */
    private volatile boolean generated;

    /**
     * gif生成项目
     */
    private int mode;

    /**
     * 生成数据的存储路径
     */
    private String outputPath;

    /**
     * 主线程
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 获取进度监听器
     * @return 进度监听器
     */
    @NotNull
    private GifEncoderSink.EncodeListener createProgressListener(final int mode, final String path, final FrameProvider provider) {
        // Both callbacks hand their view updates to mainHandler, so the progress bar and button
        // change on the main looper whatever thread reports progress.
        return new GifEncoderSink.EncodeListener() {
            @Override
            public void onComplete() {
                // mode and outputPath must be set before recordGenerateCount(), which saves them
                // as the generation record, and before generated, which the result button reads.
                GifProcessActivity.this.mode = mode;
                GifProcessActivity.this.outputPath = path;
                generated = true;
                recordGenerateCount();
                // The record is saved on the callback's own thread before the button text and full
                // bar are posted, so the count is already stored when the user can press the
                // button.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        resultButton.setText("立即查看");
                        resultButton.setSelected(true);
                        progressView.setProgress(100);
                    }
                });
            }

            @Override
            public void onProgress(int count) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The frame count is read when the posted task runs, not when onProgress
                        // is called. A zero count returns early and leaves the bar unchanged
                        // rather than dividing by zero.
                        int total = provider.getFrameCount();
                        if(total == 0){
                            return;
                        }
                        // Example: count 45 of total 60 gives 45 / 60 * 100 = 75. The float result
                        // is truncated, so 2 of 3 gives 66.
                        int progress = (int) (count * 1.0f / total * 100);
                        // The clamp covers a reported count larger than the provider's frame
                        // count.
                        if(progress > 100){
                            progress = 100;
                        }
                        progressView.setProgress(progress);
                    }
                });
            }
        };
    }

    /**
     * 生成gif文件参数
     */
    @NotNull
    private GifOptions buildParams(boolean reverse, int loops, Size size, int quality, int colorCount){
        // The arguments are positional (reverse, loops, size, quality, colorCount), so callers must
        // pass them in this order.
        GifOptions params = new GifOptions();
        // The reverse flag is stored in the deferred field as it stands, and loops goes into
        // loopCount.
        params.deferred = reverse;
        params.size = size;
        params.quality = quality;
        params.colorCount = colorCount;
        params.loopCount = loops;
        return params;
    }

    /**
     * 立即查看
     */
    private void openResult(){
        // The "path" extra is what GifResultActivity.showInfo reads. finish removes this screen so
        // back from the result does not return here.
        Intent intent = new Intent(activity, GifResultActivity.class);
        intent.putExtra("path", outputPath);
        startActivity(intent);
        finish();
    }

    /**
     * 显示广告
     */
    private void showAd(){
        // When AdGate refuses, no wrapper is created, and onDestroy then has nothing to destroy.
        // Once created, the wrapper is reused on later calls.
        if(!AdGate.isInterstitialAllowed()){
            return;
        }
        if(adManager == null){
            adManager = new NativeAdWrapper(activity, adContainer);
        }
        // Posting to adContainer defers load to a later pass of the UI thread's message queue
        // instead of running it inside initData.
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                adManager.load();
            }
        });
    }

    /**
     * 生成记录及生成次数统计
     */
    private void recordGenerateCount() {
        GifSaver manager = new GifSaver();
        //保存生成方式及保存路径
        manager.saveRecord(outputPath, mode);

        // generate_count counts generations on the calendar day of generate_reset_time. Days are
        // compared as "yyyy-MM-dd" strings in the default time zone. With no stored reset time the
        // default 0 formats as a past day, so the first generation takes the else branch and
        // starts the count at 1.
        long currentTime = System.currentTimeMillis();
        long resetTime = PreferenceUtils.getLong("generate_reset_time", 0L);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        if(simpleDateFormat.format(resetTime).equals(simpleDateFormat.format(currentTime))){
            //同一天 则记录生成次数
            int count = PreferenceUtils.getInt("generate_count", 0);
            PreferenceUtils.putInt("generate_count", ++count);
        }else {
            //不同一天 则之间记录为1
            PreferenceUtils.putInt("generate_count", 1);
            PreferenceUtils.putLong("generate_reset_time", currentTime);
        }
    }

    /**
     * 根据压缩参数生成gif
     */
    public void generateFromCompress(CompressParamsBean bean){
        // Only width and height size the frames. indexs selects frames from the source at path,
        // and palSize and netsize feed the encoder options below.
        String path = bean.getPath();
        int width = bean.getWidth();
        int height = bean.getHeight();
        List<Integer> indexs = bean.getIndexs();
        int palSize = bean.getPalSize();
        int netsize = bean.getNetsize();
        // Output goes to DCIM/brivaza/ under a millisecond timestamp name.
        String targetFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                + "/brivaza/" + System.currentTimeMillis() + ".gif";

        // A compressed GIF is never reversed and uses loops 0. palSize fills quality and netsize
        // fills colorCount.
        GifOptions params = buildParams(false, 0, new Size(width, height), palSize, netsize);

        GifConfig config = new GifConfig();
        config.size = new Size(width, height);

        // The provider is prepared before the error listener is attached. The sink and its
        // listener are set before start, so the first frames already reach the encoder.
        final GifFrameProvider task = new GifFrameProvider(config, path, indexs);
        task.prepare();
        task.setErrorListener(new AbstractFrameProvider.ErrorListener() {
            @Override
            public void onError() {
                Toast.makeText(activity, "资源出错", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        GifEncoderSink encoder = new GifEncoderSink(params, targetFile);
        // Mode 3 is what the record stores for a compressed GIF.
        encoder.setListener(createProgressListener(3, targetFile, task));
        task.setSink(encoder);

        // start begins feeding frames from the provider into the encoder sink set above.
        task.start();
    }

    /**
     * 根据Gif相关参数生成gif
     */
    public void generateFromParams(GifEditState params){
        String targetFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath()
                + "/brivaza/" + System.currentTimeMillis() + ".gif";

        // The config takes timing, speed, filters and the output path from the edit state. Output
        // size, quality, colours, loops and reverse go to the encoder options instead.
        GifConfig config = new GifConfig();
        config.reversed = params.isReversed();
        config.frameRate = params.getFrameRate();
        config.path = targetFile;
        config.speed = params.getSpeed();
        config.filterChain = params.getFilterChain();
        config.startTime = params.getStartTime();
        config.endTime = params.getEndTime();

        GifOptions sinkParams = buildParams(params.isReversed(), params.getLoopCount(), params.getOutputSize(), params.getQuality(), params.getColorCount());
        GifEncoderSink.EncodeListener progressListener = null;
        AbstractFrameProvider frameTask = null;

        // Only the three source types set a provider and a progress listener. The matching mode
        // number (0, 1 or 2) is saved with the record.
        int index = params.getIndex();
        FilterChain filter = params.getFilterChain();
        Player editor = params.getPlayer();

        if(index == MainActivity.TYPE_VIDEO) {
            frameTask = new VideoEncodeTask(editor.getPath(), config);
            frameTask.prepare();
            // Frame delay in ms comes from the frame rate, truncated. For example, 10 fps gives
            // 100 and 15 fps gives 66. Only the video branch sets it here.
            sinkParams.frameDelay = (int) (1000f / config.frameRate);
            progressListener = createProgressListener(0, targetFile, frameTask);
        }else if(index == MainActivity.TYPE_GIF){
            // The centre crop is added to the chain from getFilterChain() before the provider is
            // prepared.
            filter.addFilter(new CenterCropFilter());
            // A GIF source requires the editor to be a GifFramePlayer, otherwise the cast throws.
            GifFramePlayer gifEditor = (GifFramePlayer) editor;
            frameTask = new StickerFrameProvider(config, gifEditor.getFrames());
            frameTask.prepare();
            progressListener = createProgressListener(1, targetFile, frameTask);
        }else if(index == MainActivity.TYPE_PHOTO){
            filter.addFilter(new CenterCropFilter());
            // A photo source requires the editor to be a FrameListPlayer, otherwise the cast throws.
            FrameListPlayer framePlayer = (FrameListPlayer) editor;
            frameTask = new GifExportTask(config, framePlayer.getFrames());
            frameTask.prepare();
            progressListener = createProgressListener(2, targetFile, frameTask);
        }

        frameTask.setErrorListener(new AbstractFrameProvider.ErrorListener() {
            @Override
            public void onError() {
                Toast.makeText(activity, "资源出错", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        // The provider also receives the whole edit state after it has been prepared.
        frameTask.setEditState(params);

        GifEncoderSink encoder = new GifEncoderSink(sinkParams, targetFile);
        encoder.setListener(progressListener);
        frameTask.setSink(encoder);

        frameTask.start();
    }

    @Override
    public void initData() {
        //获取生成任务类型
        int type = getIntent().getIntExtra("type", 0);
        // A missing "type" extra counts as 0, the edit-parameters path.
        if(type == 0){
            //是Gif类型、根据相关参数合成Gif
            GifEditState params = (GifEditState) BaseApplication.getTempData("gif_params");
            if(params == null){
                finish();
                return;
            }
            // The entry is cleared once read so the same parameters are not picked up again by a
            // later screen.
            BaseApplication.putTempData("gif_params", null);
            generateFromParams(params);
        }else if(type == 1){
            //压缩参数类型
            CompressParamsBean bean = (CompressParamsBean) BaseApplication.getTempData("gif_params");
            if(bean == null){
                finish();
                return;
            }
            BaseApplication.putTempData("gif_params", null);
            generateFromCompress(bean);
        }
        // showAd runs after the job has started. It is skipped only when an early finish returned
        // above.
        showAd();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_gif_process;
    }

    @Override
    public boolean isPortrait() {
        // Portrait is requested on every API level except Android O (API 26).
        return Build.VERSION.SDK_INT != Build.VERSION_CODES.O;
    }

    @Override
    public void initView() {
        backgroundView = findViewById(R.id.view_gif_process);
        adContainer = findViewById(R.id.frame_gif_process_ad);
        progressView = findViewById(R.id.progress_gif_process);
        resultButton = findViewById(R.id.tv_gif_process);
        rootLayout = findViewById(R.id.ll_gif_process_root);

        backgroundView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the background closes the screen only after encoding has completed.
                if(!generated){
                    return;
                }
                finish();
            }
        });

        resultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!generated){
                    return;
                }
                openResult();
            }
        });
    }



    @Override
    public void onBackPressed() {
        // Back is swallowed while encoding, so the job's screen cannot be left until the complete
        // callback sets generated.
        if(!generated){
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adManager != null) {
            adManager.destroy();
        }
    }
}
