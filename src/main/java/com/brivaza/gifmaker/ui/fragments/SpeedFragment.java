/*
 * A speed-picking panel. It reads the current speed from MainActivity's GIF cache, marks the
 * matching SpeedListBean constant as selected, and lists all constants in a horizontal adapter.
 * Taps only update selectedSpeed. Confirm sends that value through onRatioChanged, closes the
 * panel and writes it back to the cache, while cancel just closes. The activity must be a
 * MainActivity, or the casts fail.
 */
package com.brivaza.gifmaker.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.gifmaker.bean.GifCacheBean;
import com.brivaza.gifmaker.bean.SpeedListBean;
import com.brivaza.gifmaker.ui.activities.MainActivity;
import com.brivaza.gifmaker.ui.adapters.SpeedAdapter;
import com.brivaza.gifmaker.utils.CommonDecoration;
import com.zixuan.gifmaker.R;

public class SpeedFragment extends BaseGifFragment implements View.OnClickListener {
    private ImageView cancelButton;
    private ImageView confirmButton;
    private RecyclerView speedRecyclerView;
    private RelativeLayout titleLayout;
    /**
     * Starts at the cached speed, so confirming without tapping re-sends and re-stores the
     * unchanged value.
     */
    private float selectedSpeed; //当前点击的速度
    private SpeedAdapter speedAdapter;

    @Override
    public void initData() {
        /*
         * 初始化数据
         */
        GifCacheBean gifCache = ((MainActivity) getActivity()).getGifCache();
        // values() returns the enum's constants, and their isSelected flags are shared state.
        // Every flag is therefore rewritten here on each initData, so stale selections do not
        // carry over.
        SpeedListBean[] speeds = SpeedListBean.values();
        selectedSpeed = gifCache.getSpeed();
        for (SpeedListBean it : speeds) {
            // Exact float comparison: if the cached speed equals no constant's speed, no item is
            // marked selected.
            if (it.speed == gifCache.getSpeed()) {
                it.isSelected = true;
            } else {
                it.isSelected = false;
            }
        }


        speedAdapter = new SpeedAdapter(context, speeds);
        speedRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        speedRecyclerView.setAdapter(speedAdapter);
        speedRecyclerView.addItemDecoration(new CommonDecoration(context, LinearLayoutManager.HORIZONTAL, 13));
        speedAdapter.setOnSpeedSelectedListener(new SpeedAdapter.OnSpeedSelectedListener() {
            @Override
            public void onSpeedClick(float speed) {
                // Only the local choice changes, and nothing reaches the cache or listener until
                // confirm.
                selectedSpeed = speed;
            }
        });
    }

    @Override
    public void initView(View view) {
        titleLayout = view.findViewById(R.id.rl_fragment_speed_title);
        cancelButton = view.findViewById(R.id.img_fragment_speed_cancel);
        confirmButton = view.findViewById(R.id.img_fragment_speed_confirm);
        speedRecyclerView = view.findViewById(R.id.recycler_fragment_speed);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_speed;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_fragment_speed_cancel:
                if (listener != null) {
                    listener.onFragmentClosed(this);
                }
                break;
            case R.id.img_fragment_speed_confirm:
                if (listener != null) {
                    // The chosen speed travels through onRatioChanged before the close event, so
                    // the host receives the value before it handles the close.
                    listener.onRatioChanged(selectedSpeed);
                    listener.onFragmentClosed(this);
                }
                //更新缓存中的速度
                ((MainActivity) getActivity()).getGifCache().setSpeed(selectedSpeed);
                break;
        }
    }

    @Override
    public void onShown() {
        super.onShown();

    }
}
