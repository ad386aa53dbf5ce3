/*
 * Collects GIF export settings (output size, frame rate, compression level, loop count, reverse
 * and flips) and turns them into a filter chain on a shared GifEditState before starting
 * GifProcessActivity. initView binds the views and click handlers. initData reads the source type
 * and output size from the intent, sets up the sliders, loads an ad, and takes the edit state out
 * of BaseApplication's shared data. The fields keep the latest control values until submit. On
 * submit, startProcessing clears and refills the FilterChain, then applySettings writes the
 * remaining values, stores the state under "gif_params" and opens the processing screen.
 */
package com.brivaza.gifmaker.ui.activities;

import app.ads.AdGate;
import app.ads.NativeAdWrapper;
import app.gif.edit.GifEditState;
import app.export.filter.CropFilter;
import app.export.filter.FilterChain;
import app.export.filter.FitFilter;
import app.export.filter.FlipFilter;
import app.export.filter.GpuFilter;
import app.export.filter.OverlayFilter;
import app.gif.QualityTable;

import android.content.Intent;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.brivaza.gifmaker.base.BaseActivity;
import com.brivaza.gifmaker.base.BaseApplication;
import com.brivaza.gifmaker.dialogs.CustomLoopDialog;
import com.brivaza.gifmaker.dialogs.ParamsIntroDialog;
import com.brivaza.gifmaker.sticker.Sticker;
import com.brivaza.gifmaker.sticker.StickerView;
import com.brivaza.gifmaker.ui.adapters.FpsAdapter;
import com.brivaza.gifmaker.utils.CommonDecoration;
import com.brivaza.gifmaker.utils.StickerRenderer;
import com.zixuan.gifmaker.R;

import java.util.List;

