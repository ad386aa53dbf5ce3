/*
 * Shows a three-column grid of images that can be reordered by dragging, then passes the result
 * on. initData reads the "type" extra: TYPE_PATH_LIST converts the "path" extra with
 * BatchMediaConverter, TYPE_RESULT shows the "path" extra as given, and any other type edits the
 * Frame list stored in shared data as "frames". The add button picks up to 20 more images, which
 * are converted and appended. Confirm either opens MainActivity as a photo editor with the paths
 * or returns them to the caller as a result.
 */
package com.brivaza.gifmaker.ui.activities;

import app.gif.convert.BatchMediaConverter;
import app.gif.convert.MediaConverter;
import app.gif.frame.Frame;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.gifmaker.base.BaseActivity;
import com.brivaza.gifmaker.base.BaseApplication;
import com.brivaza.gifmaker.dialogs.SeparateProgressDialog;
import com.brivaza.gifmaker.ui.adapters.PictureListAdapter;
import com.brivaza.gifmaker.utils.GridDecoration;
import com.brivaza.gifmaker.utils.ImageEngineProvider;
import com.brivaza.gifmaker.utils.NewItemTouchHelper;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zixuan.gifmaker.R;

import java.util.ArrayList;
import java.util.List;

public class PictureListActivity extends BaseActivity implements View.OnClickListener {

    private ImageView addButton;
    private ImageView returnButton;
    private RecyclerView pictureGrid;
    private TextView confirmButton;

    private PictureListAdapter pictureAdapter;
    /**
     * The paths shown in the grid, in display order. In frame mode they mirror frameList, and on
     * confirm they are sent as the "path" extra.
     */
    private ArrayList<String> pathList;
    private NewItemTouchHelper itemTouchHelper;
    /**
     * Read once in initData, defaulting to TYPE_PHOTO_LIST. It selects the loader, the Frame kind
     * built for added images and the target of confirm.
     */
    private int pageType;
    /**
     * Set only in setupFrameList, from the object stored as shared "frames", so edits apply to
     * that same list object.
     */
    private List<Frame> frameList;

    public static final int TYPE_PATH_LIST = 0;
    /**
     * MainActivity's modify button sends TYPE_GIF_FRAMES or TYPE_PHOTO_LIST and expects a result.
     * For TYPE_PATH_LIST and TYPE_RESULT, confirm starts a new MainActivity instead.
     */
    public static final int TYPE_GIF_FRAMES = 1;
    public static final int TYPE_PHOTO_LIST = 2;
    public static final int TYPE_RESULT = 3; //编辑展示模式


    @Override
    public int getContentLayoutId() {
        return R.layout.activity_picture_list;
    }

