/*
 * Shows a finished GIF whose file path arrives in the "path" intent extra. The GIF is played
 * through Glide, its pixel size is read through GifLoader, and its file size and location are
 * shown as text. initData calls showInfo first because it sets path, which the share button uses
 * later. It then may show a comment or recommend prompt based on the day's generation count and
 * load an interstitial ad if AdGate allows.
 */
package com.brivaza.gifmaker.ui.activities;

import app.ads.AdGate;
import app.ads.InterstitialAdWrapper;
import util.PreferenceUtils;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brivaza.gifmaker.base.BaseActivity;
import com.brivaza.gifmaker.utils.CommentPromptUtils;
import com.brivaza.gifmaker.utils.GifLoader;
import com.brivaza.gifmaker.utils.RecommendUtils;
import com.brivaza.gifmaker.utils.ShareUtils;
import com.zixuan.gifmaker.R;

import java.io.File;
import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Gif生成结果展示界面
 */

public class GifResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 返回按钮
     */
    private ImageView backButton;

    /**
     * 分享按钮
     */
    private ImageView shareButton;

    /**
     * gif展示
     */
    private ImageView resultImage;

    /**
     * 尺寸
     */
    private TextView pixelText;

    /**
     * 大小
     */
    private TextView sizeText;

    /**
     * 路径
     */
    private TextView locationText;

    /**
     * 用户群
     */
    private TextView groupText;

    /**
     * 返回主页
     */
    private TextView homeText;

    /**
     * 插页广告
     */
    private InterstitialAdWrapper adView;

    /**
     * gif存放路径
     */
    private String path;


    @Override
    public int getContentLayoutId() {
        return R.layout.activity_gif_result;
    }

    /**
     * 格式化文件大小
     */
    public static String formatSize(long size) {
        // A zero or negative size, which includes a missing file since File.length returns 0 for
        // one, prints "0K".
        if(size <= 0){
            return "0K";
        }
        double kiloByte = size / 1024.0;
        // Units step by 1024. Any size from 1 to 1023 prints as bytes, for example 500 gives
        // "500.00Byte", and 1536 gives "1.50K".
        if (kiloByte < 1 && kiloByte > 0) {
            return String.format("%.2fByte",(double)size);
        }
        double megaByte = kiloByte / 1024.0;
        // Example: 2621440 bytes is 2560 K, so megaByte is 2.5 and the result is "2.50M".
        // String.format uses the default locale, so the decimal separator may be a comma.
        if (megaByte < 1) {
            return String.format("%.2fK",kiloByte);
        }

        double gigaByte = megaByte / 1024.0;
        if (gigaByte < 1) {
            return String.format("%.2fM",megaByte);
        }

        double teraBytes = gigaByte / 1024.0;
        if (teraBytes < 1) {
            return String.format("%.2fG", gigaByte);
        }
        return String.format("%.2fT",teraBytes);
    }

    /**
     * 显示广告
     */
    private void showAd(){
        if(!AdGate.isInterstitialAllowed()){
            return;
        }
        // The wrapper exists only when AdGate allows it. onDestroy checks for null for that
        // reason.
        adView = new InterstitialAdWrapper(activity);
        adView.loadAd();
    }

    /**
     * 显示生成的GIF相关信息
     */
    private void showInfo(){
        // path comes only from the intent. If it is absent, the location text, size and share
        // action all receive null.
        path = getIntent().getStringExtra("path");
        Glide.with(activity).asGif().load(path).into(resultImage);
        locationText.setText(path);
        try {
            // A failed load is only logged and leaves the pixel text unset. The file size is still
            // shown below.
            GifDrawable gifDrawable = GifLoader.load(this, path);
            int width = gifDrawable.getIntrinsicWidth();
            int height = gifDrawable.getIntrinsicHeight();
            pixelText.setText(width + " * " + height);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String size = formatSize(new File(path).length());
        sizeText.setText(size);
    }

    /**
     * 根据生成次数进行相应提醒
     */
    private void promptByCount(){
        // generate_count is written by GifProcessActivity.recordGenerateCount for the current day.
        // Only an exact count of 2 shows the comment prompt and only exactly 3 shows the recommend
        // prompt, so any other count shows neither.
        int count = PreferenceUtils.getInt("generate_count", 0);
        if(count == 2){
            CommentPromptUtils.showCommentPromptIfDue(activity);
        }
        if(count == 3){
            RecommendUtils.showRecommendIfDue(activity);
        }
    }

    @Override
    public void initData() {
        showInfo();
        promptByCount();
        showAd();
    }

    @Override
    public void initView() {
        backButton = findViewById(R.id.img_activity_gif_result_return);
        shareButton = findViewById(R.id.img_activity_gif_result_share);
        resultImage = findViewById(R.id.img_activity_gif_result);
        pixelText = findViewById(R.id.tv_gif_result_pixel);
        sizeText = findViewById(R.id.tv_gif_result_size);
        locationText = findViewById(R.id.tv_gif_result_location);
        groupText = findViewById(R.id.tv_gif_result_group);
        homeText = findViewById(R.id.tv_gif_result_home);

        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        groupText.setOnClickListener(this);
        homeText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_activity_gif_result_return:
                //返回
                finish();
                break;
            case R.id.img_activity_gif_result_share:
                //分享
                ShareUtils.shareImage(activity, path);
                break;
            case R.id.tv_gif_result_group:
                //用户群
                startActivity(new Intent(activity, UserGroupActivity.class));
                break;
            case R.id.tv_gif_result_home:
                //去主页
                startActivity(new Intent(activity, HomeActivity.class));
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }
}
