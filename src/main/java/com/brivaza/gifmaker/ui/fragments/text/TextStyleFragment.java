/*
 * Edits the fill color, transparency, alignment and bold flag of the shared TextStyle. Color comes
 * from a swatch list, a color picker dialog, or a gallery image sampled through
 * ColorPickerActivity and onActivityResult. onResume fetches the current option, and bindOption
 * writes its values into the views. Alignment is stored as 0, 1 or 2 but shown as label text, and
 * the click handler picks the next alignment by reading that label.
 */
package com.brivaza.gifmaker.ui.fragments.text;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.brivaza.gifmaker.sticker.TextStyle;
import com.brivaza.gifmaker.ui.activities.ColorPickerActivity;
import com.brivaza.gifmaker.ui.adapters.ColorListAdapter;
import com.brivaza.gifmaker.utils.CommonDecoration;
import com.brivaza.gifmaker.utils.ImageEngineProvider;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.tourye.library.base.BaseFragment;
import com.tourye.library.views.CircleColorView;
import com.zixuan.gifmaker.R;
import ui.colorpicker.ColorPickerDialog;

import java.util.List;

public class TextStyleFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shared TextStyle, set on each onResume; all listeners write into it.
     */
    private TextStyle option;

    private LinearLayout colorLayout;
    private CircleColorView colorView;
    private RecyclerView colorList;
    private LinearLayout moreLayout;
    private ColorListAdapter colorAdapter;

    private RangeSeekBar alphaSeekBar;

    /**
     * The label's text doubles as the alignment state that onClick reads.
     */
    private TextView alignText;
    private TextView boldText;

    // request code for picking a color from an image
    private final int requestCode = 110;

    /**
     * Gallery pick of one image (GIFs allowed, pages of 30), whose path goes to
     * ColorPickerActivity; the result returns to onActivityResult under requestCode.
     */
    private void openImagePicker() {
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                .imageEngine(ImageEngineProvider.getImageEngine())
                .isPageStrategy(true, 30, true)
                .isGif(true).maxSelectNum(1)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // A null or empty selection starts nothing.
                        if (result == null || result.size() == 0) return;
                        LocalMedia media = result.get(0);
                        Intent intent = new Intent(getContext(), ColorPickerActivity.class);
                        intent.putExtra("path", media.getPath());
                        startActivityForResult(intent, requestCode);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void setupAlphaSeekBar() {
        // The bar starts at 0; bindOption replaces this with the stored transparency on resume.
        alphaSeekBar.setProgress(0);
        alphaSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                // Only user drags are stored, truncated; for example, 62.8 stores 62.
                if (isFromUser) {
                    option.setTransparency((int) min);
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

    private void setupColorList() {
        colorList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        colorAdapter = new ColorListAdapter(context);
        colorList.setAdapter(colorAdapter);
        CommonDecoration decoration = new CommonDecoration(context, RecyclerView.HORIZONTAL, 10);
        colorList.addItemDecoration(decoration);
        // The preview first shows the adapter's default color; the next onResume overwrites it
        // with the option's color.
        colorView.setCustomColor(colorAdapter.getDefaultColor());
        colorAdapter.setOnColorClickListener(new ColorListAdapter.OnColorClickListener() {
            @Override
            public void onColorClick(int position, int color) {
                colorView.setCustomColor(color);
                option.setColor(color);
            }
        });
    }

    /**
     * Called from initData, after initView has found the views these setups use.
     */
    private void setupViews() {
        setupColorList();
        setupAlphaSeekBar();
    }

    @Override
    public void initData() {
        setupViews();
    }

    @Override
    public void initView(View parent) {
        colorLayout = parent.findViewById(R.id.ll_text_sticker_color);
        colorView = parent.findViewById(R.id.color_fragment_text_sticker_selected);
        colorList = parent.findViewById(R.id.recycler_fragment_text_sticker_color);
        moreLayout = parent.findViewById(R.id.ll_fragment_text_sticker_color_more);

        alphaSeekBar = parent.findViewById(R.id.sb_text_sticker_alpha);

        alignText = parent.findViewById(R.id.tv_text_sticker_align);
        boldText = parent.findViewById(R.id.tv_text_sticker_bold);

        moreLayout.setOnClickListener(this);
        alignText.setOnClickListener(this);
        boldText.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, @Nullable Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // Only a RESULT_OK reply to this fragment's request is applied, with 0 as the color when
        // the "color" extra is missing.
        if (reqCode == requestCode && resCode == Activity.RESULT_OK) {
            int color = data.getIntExtra("color", 0);
            colorView.setCustomColor(color);
            option.setColor(color);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_text_style;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // getOption returns the stored style, creating a default one when the slot is empty.
        option = TextOptionHolder.getInstance().getOption();
        bindOption(option);
    }

    @Override
    public void onClick(View v) {
        // Handles three views: the "more" color row, the alignment label and the bold label.
        switch (v.getId()) {
            case R.id.ll_fragment_text_sticker_color_more:
                ColorPickerDialog dialog = new ColorPickerDialog(context);
                dialog.setAbsorbListener(new ColorPickerDialog.AbsorbListener() {
                    @Override
                    public void call() {
                        openImagePicker();
                        dialog.dismiss();
                    }
                });
                // The dialog's save action updates the preview and the fill color together.
                dialog.setColorAndListener(1, new ColorPickerDialog.ResultListener() {
                    @Override
                    public void onColorSaved(int which, int color) {
                        colorView.setCustomColor(color);
                        option.setColor(color);
                    }
                });
                dialog.show();

                break;
            case R.id.tv_text_sticker_align:
                // cycles center -> left -> right -> center
                String align = alignText.getText().toString();
                // The next alignment depends on the current label text matching one of these
                // literals; any other text leaves the label and option unchanged. For example, the
                // label bindOption shows for align 1 moves to align 2.
                if ("居中".equalsIgnoreCase(align)) {
                    alignText.setSelected(true);
                    alignText.setText("居左");

                    option.setAlign(1);
                } else if ("居左".equalsIgnoreCase(align)) {
                    alignText.setSelected(true);
                    alignText.setText("居右");

                    option.setAlign(2);
                } else if ("居右".equalsIgnoreCase(align)) {
                    alignText.setSelected(false);
                    alignText.setText("居中");

                    option.setAlign(0);
                }
                break;
            case R.id.tv_text_sticker_bold:
                // Selection is flipped first and then stored, so the bold flag always matches what
                // the view shows.
                boldText.setSelected(!boldText.isSelected());

                option.setBold(boldText.isSelected());
                break;
        }
    }

    /**
     * Reads the option without a null check; onResume passes the value getOption returns.
     */
    public void bindOption(TextStyle option) {
        this.option = option;
        colorView.setCustomColor(option.getColor());
        // Any value other than 1 or 2 gets the center label, which the next click maps to align 1.
        if (this.option.getAlign() == 1) {
            alignText.setSelected(true);
            alignText.setText("居左");
        } else if (this.option.getAlign() == 2) {
            alignText.setSelected(true);
            alignText.setText("居右");
        } else {
            alignText.setSelected(false);
            alignText.setText("居中");
        }
        boldText.setSelected(option.isBold());
        alphaSeekBar.setProgress(option.getTransparency());
    }
}