    @Override
    public void initView() {
        pictureGrid = findViewById(R.id.recycler_activity_picture_list);
        addButton = findViewById(R.id.img_activity_picture_list_add);
        returnButton = findViewById(R.id.img_activity_picture_list_return);
        confirmButton = findViewById(R.id.tv_activity_picture_list_confirm);
        addButton.setOnClickListener(this);
        returnButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    /**
     * Shows a progress dialog until the converter reports the converted paths, then appends them.
     * A null result opens no dialog.
     */
    private void handlePickedImages(Intent data) {
        List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
        if (result != null) {
            SeparateProgressDialog progressDialog = new SeparateProgressDialog(activity);
            progressDialog.show();
            BatchMediaConverter converter = new BatchMediaConverter(result, activity);
            converter.setListener(new MediaConverter.ConvertListener() {
                @Override
                public void onConverted(List<String> newArray) {
                    // 将新加的图片汇总到frameList中
                    progressDialog.dismiss();
                    // New frames are numbered on from the current path count. With 4 frames
                    // already present, two added images get indexes 4 and 5. The first Frame
                    // argument is 2 for photo lists and 1 for GIF frames.
                    int frameCount = pathList.size();
                    for (String s : newArray) {
                        if (pageType == TYPE_PHOTO_LIST) {
                            Frame frame = new Frame(2, frameCount, 500, s);
                            frameCount++;
                            frameList.add(frame);
                        } else if (pageType == TYPE_GIF_FRAMES) {
                            Frame frame = new Frame(1, frameCount, 500, s);
                            frameCount++;
                            frameList.add(frame);
                        }
                    }
                    // In path-list and result modes no frames are built, and only the paths are
                    // appended.
                    pathList.addAll(newArray);
                    pictureAdapter.notifyDataSetChanged();
                }
            });
            converter.convert();
        }
    }

    /**
     * With no shared "frames" it starts from an empty list, so the grid is empty until images are
     * added. pathList mirrors the frames' paths in the same order.
     */
    private void setupFrameList() {
        // Takes the shared list as is, with an unchecked cast to List<Frame>.
        frameList = (List<Frame>) BaseApplication.getSharedData("frames");//初始frameList
        if(frameList == null)
            frameList = new ArrayList<>();
        pictureAdapter.setPictures(frameList);
        pathList = new ArrayList<>();
        for (Frame frame : frameList) {
            pathList.add(frame.path);
        }
        pictureAdapter.setPaths(pathList);
        // The drag helper is given frameList itself, so a drag reorders the frames, and the
        // listener below then brings pathList into line.
        itemTouchHelper = new NewItemTouchHelper<>(pictureAdapter, frameList);
        // After a drag, each frame's index is renumbered to its position and pathList follows the
        // new order. Moving the last of 4 frames to the front gives 0, 1, 2, 3 in the new order.
        itemTouchHelper.setOnDragFinishListener(new NewItemTouchHelper.OnDragFinishListener() {
            @Override
            public void call() {
                for (int i = 0; i < frameList.size(); i++) {
                    frameList.get(i).index = i;
                    pathList.set(i, frameList.get(i).path);
                }
            }
        });
        // Three columns with a spacing of 10 from GridDecoration.
        pictureGrid.setLayoutManager(new GridLayoutManager(activity, 3));
        pictureGrid.setAdapter(pictureAdapter);
        pictureGrid.addItemDecoration(new GridDecoration(10, 10));
        ItemTouchHelper helper = new ItemTouchHelper(itemTouchHelper);
        helper.attachToRecyclerView(pictureGrid);
    }

    private void loadPathsFromIntent(Intent intent) {
        // The grid and drag helper are set up only once conversion calls back, so the grid stays
        // empty until then. frameList is never set in this mode.
        SeparateProgressDialog progressDialog = new SeparateProgressDialog(activity);
        progressDialog.show();
        // The raw "path" extra is handed to the converter without a type check.
        ArrayList pathExtra = (ArrayList) intent.getSerializableExtra("path");
        BatchMediaConverter converter = new BatchMediaConverter(pathExtra, activity);
        converter.setListener(new MediaConverter.ConvertListener() {
            @Override
            public void onConverted(List<String> newArray) {
                progressDialog.dismiss();
                pathList = new ArrayList<>();
                pathList.addAll(newArray);
                pictureAdapter.setPaths(pathList);
                // In this mode dragging reorders pathList directly.
                itemTouchHelper = new NewItemTouchHelper<>(pictureAdapter, pathList);
                pictureGrid.setLayoutManager(new GridLayoutManager(activity, 3));
                pictureGrid.setAdapter(pictureAdapter);
                pictureGrid.addItemDecoration(new GridDecoration(10, 10));
                ItemTouchHelper helper = new ItemTouchHelper(itemTouchHelper);
                helper.attachToRecyclerView(pictureGrid);
            }
        });
        converter.convert();
    }

    private void loadResultPhotos(){
        // Shows the paths exactly as passed, without converting them, and logs the list and its
        // size.
        pathList = (ArrayList<String>) getIntent().getSerializableExtra("path");//结果frameList
        Log.d("PictureListActivity","mResultPhotos:"+pathList);
        Log.d("PictureListActivity","mResultPhotos.size():"+pathList.size());
        for (String path : pathList) {
            Log.d("PictureListActivity","path:!!!"+path);
        }
        pictureAdapter.setPaths(pathList);
        pictureGrid.setLayoutManager(new GridLayoutManager(activity, 3));
        pictureGrid.setAdapter(pictureAdapter);
        pictureGrid.addItemDecoration(new GridDecoration(10, 10));
        itemTouchHelper = new NewItemTouchHelper<>(pictureAdapter, pathList);
        ItemTouchHelper helper = new ItemTouchHelper(itemTouchHelper);
        helper.attachToRecyclerView(pictureGrid);
    }

    private void openImagePicker(){
        // Allows up to 20 images, including GIFs. The result returns under request code 998, which
        // onActivityResult checks.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(ImageEngineProvider.getImageEngine())
                .isGif(true)
                .maxSelectNum(20)
                .forResult(998);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        pageType = intent.getIntExtra("type", TYPE_PHOTO_LIST);//图片类型
        // The adapter is created before any loader runs, because each loader sets paths on it.
        pictureAdapter = new PictureListAdapter(activity, pageType);
        if (pageType == TYPE_PATH_LIST) {
            loadPathsFromIntent(intent);
        } else if(pageType == TYPE_RESULT){ //直接设置mResultPhotos
            loadResultPhotos();
        }else {
            setupFrameList();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled, and only request code 998 leads anywhere.
        if (resultCode == RESULT_OK) {
            if (requestCode == 998) {
                handlePickedImages(data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_activity_picture_list_add:
                openImagePicker();
                break;
            case R.id.img_activity_picture_list_return:
                finish();
                break;
            case R.id.tv_activity_picture_list_confirm:

                // Path-list and result modes hand the ordered paths to a new MainActivity as
                // TYPE_PHOTO, then close this screen.
                if(pageType == TYPE_PATH_LIST || pageType == TYPE_RESULT){
                    Intent intent1 = new Intent(activity, MainActivity.class);
                    intent1.putStringArrayListExtra("path", pathList);
                    intent1.putExtra("type", MainActivity.TYPE_PHOTO);
                    startActivity(intent1);
                    finish();
                }else{
                    // Frame modes return the paths with RESULT_OK. The frames were already edited
                    // in place, and MainActivity's onActivityResult then refreshes its adapter and
                    // resets timing.
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("path", pathList);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }
}
