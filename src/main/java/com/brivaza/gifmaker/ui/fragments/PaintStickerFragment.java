/*
 * Hosts a hand-drawing editor over a HandPaintView with three tools: pen, arrow and eraser. Tab
 * position, the index of the visible panel and the paint mode share the same numbering, 0 to 2.
 * initData configures views that initView looks up, so it depends on initView having run first. A
 * colour can come from a preset list, from a ColorPickerDialog, or from a picked image sent to
 * ColorPickerActivity; request codes route each result to the pen or the arrow. Confirm hands the
 * painted bitmap to the listener and closes, cancel only closes, and onReset returns the editor to
 * the pen tab with no strokes and default colours.
 */
package com.brivaza.gifmaker.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.jaygoo.widget.RangeSeekBar;
import com.jaygoo.widget.OnRangeChangedListener;
import com.brivaza.gifmaker.handpaint.HandPaintView;
import com.brivaza.gifmaker.ui.activities.ColorPickerActivity;
import com.brivaza.gifmaker.ui.adapters.ColorListAdapter;
import com.brivaza.gifmaker.utils.CommonDecoration;
import com.brivaza.gifmaker.utils.ImageEngineProvider;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.tourye.library.views.CircleColorView;
import com.zixuan.gifmaker.R;


import java.util.ArrayList;
import java.util.List;
import ui.colorpicker.ColorPickerDialog;

