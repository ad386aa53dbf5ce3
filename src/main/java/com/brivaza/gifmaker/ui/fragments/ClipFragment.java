/*
 * Crop panel that shows a horizontal list of aspect ratios and forwards the chosen ratio to a
 * CropImageView. On confirm it packs the crop rectangle, the view size and the scales into a
 * CropParamsBean for the listener. The starting ratio is read from MainActivity's gif cache and
 * written back there on confirm. initData uses the views that initView finds, so those views must
 * already be looked up when it runs. setOriginalSize may be called before the views exist; the
 * size is kept and applied in initData.
 */
package com.brivaza.gifmaker.ui.fragments;

import android.util.Size;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.gifmaker.bean.CropParamsBean;
import com.brivaza.gifmaker.bean.CropRatioBean;
import com.brivaza.gifmaker.ui.activities.MainActivity;
import com.brivaza.gifmaker.ui.adapters.GifCropAdapter;
import com.brivaza.gifmaker.utils.CommonDecoration;
import com.brivaza.gifmaker.views.CropImageView;
import com.zixuan.gifmaker.R;

import java.util.ArrayList;
import java.util.List;

public class ClipFragment extends BaseGifFragment implements View.OnClickListener {

    private GifCropAdapter adapter;
    private RelativeLayout container;
    private CropImageView cropImageView;
    private TextView cancelButton, confirmButton;
    private RecyclerView ratioList;
    /**
     * Ratio last applied, and the value that confirm saves to the cache. The first list entry uses
     * -1 here instead of a real width-to-height ratio.
     */
    private float currentRatio;
    private Size originalSize;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_clip;
    }

    /**
     * Builds the fixed ratio entries and marks only the entry whose ratio equals the cached ratio
     * exactly, using float equality. A cached value that matches no entry, such as 0.7, leaves
     * every entry unmarked. The cached ratio is also posted to the crop view before the list is
     * returned.
     */
    private List<CropRatioBean> createRatioList() {
        currentRatio = ((MainActivity) getActivity()).getGifCache().getRatio();
        List<CropRatioBean> list = new ArrayList<>();
        list.add(new CropRatioBean("原始", -1));
        list.add(new CropRatioBean("1:1", 1f));
        list.add(new CropRatioBean("1:2", 1f / 2));
        list.add(new CropRatioBean("1:3", 1f / 3));
        list.add(new CropRatioBean("2:1", 2f / 1));
        list.add(new CropRatioBean("2:3", 2f / 3));
        list.add(new CropRatioBean("3:1", 3f / 1));
        list.add(new CropRatioBean("3:2", 3f / 2));
        list.add(new CropRatioBean("3:4", 3f / 4));
        list.add(new CropRatioBean("4:3", 4f / 3));
        list.add(new CropRatioBean("5:3", 5f / 3));
        list.add(new CropRatioBean("5:4", 5f / 4));
        list.add(new CropRatioBean("16:9", 16f / 9));

        // mark current ratio
        applyRatio(currentRatio);
        for (CropRatioBean bean : list) {
            if (bean.getRatio() == currentRatio) {
                bean.setSelected(true);
            } else {
                bean.setSelected(false);
            }
        }
        return list;
    }

    private void setupRatioList() {
        List<CropRatioBean> ratios = createRatioList();
        adapter = new GifCropAdapter(context, ratios);
        ratioList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        ratioList.addItemDecoration(new CommonDecoration(context, LinearLayoutManager.HORIZONTAL, 13));
        ratioList.setAdapter(adapter);
        adapter.setListener(new GifCropAdapter.CropRatioListener() {
            @Override
            public void onRatioSelected(float ratio) {
                applyRatio(ratio);
            }
        });
    }

    /**
     * Stores the ratio at once but sends the view update through post, so setRatio runs later on
     * the view's queue. The Runnable captures the ratio parameter, not the field, so a later
     * change to currentRatio does not alter a pending update.
     */
    private void applyRatio(float ratio) {
        currentRatio = ratio;
        cropImageView.post(new Runnable() {
            @Override
            public void run() {
                cropImageView.setRatio(ratio);
            }
        });
    }

    /**
     * The original size is posted before setupRatioList posts the cached ratio. Posts run in
     * order, so the view receives its size before its first ratio.
     */
    @Override
    public void initData() {
        if (originalSize != null) {
            cropImageView.post(new Runnable() {
                @Override
                public void run() {
                    cropImageView.setOriginalSize(originalSize);
                }
            });
        }
        setupRatioList();
    }

    @Override
    public void initView(View view) {
        cropImageView = view.findViewById(R.id.crop_fragment_clip);
        container = view.findViewById(R.id.rl_fragment_clip);
        ratioList = view.findViewById(R.id.recycler_fragment_clip);
        cancelButton = view.findViewById(R.id.tv_fragment_clip_cancel);
        confirmButton = view.findViewById(R.id.tv_fragment_clip_confirm);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Cancel closes the panel and resets the view without saving the ratio. Confirm reads the crop
     * rectangle, the sizes and the scales before reset is called, then stores currentRatio in the
     * cache. The ratio is stored even when no listener is set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fragment_clip_cancel:
                if (listener != null) {
                    listener.onFragmentClosed(this);
                }
                cropImageView.reset();
                break;
            case R.id.tv_fragment_clip_confirm:
                if (listener != null) {
                    CropParamsBean crop = new CropParamsBean(cropImageView.getCropRect(),
                            cropImageView.getWidth(), cropImageView.getHeight(),
                            cropImageView.getWidthScale(),
                            cropImageView.getHeightScale());
                    listener.onCropConfirmed(crop);
                    listener.onFragmentClosed(this);
                }
                cropImageView.reset();
                ((MainActivity) getActivity()).getGifCache().setRatio(currentRatio);
                break;
        }
    }

    @Override
    public void onReset() {
        super.onReset();
    }

    /**
     * Works before or after the view exists: the size is kept for initData, and it is also applied
     * at once if the view has already been found.
     */
    public void setOriginalSize(Size originalSize) {
        this.originalSize = originalSize;
        if (cropImageView != null) {
            cropImageView.setOriginalSize(originalSize);
        }
    }


}
