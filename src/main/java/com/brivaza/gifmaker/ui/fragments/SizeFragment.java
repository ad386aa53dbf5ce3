/*
 * A size-picking panel that fills a horizontal list with GifSizeAdapter. Both its cancel and
 * confirm buttons only report to the shared listener that the panel closed; this class passes back
 * no chosen size.
 */
package com.brivaza.gifmaker.ui.fragments;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.gifmaker.ui.adapters.GifSizeAdapter;
import com.brivaza.gifmaker.utils.CommonDecoration;
import com.zixuan.gifmaker.R;

public class SizeFragment extends BaseGifFragment implements View.OnClickListener {

    private ImageView cancelButton;
    private ImageView confirmButton;
    private RecyclerView sizeRecyclerView;
    private GifSizeAdapter sizeAdapter; //Adapter


    @Override
    public void initData() {
        // Uses sizeRecyclerView, so initView must already have assigned it before this runs.
        sizeAdapter = new GifSizeAdapter(context);
        sizeRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Adds 13 units of horizontal spacing between size items.
        sizeRecyclerView.addItemDecoration(new CommonDecoration(context, LinearLayoutManager.HORIZONTAL, 13));
        sizeRecyclerView.setAdapter(sizeAdapter);
    }

    @Override
    public void initView(View view) {
        cancelButton = view.findViewById(R.id.img_fragment_size_cancel);
        confirmButton = view.findViewById(R.id.img_fragment_size_confirm);
        sizeRecyclerView = view.findViewById(R.id.recycler_fragment_size);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_size;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_fragment_size_cancel:
                // listener comes from BaseGifFragment and may be null, in which case the click
                // does nothing.
                if (listener != null) {
                    listener.onFragmentClosed(this);
                }
                break;
            case R.id.img_fragment_size_confirm:
                // Confirm takes the same path as cancel here.
                if (listener != null) {
                    listener.onFragmentClosed(this);
                }
                break;
            default:
                break;
        }
    }
}
