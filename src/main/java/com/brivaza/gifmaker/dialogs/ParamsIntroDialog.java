/*
 * Shows a help dialog that explains one GIF encoding setting and closes when the close image is
 * tapped. showIntro fills the text view with the explanation held by a ParamsType constant. The
 * views are looked up in initView, so showIntro works only after that has run; before then
 * introText is still null.
 */
package com.brivaza.gifmaker.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.tourye.library.base.BaseDialog;
import com.zixuan.gifmaker.R;

public class ParamsIntroDialog extends BaseDialog {

    private ImageView closeImage;
    private TextView introText;

    public ParamsIntroDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_params_intro;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        closeImage = findViewById(R.id.img_params_intro);
        introText = findViewById(R.id.tv_params_intro_content);

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Each constant carries its own Chinese explanation. FPS covers frame rate against smoothness
     * and file size, and COMPRESS covers colour level against file size.
     */
    public enum ParamsType {
        FPS("每秒切换图片的数量。 fps越大，GIF越流畅，但是生成的GIF图片文件越大。  FPS越小，文件越小，可能会越卡顿。"),
        COMPRESS("色彩丰富度会影响动图生成大小，色彩等级越高，图片越绚丽，动图越大，可以适当调整色彩等级以减小动图体积！");

        private String intro;

        ParamsType(String intro) {
            this.intro = intro;
        }

        public String getIntro() {
            return intro;
        }
    }

    /**
     * This replaces whatever text is shown, so calling it again with another constant switches the
     * explanation in place.
     */
    public void showIntro(ParamsType paramsType) {
        introText.setText(paramsType.getIntro());
    }

}
