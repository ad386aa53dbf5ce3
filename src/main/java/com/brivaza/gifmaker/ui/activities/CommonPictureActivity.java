/*
 * Shows full-screen pictures in a ViewPager. The file paths come from the "path" string list
 * extra, and the pager opens at the "pos" extra, which defaults to the first page. A tap on any
 * picture closes the screen through the back action.
 */
package com.brivaza.gifmaker.ui.activities;

import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.brivaza.gifmaker.base.BaseActivity;
import com.brivaza.gifmaker.ui.adapters.CommonPictureAdapter;
import com.zixuan.gifmaker.R;

import java.util.ArrayList;

public class CommonPictureActivity extends BaseActivity {

    private ViewPager picturePager;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_common;
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        int pos = intent.getIntExtra("pos", 0);
        ArrayList<String> paths = intent.getStringArrayListExtra("path");
        CommonPictureAdapter adapter = new CommonPictureAdapter(activity, paths);
        picturePager.setAdapter(adapter);
        // The position is set after the adapter is attached, since the pager has no pages to move
        // to before that.
        picturePager.setCurrentItem(pos);
        adapter.setOnPictureClickListener(new CommonPictureAdapter.OnPictureClickListener() {
            @Override
            public void onPictureClick(int pos) {
                // The tapped index is ignored; any picture acts as a back press.
                onBackPressed();
            }
        });
    }

    @Override
    public void initView() {
        picturePager = findViewById(R.id.vp_activity_common_picture);
    }
}
