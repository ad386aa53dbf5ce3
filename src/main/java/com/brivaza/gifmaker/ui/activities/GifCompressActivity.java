/*
 * Collects compression settings for one GIF and hands them to GifProcessActivity. These settings
 * are output size, quality level and which frames to keep. initData loads the GIF named by the
 * intent's path, then builds a base size whose longer edge is capped by the type's limit, fills
 * the frame list with every index, wires the quality bar and loads an ad when allowed. The size
 * bar scales the base size by percent, and the quality bar maps its level through QualityTable to
 * palette and net sizes. On generate, the current fields go into a CompressParamsBean stored as
 * shared data under "gif_params", and GifProcessActivity is started with type 1.
 */
package com.brivaza.gifmaker.ui.activities;

import app.ads.AdGate;
import app.ads.NativeAdWrapper;
import app.gif.QualityTable;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.brivaza.gifmaker.base.BaseActivity;
import com.brivaza.gifmaker.base.BaseApplication;
import com.brivaza.gifmaker.bean.CompressFormat;
import com.brivaza.gifmaker.bean.CompressParamsBean;
import com.brivaza.gifmaker.dialogs.ParamsIntroDialog;
import com.brivaza.gifmaker.utils.FileUtils;
import com.brivaza.gifmaker.utils.GifLoader;
import com.zixuan.gifmaker.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class GifCompressActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "GifCompressActivity";
    public static final int TYPE_ORIGINAL = 0; //原图
    public static final int TYPE_EMOJI = 1; //emoji
    public static final int TYPE_GZH = 2; //公众号
    public static final int TYPE_HD = 3; //高清模式

    /**
     * File path from the launching intent; it is passed on to the frame picker and to the params
     * bean.
     */
    private String path;
    private int sliderValue=7;
    /**
     * Frame indexes to keep; it starts as every frame and is replaced by the picker's result, and
     * an empty list blocks generation.
     */
    private List<Integer> selectedIndexes=new ArrayList<>();
    /**
     * Palette and net sizes sent to the processor; these defaults hold until the quality bar
     * reports a change.
     */
    private int paletteSize=7;
    private int netSize =256;
    /**
     * One of the TYPE_ constants; it picks the edge limit in initSizeSeekBar.
     */
    private int type;
    private int sourceWidth,sourceHeight;//origin
    /**
     * Source size shrunk so its longer edge is at most the type's limit; the size bar is a
     * percentage of this.
     */
    private int baseWidth,baseHeight;//设置最大边为限定边
    /**
     * Size actually sent on generate: the base size times the bar's progress divided by 100.
     */
    private int outputWidth,outputHeight;//根据滑动模式 按比例压缩输出
    /**
     * Last accepted size-bar progress; a too-small size rolls the bar back to it.
     */
    private float lastScale;

    private TextView sizeText;
    private ImageView returnButton;
    private RangeSeekBar sizeSeekBar, qualitySeekBar;
    private RelativeLayout framesLayout;
    private TextView generateButton;
    private TextView labelText;
    private FrameLayout adContainer;
    private NativeAdWrapper adManager;
    private GifDrawable gifDrawable;


    private void initQualitySeekBar() {
        // The progress is set before the listener is attached, so this initial value does not
        // reach paletteSize and netSize.
        qualitySeekBar.setProgress(3);
        qualitySeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                Log.d(TAG, "onRangeChanged() called with: view = [" + view + "], leftValue = [" + leftValue + "], rightValue = [" + rightValue + "], isFromUser = [" + isFromUser + "]");
                // 质量级别由用户的拖动进度决定
                sliderValue =(int)leftValue;
                // The returned array holds the palette size at index 0 and the net size at index
                // 1.
                int[] qualityParams = QualityTable.getQualityParams(sliderValue);
                paletteSize =qualityParams[0];
                netSize =qualityParams[1];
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
     * 默认全部的帧保留 将index放入容器
     */
    private void fillFrameIndexes(GifDrawable gifDrawable) {
        // Appends without clearing, so it relies on the list being empty, as it is on the single
        // call from initData.
        int numberOfFrames = gifDrawable.getNumberOfFrames();
        for (int i = 0; i < numberOfFrames; i++) {
            selectedIndexes.add(new Integer(i));
        }
    }

    /**
     * Derives the base size from the GIF's intrinsic size and the type's limit, shows it at 100%,
     * and attaches the listener that rescales it as the bar moves.
     */
    private void initSizeSeekBar(GifDrawable gifdrawable,Intent intent) {
        if (gifdrawable == null) {
            return;
        }
        sourceWidth = gifdrawable.getIntrinsicWidth();
        sourceHeight = gifdrawable.getIntrinsicHeight();

        int maxEdge=Math.max(sourceWidth, sourceHeight);
        int settedSize=0;
        //最大边限制 通过type
        switch (type){
            //原图模式 最大边小于原图
            case TYPE_ORIGINAL:
                // The source's own longer edge is the limit, so the check below fails and the
                // source size is kept unchanged.
                settedSize=maxEdge;

                break;
            case TYPE_EMOJI:
                settedSize= CompressFormat.EMOJI.getSize();
                break;
            case TYPE_GZH:
                 settedSize=CompressFormat.GZH.getSize();

                break;
            case TYPE_HD:
                settedSize=CompressFormat.HD.getSize();
                break;

        }
        if (maxEdge>settedSize){
            //如果长大于宽 根据比例将宽压缩到settedSize
            if (sourceWidth>sourceHeight){
                // Example: a 960x480 source with a limit of 240 gives ratio 4.0, so the base size
                // is 240x120.
                float ratio = (float)sourceWidth/(float)settedSize;
                baseWidth =(int)(sourceWidth/ratio);
                baseHeight =(int)(sourceHeight/ratio);
            }else {
                //将高压缩一定比例
                float ratio = (float) sourceHeight / (float) settedSize;
                baseWidth =(int)(sourceWidth/ratio);
                baseHeight =(int)(sourceHeight/ratio);
            }

        }else {
            //如果长宽小于限定值 则直接将长宽作为设定值
            baseWidth =sourceWidth;
            baseHeight =sourceHeight;
        }
        //初始设定长宽为最大边为settedSize的长宽
        outputWidth= baseWidth;
        outputHeight= baseHeight;
        sizeText.setText(outputWidth+"*"+ outputHeight);
        //将滑动进度设定为100%
        sizeSeekBar.setProgress(100);
        // lastScale starts non-zero, so the rollback guard below is active from the first drag.
        lastScale = 100;
        sizeSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                //通过刻度获取长宽 宽度=baseWidth*leftValue/100
                outputWidth=(int)(1.0f*baseWidth/100.0f*leftValue);
                outputHeight=(int)(1.0f*baseHeight/100.0f*leftValue);
                // Example: base 240x120 at 10% gives 24x12; 12 is below 20, so the bar is set back
                // to lastScale and neither the text nor lastScale changes. When lastScale is 0
                // there is nothing to roll back to, so the small size is accepted.
                if (Math.min(outputWidth, outputHeight)<20 && lastScale!=0.0f){
                    //如果最小边小于20像素时 取上一刻度
                    sizeSeekBar.setProgress(lastScale);
                }else{
                    //正常逻辑
                    sizeText.setText(outputWidth+"*" + outputHeight);
                    lastScale =leftValue;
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

    private void loadAd() {
        // The wrapper is created once and reused; load is posted to the container so it runs later
        // on the UI thread, not inside initData.
        if (AdGate.isInterstitialAllowed()){
            if (adManager == null) {
                adManager = new NativeAdWrapper(activity,adContainer);
            }
            adContainer.post(new Runnable() {
                @Override
                public void run() {
                    adManager.load();
                }
            });

        }
    }




    public void showDialog(ParamsIntroDialog.ParamsType type){
        ParamsIntroDialog dialog=new ParamsIntroDialog(activity);
        dialog.showIntro(type);
        dialog.show();

    }
    @Override
    public int getContentLayoutId() {
        return R.layout.activity_gif_compress;
    }

    @Override
    public void initView() {
        sizeText=findViewById(R.id.tv_gif_compress_size);
        returnButton=findViewById(R.id.img_gif_compress_return);
        sizeSeekBar= findViewById(R.id.sb_gif_compress_size);
        qualitySeekBar=findViewById(R.id.sb_activity_gif_compress);
        framesLayout=findViewById(R.id.rl_gif_compress_frames);
        generateButton=findViewById(R.id.tv_gif_compress_generate);
        labelText=findViewById(R.id.tv_activity_gif_compress_label);
        adContainer=findViewById(R.id.frame_gif_compress_ad);
        returnButton.setOnClickListener(this);
        framesLayout.setOnClickListener(this);
        generateButton.setOnClickListener(this);
        labelText.setOnClickListener(this);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //更新留存帧的list
        if (requestCode==10086 && resultCode==RESULT_OK){
            ArrayList<Integer> indexs= (ArrayList<Integer>) data.getSerializableExtra("indexs");
            selectedIndexes.clear();
            selectedIndexes.addAll(indexs);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_gif_compress_return:
                finish();
                break;
            case R.id.rl_gif_compress_frames:
                Intent intent=new Intent(activity, SeperateActivity.class);
                intent.putExtra("path", path);
                // In pick mode the split screen returns the chosen frame indexes.
                intent.putExtra("mode", SeperateActivity.MODE_PICK);
                startActivityForResult(intent, 10086);
                break;
            case R.id.tv_gif_compress_generate:
                // Empty when the GIF reports no frames or the picker returned none.
                if (selectedIndexes.size()==0){
                    Toast.makeText(activity,"帧数异常",Toast.LENGTH_SHORT).show();
                    return;
                }
                CompressParamsBean paramsBean=new CompressParamsBean();
                paramsBean.setWidth(outputWidth);
                paramsBean.setHeight(outputHeight);
                paramsBean.setPath(path);
                paramsBean.setIndexs(selectedIndexes);
                paramsBean.setPalSize(paletteSize);
                paramsBean.setNetsize(netSize);
                // The parameters travel through BaseApplication shared data under "gif_params",
                // not as intent extras.
                BaseApplication.putSharedData("gif_params",paramsBean);
                intent=new Intent(activity, GifProcessActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.tv_activity_gif_compress_label:
                showDialog(ParamsIntroDialog.ParamsType.COMPRESS);
                break;
        }
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adManager!=null) {
            adManager.destroy();
        }
        // Releases the decoder's native frame memory held by the GifDrawable.
        if (gifDrawable!=null) {
            gifDrawable.recycle();
        }
    }

    @Override
    public void initData() {
        Intent intent=getIntent();
        path=intent.getStringExtra("path");
        // An absent type defaults to TYPE_ORIGINAL.
        type = intent.getIntExtra("type", TYPE_ORIGINAL);
        FileUtils.checkFile(path);
        // On IOException finish() is called but execution continues; gifDrawable stays null, so
        // the check below returns before any setup.
        try {
            gifDrawable= GifLoader.load(BaseApplication.appContext,path);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(activity,"文件已损坏",Toast.LENGTH_SHORT).show();
            finish();
        }
        if (gifDrawable==null){
            Toast.makeText(activity,"文件损坏",Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // type was read above and is needed here for the edge limit; the frame list is filled once
        // at this point, so it starts with every frame.
        initSizeSeekBar(gifDrawable,intent);
        fillFrameIndexes(gifDrawable);
        initQualitySeekBar();
        loadAd();
    }
}
