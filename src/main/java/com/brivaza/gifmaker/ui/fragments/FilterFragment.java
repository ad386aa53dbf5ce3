/*
 * Filter panel with a horizontal FilterAdapter list, a "more" row that opens AllFilterActivity for
 * the full list, and a seek bar for filter strength. Every pick, whether from the list, from the
 * full list's result or from onReset, goes through applyFilter. applyFilter updates the label and
 * preview, shows the seek bar only for adjustable filters, swaps the GPU filter into one reused
 * GPUFilterWrapper and sends both to the listener. Blend filters get their second image from the
 * blend_path preference before they are applied.
 */
package com.brivaza.gifmaker.ui.fragments;

import util.BitmapUtils;
import util.PreferenceUtils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.jaygoo.widget.OnRangeChangedListener;
import com.jaygoo.widget.RangeSeekBar;
import com.brivaza.gifmaker.bean.FilterBean;
import com.brivaza.gifmaker.ui.activities.AllFilterActivity;
import com.brivaza.gifmaker.ui.adapters.FilterAdapter;
import com.brivaza.gifmaker.utils.CommonDecoration;
import com.brivaza.gifmaker.utils.GPUFilterWrapper;
import com.zixuan.gifmaker.R;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

public class FilterFragment extends BaseGifFragment implements View.OnClickListener {

    /**
     * Request code for AllFilterActivity. Its result carries the chosen position under the extra
     * "pos".
     */
    public static final int REQUEST_ALL_FILTER = 10086;

    private ImageView cancelButton, confirmButton, backButton, selectedPreview;
    private TextView selectedLabel;
    private RecyclerView filterList;
    private LinearLayout moreLayout;
    private GPUFilterWrapper filterWrapper;
    private FilterAdapter filterAdapter;
    private RangeSeekBar intensitySeekBar;

    /**
     * selectedFilter is the filter the seek bar adjusts. It stays null until the first pick, so
     * dragging before any pick changes nothing.
     */
    private FilterBean selectedFilter, currentFilter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_filter;
    }

    @Override
    public void initData() {
        filterAdapter = new FilterAdapter(context);
        filterList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        filterList.addItemDecoration(new CommonDecoration(context, LinearLayoutManager.HORIZONTAL, 10));
        filterList.setAdapter(filterAdapter);
        filterAdapter.setOnFilterClickListener(new FilterAdapter.OnFilterClickListener() {
            @Override
            public void onFilterClick(FilterBean bean) {
                selectedFilter = bean;
                applyFilter(bean);
            }
        });
        // At start only the label and preview show the original filter. Nothing is sent to the
        // listener and selectedFilter stays null.
        FilterBean filter = filterAdapter.getOriginalFilter();
        selectedLabel.setText(filter.title);
        Glide.with(context).load(filter.path).into(selectedPreview);
    }

    @Override
    public void initView(View view) {
        cancelButton = view.findViewById(R.id.img_fragment_filter_cancel);
        confirmButton = view.findViewById(R.id.img_fragment_filter_confirm);
        intensitySeekBar = view.findViewById(R.id.sb_fragment_filter);
        backButton = view.findViewById(R.id.img_fragment_filter_back);
        selectedPreview = view.findViewById(R.id.img_fragment_filter_selected);
        selectedLabel = view.findViewById(R.id.tv_fragment_filter_selected);
        filterList = view.findViewById(R.id.recycler_fragment_filter_list);
        moreLayout = view.findViewById(R.id.ll_fragment_filter_more);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        intensitySeekBar.setOnRangeChangedListener(new OnRangeChangedListener() {
            @Override
            public void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser) {
                // Changes not made by the user are ignored, so only a drag adjusts the filter.
                if (!isFromUser) {
                    return;
                }
                if (selectedFilter != null) {
                    // The left thumb value is truncated to int, so 37.8 becomes 37. It is saved on
                    // the bean before the GPU filter is adjusted.
                    selectedFilter.setProgress((int) leftValue);
                    selectedFilter.adjust((int) leftValue);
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
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ALL_FILTER && resultCode == Activity.RESULT_OK) {
            // A missing "pos" extra falls back to position 0.
            int selectedPosition = data.getIntExtra("pos", 0);
            FilterBean filter = filterAdapter.getFilter(selectedPosition);
            // For a blend filter, the bitmap at the stored blend_path is passed to it before the
            // filter is selected. An empty path leaves the filter as it was.
            if (filter.mGPUImageFilter instanceof GPUImageTwoInputFilter) {
                String path = PreferenceUtils.getString("blend_path", "");
                Log.d("blend", path);
                if (!TextUtils.isEmpty(path)) {
                    Bitmap blendBitmap = BitmapUtils.decodeBitmap(path);
                    GPUImageTwoInputFilter blendFilter = (GPUImageTwoInputFilter) filter.mGPUImageFilter;
                    // The previous blend bitmap is recycled before the new one is set.
                    // onInitialized is then called again with the new bitmap in place.
                    blendFilter.recycleBitmap();
                    blendFilter.setBitmap(blendBitmap);
                    blendFilter.onInitialized();
                }
            }
            // The adapter highlight is moved to the picked filter before the filter is applied.
            filterAdapter.selectFilter(filter);
            applyFilter(filter);
        }
    }

    /**
     * Cancel and confirm both only close the panel. The filter already sent to the listener stays
     * in effect, because neither button undoes it or sends it again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_fragment_filter_more:
                Intent intent = new Intent(context, AllFilterActivity.class);
                startActivityForResult(intent, REQUEST_ALL_FILTER);
                break;
            case R.id.img_fragment_filter_cancel:
                if (listener != null) {
                    listener.onFragmentClosed(this);
                }
                break;
            case R.id.img_fragment_filter_confirm:
                if (listener != null) {
                    listener.onFragmentClosed(this);
                }
                break;
        }
    }

    /**
     * Each adjustable filter starts with its seek bar at 0. The wrapper is created on the first
     * call and afterwards only has its filter swapped, so the listener receives the same wrapper
     * object every time.
     */
    private void applyFilter(FilterBean bean) {
        selectedFilter = bean;
        currentFilter = bean;
        selectedLabel.setText(bean.title);
        Glide.with(context).load(bean.path).into(selectedPreview);

        if (bean.canAdjust()) {
            intensitySeekBar.setProgress(0);
            intensitySeekBar.setVisibility(View.VISIBLE);
        } else {
            intensitySeekBar.setVisibility(View.GONE);
        }

        if (filterWrapper == null) {
            filterWrapper = new GPUFilterWrapper(bean.mGPUImageFilter);
        } else {
            filterWrapper.setFilter(bean.mGPUImageFilter);
        }
        if (listener != null) {
            listener.onFilterSelected(filterWrapper, bean);
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        // Returns to the original filter, clears the adapter selection and notifies the listener.
        // The blend path is cleared so a later blend pick does not reload the old bitmap.
        FilterBean bean = filterAdapter.getOriginalFilter();
        filterAdapter.selectFilter(null);
        applyFilter(bean);
        PreferenceUtils.putString("blend_path", "");
    }
}
