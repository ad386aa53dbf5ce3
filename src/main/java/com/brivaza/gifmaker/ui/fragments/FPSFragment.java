/*
 * Frame-rate panel that shows an FpsAdapter in a horizontal list. Both the cancel button and the
 * confirm button only tell the listener that the panel closed. This class passes no frame-rate
 * value to the listener.
 */
package com.brivaza.gifmaker.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.gifmaker.ui.adapters.FpsAdapter;
import com.brivaza.gifmaker.utils.CommonDecoration;
import com.zixuan.gifmaker.R;

public class FPSFragment extends BaseGifFragment implements View.OnClickListener {

    private RelativeLayout titleLayout;
    private TextView introText;
    private ImageView cancelButton, confirmButton;
    private RecyclerView fpsList;
    private FpsAdapter fpsAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_fps;
    }

    /**
     * Sets up the list held in fpsList, so the views from initView must already be found. The
     * decoration gets 13 as its spacing argument, as in the crop panel.
     */
    @Override
    public void initData() {
        fpsAdapter = new FpsAdapter(context);
        fpsList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        fpsList.addItemDecoration(new CommonDecoration(context, LinearLayoutManager.HORIZONTAL, 13));
        fpsList.setAdapter(fpsAdapter);
    }

    @Override
    public void initView(View view) {
        titleLayout = view.findViewById(R.id.rl_fragment_fps_title);
        cancelButton = view.findViewById(R.id.img_fragment_fps_cancel);
        confirmButton = view.findViewById(R.id.img_fragment_fps_confirm);
        fpsList = view.findViewById(R.id.recycler_fragment_fps);
        introText = view.findViewById(R.id.tv_fragment_fps_intro);

        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Cancel and confirm behave the same. Each is skipped when no listener has been set, so the
     * panel then stays open.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_fragment_fps_cancel:
                if (listener != null) {
                    listener.onFragmentClosed(this);
                }
                break;
            case R.id.img_fragment_fps_confirm:
                if (listener != null) {
                    listener.onFragmentClosed(this);
                }
                break;
        }
    }

    @Override
    public void onReset() {
        super.onReset();
    }
}
