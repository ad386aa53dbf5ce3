/*
 * Edits the stroke (outline) of the shared text style: whether it is drawn, its width from a seek
 * bar, and its color from a swatch list, a color picker dialog, or a color sampled from a gallery
 * image. onResume fetches the current TextStyle from TextOptionHolder and pushes its stroke values
 * into the views through bindOption. Every control listener then writes straight into that same
 * object, so the change is visible to anything else holding it. setupColorList uses views looked
 * up in initView, so initView has to run first. Sampling from an image chains the gallery picker,
 * ColorPickerActivity and onActivityResult through requestCode.
 */
package com.brivaza.gifmaker.ui.fragments.text;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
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

public class TextBorderFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Toggles whether the stroke is drawn; its listener ignores changes while option is still
     * null.
     */
    private SwitchCompat switchTextSticker;

    /**
     * Shared TextStyle from TextOptionHolder, set on every onResume and written by each listener
     * here; it stays null until the first resume.
     */
    private TextStyle option;

    private LinearLayout borderColorLayout;
    private CircleColorView borderColorView;
    private RecyclerView borderColorList;
    private LinearLayout borderMoreLayout;
    private ColorListAdapter colorAdapter;

    private LinearLayout borderSizeLayout;
    private RangeSeekBar borderSizeSeekBar;
    private TextView borderSizeValue;

    // request code for picking a color from an image
    private final int requestCode = 110;

    /**
     * Opens the gallery for a single image, with GIFs allowed and pages of 30, and passes the
     * chosen file's path to ColorPickerActivity. The sampled color comes back in onActivityResult
     * under requestCode.
     */
    private void openImagePicker() {
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                .imageEngine(ImageEngineProvider.getImageEngine())
                .isPageStrategy(true, 30, true)
                .isGif(true).maxSelectNum(1)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        // A null or empty selection returns without starting ColorPickerActivity.
                        if (result == null || result.size() == 0) return;
                        LocalMedia media = result.get(0);
                        Intent intent = new Intent(getContext(), ColorPickerActivity.class);
                        intent.putExtra("path", media.getPath());
                        startActivityForResult(intent, requestCode);
                    }

                    // Cancelling the gallery does nothing, so the stroke color stays as it was.
                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Wires the horizontal swatch list and the width seek bar; both listeners write into the
     * option field that onResume sets.
     */
    private void setupColorList() {
        borderColorList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        colorAdapter = new ColorListAdapter(context);
        borderColorList.setAdapter(colorAdapter);
        CommonDecoration decoration = new CommonDecoration(context, RecyclerView.HORIZONTAL, 10);
        borderColorList.addItemDecoration(decoration);

        colorAdapter.setOnColorClickListener(new ColorListAdapter.OnColorClickListener() {
            @Override
            public void onColorClick(int position, int color) {
                // A swatch tap updates the preview circle and the stroke color together, so the
                // two stay in step.
                borderColorView.setCustomColor(color);
                option.setStrokeColor(color);
            }
        });

        borderSizeSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float min, float max, boolean isFromUser) {
                // Only user drags are stored, truncated to an int, and the label mirrors the
                // stored value; for example, a thumb at 4.7 stores and shows 4.
                if (isFromUser) {
                    option.setStrokeWidth((int) min);
                    borderSizeValue.setText((int) min + "");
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

    @Override
    public void initData() {
        setupColorList();
    }

    @Override
    public void initView(View parent) {
        // Looks up the views that setupColorList, bindOption and the listeners use later.
        switchTextSticker = parent.findViewById(R.id.switch_text_sticker);

        borderColorLayout=parent.findViewById(R.id.ll_text_sticker_borderColor);
        borderColorView = parent.findViewById(R.id.border_text_sticker_selected);
        borderColorList = parent.findViewById(R.id.recycler_fragment_text_sticker_border);
        borderMoreLayout = parent.findViewById(R.id.ll_fragment_text_sticker_border_more);

        borderSizeLayout=parent.findViewById(R.id.ll_text_sticker_borderSize);
        borderSizeSeekBar = parent.findViewById(R.id.sb_text_sticker_border);
        borderSizeValue = parent.findViewById(R.id.tv_text_sticker_border);

        // Only the "more" row gets this fragment as its click listener; swatch taps go through the
        // adapter instead.
        borderMoreLayout.setOnClickListener(this);

        switchTextSticker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Before the first onResume there is no option, so toggling the switch then
                // changes nothing.
                if (option == null) return;
                if (isChecked) {
                    option.setStrokeEnabled(true);
                } else {
                    option.setStrokeEnabled(false);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, @Nullable Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // Only a RESULT_OK reply to this fragment's image request is applied. The color is read
        // from the "color" extra, which falls back to 0 when the extra is absent.
        if (reqCode == requestCode && resCode == Activity.RESULT_OK) {
            int color = data.getIntExtra("color", 0);
            borderColorView.setCustomColor(color);
            option.setStrokeColor(color);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_text_border;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * The shared option can be replaced through setOption or clear. It is therefore fetched again
     * on every resume and pushed into the views, rather than cached once.
     */
    @Override
    public void onResume() {
        super.onResume();
        // getOption stores a new TextStyle when the shared slot is empty and then returns the
        // stored value.
        option = TextOptionHolder.getInstance().getOption();
        bindOption(option);
    }

    @Override
    public void onClick(View v) {
        // Only the "more" row is handled. It opens ColorPickerDialog, whose absorb action swaps
        // the dialog for the image picker and whose save action sets the stroke color.
        switch (v.getId()) {
            case R.id.ll_fragment_text_sticker_border_more:
                ColorPickerDialog dialog = new ColorPickerDialog(context);
                dialog.setAbsorbListener(new ColorPickerDialog.AbsorbListener() {
                    @Override
                    public void call() {
                        // The picker is launched before the dialog is dismissed; its color arrives
                        // later through onActivityResult, not through this dialog.
                        openImagePicker();
                        dialog.dismiss();
                    }
                });
                dialog.setColorAndListener(1, new ColorPickerDialog.ResultListener() {
                    @Override
                    public void onColorSaved(int which, int color) {
                        borderColorView.setCustomColor(color);
                        option.setStrokeColor(color);
                    }
                });
                dialog.show();
                break;
        }
    }

    /**
     * Copies the stroke on/off, width and color from the option into the views. Nothing is bound
     * until onResume has set the field.
     */
    public void bindOption(TextStyle option) {
        // The check reads the field rather than the parameter; onResume passes the field itself,
        // so the two are the same there.
        if (this.option == null) return;
        switchTextSticker.setChecked(option.isStrokeEnabled());
        // Width goes to both the seek bar and the label, so the label shows the stored width even
        // before any drag.
        borderSizeSeekBar.setProgress(option.getStrokeWidth());
        borderColorView.setCustomColor(option.getStrokeColor());
        borderSizeValue.setText(option.getStrokeWidth() + "");
    }
}