public class PaintStickerFragment extends BaseGifFragment implements View.OnClickListener {
    /* 控件 */
    private HandPaintView paintView;
    private RelativeLayout titleLayout;
    private ImageView cancelButton;
    private ImageView confirmButton;
    private LinearLayout colorLayout;
    private CircleColorView selectedColorView;
    private RecyclerView colorRecycler;
    private LinearLayout colorMoreLayout;
    private TabLayout tabLayout;
    private ColorListAdapter colorAdapter;
    private ColorListAdapter arrowColorAdapter;
    private ImageView backButton;
    private ImageView forwardButton;
    private RelativeLayout normalLayout;
    private RelativeLayout arrowLayout;
    private CircleColorView arrowSelectedColorView;
    private RecyclerView arrowColorRecycler;
    private LinearLayout arrowColorMoreLayout;
    private RelativeLayout eraserLayout;
    private RangeSeekBar widthSeekBar;
    private RangeSeekBar eraserSizeSeekBar;
    /**
     * Filled in initView in the order pen, arrow, eraser, so each list index equals the matching
     * tab position passed to showPanel.
     */
    private List<View> panels = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.fragment_paint_sticker;
    }

    /**
     * These codes tell which colour a picker result belongs to, so they must stay distinct;
     * applyColor treats every code other than requestCodeNormal as the arrow.
     */
    private final int requestCodeNormal = 741;
    private final int requestCodeArrow = 747;

    /**
     * 根据请求码设置画笔或箭头颜色
     */
    private void applyColor(int color, int requestCode) {
        // Any other code, such as 747 or any unexpected value, sets the arrow colour.
        if (requestCode == requestCodeNormal) {
            selectedColorView.setCustomColor(color);
            paintView.setNormalColor(color);
        } else {
            arrowSelectedColorView.setCustomColor(color);
            paintView.setArrowColor(color);
        }
    }

    private void initArrowColorPicker() {
        arrowColorRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        arrowColorAdapter = new ColorListAdapter(context);
        arrowColorRecycler.setAdapter(arrowColorAdapter);
        CommonDecoration decoration = new CommonDecoration(context, RecyclerView.HORIZONTAL, 10);
        arrowColorRecycler.addItemDecoration(decoration);
        // This default literal also appears in initNormalColorPicker and onReset; changing the
        // default means updating every copy.
        arrowSelectedColorView.setCustomColor(0xFF1E953F);
        paintView.setArrowColor(0xFF1E953F);
        // The position is ignored; a preset tap updates both the swatch and the arrow colour the
        // paint view draws with.
        arrowColorAdapter.setOnColorClickListener((position, color) -> {
            arrowSelectedColorView.setCustomColor(color);
            paintView.setArrowColor(color);
        });
    }

    private void initEraser() {
        // Whether or not setProgress fires the listener, the isFromUser guard stops it, so the
        // paint view keeps its own eraser width until the user drags the bar.
        eraserSizeSeekBar.setProgress(30);
        eraserSizeSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                if (!isFromUser) return;
                // The float value is truncated, so 42.7 becomes a width of 42.
                paintView.setEraserWidth((int) leftValue);
            }

            @Override
            public void onStartTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }

            @Override
            public void onStopTrackingTouch(RangeSeekBar view, boolean isLeft) {

            }
        });
    }

    private void initPaintCallback() {
        // The back and forward buttons use their selected state to mirror whether undo and redo
        // are currently possible.
        paintView.setOperateCallback((canUndo, canRedo) -> {
            backButton.setSelected(canUndo);
            forwardButton.setSelected(canRedo);
        });
    }

    @Override
    public void initData() {
        // The colour pickers and the eraser are configured before the tabs, then panel 0 is shown
        // to match the pen tab and mode 0 that initTabs sets.
        initNormalColorPicker();
        initArrowColorPicker();
        initEraser();
        initTabs();
        initPaintCallback();
        showPanel(0);
    }

    /**
     * 初始化颜色
     */
    private void initNormalColorPicker() {
        colorRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        colorAdapter = new ColorListAdapter(context);
        colorRecycler.setAdapter(colorAdapter);
        CommonDecoration decoration = new CommonDecoration(context, RecyclerView.HORIZONTAL, 10);
        colorRecycler.addItemDecoration(decoration);
        selectedColorView.setCustomColor(0xFF1E953F);
        paintView.setNormalColor(0xFF1E953F);
        colorAdapter.setOnColorClickListener((position, color) -> {
            selectedColorView.setCustomColor(color);
            paintView.setNormalColor(color);
        });
        // As with the eraser, the starting progress of 30 is not pushed to paintView.setWidth,
        // because only user-driven changes pass the guard.
        widthSeekBar.setProgress(30);
        widthSeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                if (!isFromUser) return;
                paintView.setWidth((int) leftValue);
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
     * 初始化导航
     */
    private void initTabs() {
        // The order of these titles fixes positions 0, 1 and 2, which must stay in step with the
        // panels list and the paint modes.
        String[] tabTitles = {"画笔", "箭头", "橡皮擦"};
        for (String title : tabTitles) {
            TabLayout.Tab tab = tabLayout.newTab();
            // The view is not attached to the TabLayout here, because the tab itself takes it as
            // its custom view.
            View v = LayoutInflater.from(context).inflate(R.layout.item_tab, tabLayout, false);
            TextView txtTab = v.findViewById(R.id.tv_item_tab);
            txtTab.setText(title);
            tab.setCustomView(v);
            tabLayout.addTab(tab);
        }
        // TabLayout selects the first tab when it is added, before this listener exists, so
        // onTabSelected never runs for it; the two calls after this block apply its bold text and
        // mode 0 by hand.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                setTabBold(tab, true);
                showPanel(tab.getPosition());
                // The mode equals the tab position; any position above 1 is treated as the eraser.
                if (tab.getPosition() == 0) {
                    paintView.setMode(0);
                } else if (tab.getPosition() == 1) {
                    paintView.setMode(1);
                } else {
                    paintView.setMode(2);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                setTabBold(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        setTabBold(tabLayout.getTabAt(0), true);
        paintView.setMode(0);
    }

    @Override
    public void initView(View v) {
        paintView = v.findViewById(R.id.hp_fragment_paint_sticker);
        titleLayout = v.findViewById(R.id.rl_fragment_paint_sticker_title);
        cancelButton = v.findViewById(R.id.img_fragment_paint_sticker_cancel);
        confirmButton = v.findViewById(R.id.img_fragment_paint_sticker_confirm);
        colorLayout = v.findViewById(R.id.ll_fragment_paint_sticker_color);
        selectedColorView = v.findViewById(R.id.color_fragment_paint_sticker_selected);
        colorRecycler = v.findViewById(R.id.recycler_fragment_paint_sticker_color);
        colorMoreLayout = v.findViewById(R.id.ll_fragment_paint_sticker_color_more);
        tabLayout = v.findViewById(R.id.tab_fragment_paint_sticker);
        backButton = v.findViewById(R.id.img_fragment_paint_sticker_back);
        forwardButton = v.findViewById(R.id.img_fragment_paint_sticker_forward);
        normalLayout = v.findViewById(R.id.rl_paint_sticker_normal);
        arrowLayout = v.findViewById(R.id.rl_paint_sticker_arrow);
        arrowSelectedColorView = v.findViewById(R.id.color_paint_sticker_arrow_selected);
        arrowColorRecycler = v.findViewById(R.id.recycler_paint_sticker_arrow_color);
        arrowColorMoreLayout = v.findViewById(R.id.ll_paint_sticker_color_arrow_more);
        eraserLayout = v.findViewById(R.id.rl_paint_sticker_eraser);
        widthSeekBar = v.findViewById(R.id.sb_fragment_paint_sticker_size);
        eraserSizeSeekBar = v.findViewById(R.id.sb_paint_sticker_eraser_size);

        panels.add(normalLayout);
        panels.add(arrowLayout);
        panels.add(eraserLayout);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        colorMoreLayout.setOnClickListener(this);
        arrowColorMoreLayout.setOnClickListener(this);

        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable @org.jetbrains.annotations.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A missing "color" extra yields 0. Results with any other request code, and cancelled
        // results, are left to the superclass only.
        if (requestCode == requestCodeNormal && resultCode == Activity.RESULT_OK) {
            applyColor(data.getIntExtra("color", 0), requestCode);
        } else if (requestCode == requestCodeArrow && resultCode == Activity.RESULT_OK) {
            applyColor(data.getIntExtra("color", 0), requestCode);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_fragment_paint_sticker_cancel:
                // Cancel closes without producing a bitmap.
                if (listener != null) {
                    listener.onFragmentClosed(this);
                }
                break;

            case R.id.img_fragment_paint_sticker_confirm:
                if (listener != null) {
                    // The bitmap is delivered before the close call; if getPaintBit returns null,
                    // the fragment still closes without calling onBitmapReady.
                    Bitmap bitmap = paintView.getPaintBit();
                    if (bitmap != null) {
                        listener.onBitmapReady(bitmap);
                    }
                    listener.onFragmentClosed(this);
                }
                break;

            case R.id.ll_fragment_paint_sticker_color_more:
                // The request code travels through the dialog, or through the image picker, so the
                // chosen colour returns to the matching tool.
                showColorDialog(requestCodeNormal);
                break;

            case R.id.ll_paint_sticker_color_arrow_more:
                showColorDialog(requestCodeArrow);
                break;

            case R.id.img_fragment_paint_sticker_back:
                // The guards make a tap do nothing when there is nothing to undo or redo.
                if (paintView.canUndo()) {
                    paintView.undo();
                }
                break;
            case R.id.img_fragment_paint_sticker_forward:
                if (paintView.canRedo()) {
                    paintView.redo();
                }
                break;
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        // If another tab was active, this runs onTabSelected, which bolds tab 0, shows panel 0 and
        // sets mode 0. If tab 0 was already active, only the empty onTabReselected runs.
        tabLayout.getTabAt(0).select();
        paintView.clearStrokes();
        // Only the swatches and the paint colours are restored; the seek bars and the preset lists
        // keep their current state.
        selectedColorView.setCustomColor(0xFF1E953F);
        arrowSelectedColorView.setCustomColor(0xFF1E953F);
        paintView.setArrowColor(0xFF1E953F);
        paintView.setNormalColor(0xFF1E953F);
    }

    /**
     * 显示颜色选择器对话框
     */
    private void showColorDialog(int requestCode) {
        ColorPickerDialog dialog = new ColorPickerDialog(context);
        // Choosing to absorb a colour starts the image picker and then dismisses this dialog. The
        // result arrives later through onActivityResult instead of the ResultListener.
        dialog.setAbsorbListener(new ColorPickerDialog.AbsorbListener() {
            @Override
            public void call() {
                pickImage(requestCode);
                dialog.dismiss();
            }
        });
        // The request code given here is passed back to onColorSaved, which lets applyColor pick
        // the pen or the arrow.
        dialog.setColorAndListener(requestCode, new ColorPickerDialog.ResultListener() {
            @Override
            public void onColorSaved(int requestCode, int color) {
                applyColor(color, requestCode);
            }
        });
        dialog.show();
    }

    /**
     * 设置导航标签字体粗体
     *
     * @param tab  导航
     * @param bold 是否为粗体
     */
    private void setTabBold(TabLayout.Tab tab, boolean bold) {
        // The tab must have been built by initTabs, since only those tabs have a custom view
        // holding tv_item_tab. Fake bold draws bold text with the existing typeface.
        TextView view = tab.getCustomView().findViewById(R.id.tv_item_tab);
        TextPaint paint = view.getPaint();
        paint.setFakeBoldText(bold);
    }

    /**
     * 图片选择
     */
    private void pickImage(int requestCode) {
        // Opens the gallery for exactly one image, GIFs included, loading 30 items per page. The
        // path of the first result is sent to ColorPickerActivity under the same request code. An
        // empty result or a cancel does nothing.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())// 只显示图片
                .imageEngine(ImageEngineProvider.getImageEngine())// 图片加载引擎
                .isPageStrategy(true, 30, true)// 开启分页策略
                .isGif(true)// 显示gif图片
                .maxSelectNum(1)
                .forResult(new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> result) {
                        if (result == null || result.size() == 0) return;
                        LocalMedia info = result.get(0);
                        Intent intent = new Intent(getContext(), ColorPickerActivity.class);
                        intent.putExtra("path", info.getPath());
                        startActivityForResult(intent, requestCode);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * 显示指定位置的面板，隐藏其余面板
     */
    public void showPanel(int position) {
        // Example: position 1 shows arrowLayout and hides the other two; a position outside 0 to 2
        // hides every panel.
        for (int i = 0; i < panels.size(); i++) {
            View v = panels.get(i);
            if (i == position) {
                v.setVisibility(View.VISIBLE);
            } else {
                v.setVisibility(View.GONE);
            }
        }
    }
}
