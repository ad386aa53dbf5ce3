/*
 * Shows every filter in a vertical list and returns the tapped one's position to the caller. A
 * plain filter finishes at once. A two-input filter first asks for storage permissions, then opens
 * a one-image gallery (GIFs allowed) under request code 10086. The picked path is stored in
 * preferences as "blend_path", and only then does the screen finish. selectedPosition carries the
 * tapped row from the click across the gallery round trip.
 */
package com.brivaza.gifmaker.ui.activities;

import permission.PermissionRequest;
import permission.callback.RequestResultCallback;
import util.PreferenceUtils;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.gifmaker.base.BaseActivity;
import com.brivaza.gifmaker.bean.FilterBean;
import com.brivaza.gifmaker.ui.adapters.AllFilterAdapter;
import com.brivaza.gifmaker.utils.CommonDecoration;
import com.brivaza.gifmaker.utils.ImageEngineProvider;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zixuan.gifmaker.R;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

public class AllFilterActivity extends BaseActivity {

    private ImageView returnButton;
    private RecyclerView filterList;
    /**
     * -1 means nothing has been tapped; finishWithPosition ignores it, so the screen cannot return
     * without a choice.
     */
    private int selectedPosition = -1;

    private void pickImage() {
        requestStoragePermission();
    }

    /**
     * The request code here must match the one checked in onActivityResult, or the picked image is
     * never handled.
     */
    private void openGallery() {
        PictureSelector.create(AllFilterActivity.this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(ImageEngineProvider.getImageEngine())
                .isGif(true)
                .maxSelectNum(1)
                .forResult(10086);
    }

    /**
     * The position goes back in "pos" on the launching intent, so the caller's own extras come
     * back too.
     */
    private void finishWithPosition(int pos) {
        // Guards against returning before any row was tapped, which could otherwise happen if a
        // gallery result arrives first.
        if (pos == -1) return;
        Intent intent = getIntent();
        intent.putExtra("pos", pos);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_all_filter;
    }

    @Override
    public void initData() {
        AllFilterAdapter adapter = new AllFilterAdapter(activity);
        filterList.setLayoutManager(new LinearLayoutManager(activity));
        filterList.setAdapter(adapter);
        filterList.addItemDecoration(new CommonDecoration(activity, RecyclerView.VERTICAL, 10));
        adapter.setOnItemClickListener(new AllFilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, FilterBean filterBean) {
                // The position is saved before branching so the gallery path can still return it
                // later.
                selectedPosition = position;
                // A two-input filter needs a picked image before the screen can return; every other
                // filter returns at once.
                if (filterBean.mGPUImageFilter instanceof GPUImageTwoInputFilter) {
                    pickImage();
                } else {
                    finishWithPosition(position);
                }
            }
        });
    }

    @Override
    public void initView() {
        returnButton = findViewById(R.id.img_activity_all_filter);
        filterList = findViewById(R.id.recycler_activity_all_filter);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a cancelled gallery, is ignored and leaves the user on the
        // list.
        if (requestCode == 10086 && resultCode == RESULT_OK) {
            List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
            // maxSelectNum(1) limits the pick to one image, so only the first entry is read.
            if (list == null || list.get(0) == null) return;
            // The image path goes through preferences. The result intent carries only "pos".
            PreferenceUtils.putString("blend_path", list.get(0).getPath());
            finishWithPosition(selectedPosition);
        }
    }

    public void requestStoragePermission() {
        PermissionRequest.with(this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .request(new RequestResultCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        // If any permission is denied, nothing happens; the row stays selected and
                        // the user can tap again.
                        if (allGranted) {
                            openGallery();
                        }
                    }
                });
    }
}
