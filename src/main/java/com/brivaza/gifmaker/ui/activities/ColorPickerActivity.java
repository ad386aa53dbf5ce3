/*
 * Lets the user pick a color from the image named by the "path" extra. The bitmap is decoded
 * through BitmapUtils and given to PickColorView. Each pick updates a "#rrggbb" label and a
 * swatch. Confirm returns the view's current color as an int under "color". Copy puts the label's
 * hex digits on the clipboard. onDestroy asks the view to release its bitmaps.
 */
package com.brivaza.gifmaker.ui.activities;

import util.BitmapUtils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;

import com.brivaza.gifmaker.base.BaseActivity;
import com.brivaza.gifmaker.views.PickColorView;
import com.tourye.library.views.ColorView;
import com.zixuan.gifmaker.R;

import java.util.Arrays;

public class ColorPickerActivity extends BaseActivity implements View.OnClickListener {

    private ImageView returnButton;
    private ColorView currentColorView;
    private TextView valueText, copyButton;
    private PickColorView pickColorView;
    private TextView confirmButton;

    /**
     * 根据颜色值获取16进制颜色色值
     *
     * @param color 颜色值
     * @return 16进制颜色色值
     */
    public static String colorToHex(@ColorInt int color) {
        // Integer.toHexString prints all 32 bits as unsigned lowercase hex with no leading zeros,
        // so opaque red 0xFFFF0000 gives "ffff0000".
        String colorHex = Integer.toHexString(color);
        // Keeping the last six characters drops the alpha byte: "ffff0000" becomes "ff0000".
        if (colorHex.length() >= 6) {
            return colorHex.substring(colorHex.length() - 6);
        } else {
            // A short string comes from a color whose high bits are zero; for example, 0x000000FF
            // gives "ff", which is padded to "0000ff".
            char arr[] = new char[6 - colorHex.length()];
            Arrays.fill(arr, '0');
            StringBuilder buffer = new StringBuilder(colorHex);
            buffer.insert(0, arr);
            return buffer.toString();
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_color_picker;
    }

    @Override
    public boolean hasStatusBarView() {
        return false;
    }

    @Override
    public void initData() {
        String imagePath = getIntent().getStringExtra("path");
        Bitmap bitmap = BitmapUtils.decodeSampledBitmap(imagePath, 1500);
        pickColorView.setColorChangeListener(new PickColorView.ColorListener() {
            @Override
            public void onColorPicked(int currentColor) {
                // The label always carries the '#' prefix; the copy branch relies on it.
                String colorHex = colorToHex(currentColor);
                valueText.setText("#" + colorHex);
                currentColorView.setBackgroundColor(currentColor);
            }
        });
        pickColorView.setBitmap(bitmap);
    }

    @Override
    public void initView() {
        returnButton = findViewById(R.id.img_color_picker_return);
        currentColorView = findViewById(R.id.view_color_picker_current);
        valueText = findViewById(R.id.tv_color_picker_value);
        copyButton = findViewById(R.id.tv_color_picker_copy);
        pickColorView = findViewById(R.id.pick_color_picker);
        confirmButton = findViewById(R.id.tv_color_picker_confirm);

        returnButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_color_picker_return:
                finish();
                break;
            case R.id.tv_color_picker_confirm:
                // The returned value is the view's own current color as an ARGB int, not the label
                // text, so alpha is kept.
                int currentColor = pickColorView.getCurrentColor();
                Intent intent = getIntent();
                intent.putExtra("color", currentColor);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            case R.id.tv_color_picker_copy:
                // substring(1) strips the leading '#', so the clipboard holds the bare digits, for
                // example "ff0000".
                String hex = valueText.getText().toString().substring(1);
                ClipboardManager clipboardManager = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("color", hex);
                clipboardManager.setPrimaryClip(clipData);
                Toast.makeText(activity, "已经复制至剪切板", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before initView has set the field.
        if (pickColorView != null) pickColorView.releaseBitmaps();
    }
}