public class SaveParamsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView returnClick;
    private ImageView flipHClick;
    private ImageView flipVClick;
    private TextView submitClick;
    private TextView sizeText;
    private RangeSeekBar sizeSeekBar;
    private RecyclerView fpsRecycler;
    private Switch reverseSwitch;
    private LinearLayout fpsLayout;
    private RangeSeekBar compressSeekBar;
    private RangeSeekBar fpsSeekBar;
    private TextView fpsText;
    private TextView fpsLabel;
    private TextView compressLabel;
    private FpsAdapter fpsAdapter;
    private GifEditState gifConfig;

    private static final String TAG = "SaveParamsActivity";
    private RadioGroup rg;
    private RadioButton loopForever;
    private RadioButton noLoopBtn;
    private RadioButton customLoopBtn;
    /**
     * Source size from the intent. The size slider's percentage is always a fraction of these
     * values.
     */
    private int outputWidth;
    private int outputHeight;
    /**
     * 预览图宽 高
     */
    private int previewWidth;
    private int previewHeight;
    private int compressLevel;
    /**
     * The last accepted size slider value. It stays -1 until a first valid move, so a too-small
     * move before then is not reverted.
     */
    private float preProgress = -1;
    /**
     * Replaced by 8 in initFpsControls. The fps list and the fps slider both write this field, and
     * the last one to fire decides the value used on submit.
     */
    private int fps = 10;
    /**
     * These defaults are what submit uses until the compression slider is moved by the user.
     */
    private int quality = 7;
    private int colorCount = 256;
    private FrameLayout adContainer;
    private NativeAdWrapper adHelper;

    /**
     * 压缩等级滑动返回
     */
    private void initCompressSlider() {
        // The listener is attached only after this call, so setting 3 does not update quality or
        // colorCount.
        this.compressSeekBar.setProgress(3);
        this.compressSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                Log.d(SaveParamsActivity.TAG, "onRangeChanged() called with: view = [" + view + "], leftValue = [" + leftValue + "], rightValue = [" + rightValue + "], isFromUser = [" + isFromUser + "]");
                // The slider value is truncated to an int level. QualityTable maps it to {quality,
                // colorCount}.
                compressLevel = (int) leftValue;
                // Element 0 is the encoder quality and element 1 the colour count, both read by
                // applySettings on submit.
                int[] params = QualityTable.getQualityParams(compressLevel);
                quality = params[0];
                colorCount = params[1];
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {
            }
        });
    }

    /**
     * 帧率控制
     */
    private void initFpsControls() {
        // The horizontal fps list and the fps slider are two independent inputs that both set the
        // same fps field.
        this.fpsAdapter = new FpsAdapter(activity);
        this.fpsRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        this.fpsRecycler.setAdapter(this.fpsAdapter);
        this.fpsRecycler.addItemDecoration(new CommonDecoration(activity, RecyclerView.HORIZONTAL, 11));
        this.fpsAdapter.setListener(new FpsAdapter.FpsSelectListener() {
            @Override
            public void onFpsSelected(int fps) {
                SaveParamsActivity.this.fps = fps;
            }
        });
        // The slider gets its starting value before its listener exists, so fps is set by hand to
        // match.
        this.fpsSeekBar.setProgress(8);
        fps = 8;
        this.fpsSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // The slider value is truncated, so 12.7 becomes 12, and the result is shown in
                // fpsText.
                SaveParamsActivity.this.fps = (int) leftValue;
                SaveParamsActivity.this.fpsText.setText(fps + "");
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
    }

    /**
     * 尺寸调整控制
     */
    private void readSizeFromIntent(Intent intent) {
        this.outputWidth = intent.getIntExtra("outputWidth", 0);
        this.outputHeight = intent.getIntExtra("outputHeight", 0);
        Log.d(TAG, "mWidth:" + this.outputWidth);
        Log.d(TAG, "mHeight:" + this.outputHeight);
        // A missing or zero size shows a toast and asks the screen to close. finish() does not
        // return, so the lines below still run.
        if (this.outputWidth == 0 || this.outputHeight == 0) {
            Toast.makeText(activity, "参数异常", Toast.LENGTH_SHORT).show();
            finish();
        }
        // The preview caps the longer side at 800 and keeps the aspect ratio. For example,
        // 1600x900 gives a scale of 2 and a preview of 800x450, while 600x400 is kept as is.
        int max = Math.max(this.outputWidth, this.outputHeight);
        if (max > 800) {
            if (this.outputWidth > this.outputHeight) {
                float newScale = (this.outputWidth * 1.0f) / 800.0f;
                this.previewWidth = (int) (this.outputWidth / newScale);
                this.previewHeight = (int) (this.outputHeight / newScale);
            } else {
                float newScaleRatio = (1.0f * this.outputHeight) / 800.0f;
                this.previewWidth = (int) (this.outputWidth / newScaleRatio);
                this.previewHeight = (int) (this.outputHeight / newScaleRatio);
            }
        } else {
            this.previewWidth = this.outputWidth;
            this.previewHeight = this.outputHeight;
        }
        // The starting slider percent is preview width over output width. For example, 800/1600
        // gives 50, and an unscaled size gives 100.
        int progress = (int) (((this.previewWidth * 1.0f) / this.outputWidth) * 100.0f);
        this.sizeText.setText(this.previewWidth + "*" + this.previewHeight);
        this.sizeSeekBar.setProgress(progress);
        this.sizeSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Only moves made by the user change the size.
                if (isFromUser) {
                    // The slider percent scales the output size. For example, at 25 a 1600x900
                    // source gives 400x225.
                    int newWidth = (int) (((SaveParamsActivity.this.outputWidth * 1.0f) / 100.0f) * leftValue);
                    int newHeight = (int) (((SaveParamsActivity.this.outputHeight * 1.0f) / 100.0f) * leftValue);
                    // If either side would fall under 20 px, the move is rejected. The slider
                    // snaps back to the last accepted value, or stays where it is if no value has
                    // been accepted yet.
                    if (newWidth < 20 || newHeight < 20) {
                        if (SaveParamsActivity.this.preProgress != -1.0f) {
                            SaveParamsActivity.this.sizeSeekBar.setProgress(SaveParamsActivity.this.preProgress);
                        }
                    } else {
                        SaveParamsActivity.this.sizeText.setText(newWidth + "*" + newHeight);
                        // The preview fields now hold the chosen output size that startProcessing
                        // compares against the frame size.
                        SaveParamsActivity.this.previewWidth = newWidth;
                        SaveParamsActivity.this.previewHeight = newHeight;
                        SaveParamsActivity.this.preProgress = leftValue;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
    }

    /**
     * Runs only when AdGate allows it. The wrapper is created once and kept for onDestroy, and
     * loading is posted to the container's message queue rather than run immediately.
     */
    private void loadAd() {
        if (AdGate.isInterstitialAllowed()) {
            if (adHelper == null) {
                adHelper = new NativeAdWrapper(activity, adContainer);
            }
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    adHelper.load();
                }
            });
        }
    }

    private void applySettings(GifEditState gifConfig, FilterChain filterChain, Size size) {
        // A loop count of 0 means loop forever and 1 means play once. The custom option parses the
        // number the dialog wrote into the button's text and falls back to 0 when it does not
        // parse. If no button is checked, the existing count is left as it is.
        if (loopForever.isChecked()) {
            gifConfig.setLoopCount(0);
        } else if (noLoopBtn.isChecked()) {
            gifConfig.setLoopCount(1);
        } else if (customLoopBtn.isChecked()) {
            try {
                gifConfig.setLoopCount(Integer.parseInt(customLoopBtn.getText().toString()));
            } catch (Exception e) {
                e.printStackTrace();
                gifConfig.setLoopCount(0);
            }
        }
        gifConfig.setColorCount(colorCount);
        gifConfig.setQuality(quality);
        gifConfig.setReversed(reverseSwitch.isChecked());
        gifConfig.setFrameRate(fps);

        // 设置参数跳转
        BaseApplication.putSharedData("gif_params", gifConfig);
        // Settings travel through shared data rather than the Intent, so the new screen gets only
        // a bare Intent.
        Intent intent = new Intent(activity, GifProcessActivity.class);
        startActivity(intent);
    }


    /**
     * 开始生成
     */
    private void startProcessing(GifEditState gifConfig) {
        // A null state occurs when no edit state was waiting in shared data when initData ran.
        if (gifConfig == null) {
            Toast.makeText(this.activity, "数据异常", Toast.LENGTH_SHORT).show();
            return;
        }
        FilterChain filterChain = gifConfig.getFilterChain();
        // A submit after Back from the process screen builds the chain again, not on top of the
        // last one.
        filterChain.clearFilters();

        // 处理贴纸
        List<Sticker> stickers = gifConfig.getStickerView().getBank();
        // Stickers become one OverlayFilter, drawn at the sticker view's current width and height
        // from its whole bank.
        if (stickers != null && stickers.size() != 0) {
            StickerView stickerView = gifConfig.getStickerView();
            StickerRenderer renderer = new StickerRenderer(stickerView.getWidth(), stickerView.getHeight(), stickerView.getBank());
            OverlayFilter overlay = new OverlayFilter(renderer);
            filterChain.addFilter(overlay);
        }

        // 处理裁切
        if (gifConfig.getCropParams() != null) {
            CropFilter cropFilter = new CropFilter(gifConfig.getCropParams());
            filterChain.addFilter(cropFilter);
        }
        // If the player has no frame size, processing stops here without opening the next screen.
        // The filters added so far are cleared on the next submit.
        Size size = gifConfig.getPlayer().getFrameSize();
        // 处理尺寸
        if (size == null) {
            return;
        }
        Size outputSize = null;
        // A FitFilter is added only when the chosen size differs from the frame size. Otherwise
        // outputSize stays null and is stored as null.
        if (size.getWidth() != this.previewWidth || size.getHeight() != this.previewHeight) {
            outputSize = new Size(this.previewWidth, this.previewHeight);
            FitFilter stretch = new FitFilter(outputSize);
            filterChain.addFilter(stretch);
        }
        gifConfig.setOutputSize(outputSize);
        // 处理滤镜
        if (gifConfig.getFilter() != null) {
            GpuFilter filterNode = new GpuFilter(gifConfig.getFilter());
            filterChain.addFilter(filterNode);
        }

        // 处理翻转
        if (flipHClick.isSelected() || flipVClick.isSelected()) {
            FlipFilter flipNode = new FlipFilter(flipHClick.isSelected(), flipVClick.isSelected());
            filterChain.addFilter(flipNode);
        }
        applySettings(gifConfig, filterChain, outputSize);
    }

    /**
     * Opens the intro dialog with the explanation for the given parameter type.
     */
    public void showSettingDialog(ParamsIntroDialog.ParamsType type) {
        ParamsIntroDialog paramsIntroDialog = new ParamsIntroDialog(this.activity);
        paramsIntroDialog.showIntro(type);
        paramsIntroDialog.show();
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // A video source shows the fps controls, GIF and photo sources hide them, and any other
        // value leaves the layout default.
        int type = intent.getIntExtra("type", MainActivity.TYPE_VIDEO);
        if (type == MainActivity.TYPE_VIDEO) {
            this.fpsLayout.setVisibility(View.VISIBLE);
            this.fpsText.setVisibility(View.VISIBLE);
        } else if (type == MainActivity.TYPE_GIF) {
            this.fpsLayout.setVisibility(View.GONE);
            this.fpsText.setVisibility(View.GONE);
        } else if (type == MainActivity.TYPE_PHOTO) {
            this.fpsLayout.setVisibility(View.GONE);
            this.fpsText.setVisibility(View.GONE);
        }
        // The size, fps and compression controls need the views bound in initView, so this must
        // run after initView.
        readSizeFromIntent(intent);
        initFpsControls();
        initCompressSlider();
        loadAd();
        // The state is taken out and its slot cleared, so this screen owns it. If initData runs
        // again, it gets null and submit shows the error toast.
        this.gifConfig = (GifEditState) BaseApplication.getSharedData("gif_generate");
        BaseApplication.putSharedData("gif_generate", null);
    }

    @Override
    public void initView() {
        this.returnClick = findViewById(R.id.img_save_params_return);
        this.flipHClick = findViewById(R.id.img_save_params_horizontal);
        this.flipVClick = findViewById(R.id.img_save_params_vertical);
        this.sizeSeekBar = findViewById(R.id.sb_save_params_size);
        this.sizeText = findViewById(R.id.tv_save_params_size);
        this.fpsRecycler = findViewById(R.id.recycler_save_params_fps);
        this.submitClick = findViewById(R.id.tv_save_params_submit);
        this.reverseSwitch = findViewById(R.id.switch_save_params_reverse);
        this.fpsLayout = findViewById(R.id.ll_save_params_fps);
        this.compressSeekBar = findViewById(R.id.sb_save_params_compress);
        this.fpsSeekBar = findViewById(R.id.sb_save_params_fps);
        this.fpsText = findViewById(R.id.tv_save_params_fps);
        this.fpsLabel = findViewById(R.id.tv_save_params_fps_label);
        this.compressLabel = findViewById(R.id.tv_save_params_compress_label);
        this.adContainer = findViewById(R.id.frame_save_params_ad);
        this.rg = findViewById(R.id.rg_save_params);
        this.loopForever = findViewById(R.id.rb_save_params_loop_forever);
        this.noLoopBtn = findViewById(R.id.rb_save_params_noloop);
        this.customLoopBtn = findViewById(R.id.rb_save_params_loop_custom);
        this.returnClick.setOnClickListener(this);
        this.flipHClick.setOnClickListener(this);
        this.flipVClick.setOnClickListener(this);
        this.submitClick.setOnClickListener(this);
        this.fpsLabel.setOnClickListener(this);
        this.compressLabel.setOnClickListener(this);
        // Picking a custom loop count opens a dialog. The chosen count becomes the button's text,
        // which applySettings later parses.
        this.customLoopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomLoopDialog dialog = new CustomLoopDialog();
                dialog.show(SaveParamsActivity.this.getSupportFragmentManager(), "custom loop");
                dialog.setLoopListener(new CustomLoopDialog.LoopCountListener() {
                    @Override
                    public void onLoopCount(int count) {
                        customLoopBtn.setText(count + "");
                    }
                });
            }
        });
    }

    /**
     * The flip buttons only toggle their selected state. startProcessing reads that state on
     * submit.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_save_params_horizontal:
                flipHClick.setSelected(!flipHClick.isSelected());
                return;
            case R.id.img_save_params_return:
                finish();
                return;
            case R.id.img_save_params_vertical:
                flipVClick.setSelected(!flipVClick.isSelected());
                return;
            case R.id.tv_save_params_compress_label:
                showSettingDialog(ParamsIntroDialog.ParamsType.COMPRESS);
                return;
            case R.id.tv_save_params_fps_label:
                showSettingDialog(ParamsIntroDialog.ParamsType.FPS);
                return;
            case R.id.tv_save_params_submit:
                startProcessing(this.gifConfig);
                return;
            default:
                return;
        }
    }

    /**
     * Releases the ad wrapper only if loadAd created one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adHelper != null) {
            adHelper.destroy();
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_save_params;
    }
}
