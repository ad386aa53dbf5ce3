/*
 * Shows every frame of a GIF file from the "path" extra in a three-column grid for selection, in a
 * mode set by the "mode" extra. In normal mode, save writes the selected frames as PNGs to DCIM,
 * and edit writes them to a cache folder and hands the paths to PictureListActivity. In pick mode,
 * save returns the selected frame indexes as the activity result. GifLoader decodes the file into
 * one GifDrawable that both the adapter and SaveBitmapsTask read frames from. A static map carries
 * a tapped frame's bitmap to SeperateDetailActivity.
 */
package com.brivaza.gifmaker.ui.activities;

import util.BitmapUtils;
import util.PreferenceUtils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brivaza.gifmaker.base.BaseActivity;
import com.brivaza.gifmaker.bean.GifSeperateBean;
import com.brivaza.gifmaker.dialogs.SeparateProgressDialog;
import com.brivaza.gifmaker.ui.adapters.GifSeperateAdapter;
import com.brivaza.gifmaker.utils.GifLoader;
import com.brivaza.gifmaker.utils.GridDecoration;
import com.zixuan.gifmaker.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

public class SeperateActivity extends BaseActivity implements View.OnClickListener {

    public static final int MODE_NORMAL = 0; // 正常模式 提取
    public static final int MODE_PICK = 1;   // 选择模式 返回所选帧序号
    /**
     * The map is static and shared across screens under the key "seperate". onDestroy recycles
     * that bitmap.
     */
    public static Map<String, Bitmap> bitmapCache = new HashMap<>();

    private RecyclerView gifRecycler;

    private ImageView returnButton;
    private TextView editText;
    private TextView saveText;
    private TextView manageText;
    private TextView reverseText;
    private GifSeperateAdapter adapter;
    private String gifPath;
    private GifDrawable gifDrawable;
    private int mode;

    @Override
    public void initData() {
        Intent intent = getIntent();
        this.gifPath = intent.getStringExtra("path");
        mode = intent.getIntExtra("mode", MODE_NORMAL);
        // Pick mode hides the edit button and relabels the save button, which then returns indexes
        // instead of saving.
        if (mode == MODE_PICK) {
            editText.setVisibility(View.GONE);
            saveText.setText("确定");
        }
        // If loading throws, the grid stays empty and adapter stays null; the buttons then do
        // nothing.
        try {
            this.gifDrawable = GifLoader.load(this, this.gifPath);
            int frameCount = gifDrawable.getNumberOfFrames();
            adapter = new GifSeperateAdapter(activity, frameCount, gifDrawable);
            gifRecycler.setLayoutManager(new GridLayoutManager(activity, 3));
            gifRecycler.setAdapter(adapter);
            gifRecycler.addItemDecoration(new GridDecoration(10, 10));
            adapter.setListener(new GifSeperateAdapter.SeperateListener() {
                @Override
                public void onSelectionChanged(int count) {
                    // In normal mode, the edit button is shown only when two or more frames are
                    // selected.
                    if (mode == MODE_NORMAL) {
                        if (count >= 2) {
                            editText.setVisibility(View.VISIBLE);
                        } else {
                            editText.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onScaleClick(ImageView v, Bitmap b) {
                    bitmapCache.put("seperate", b);
                    Intent intent1 = new Intent(activity, SeperateDetailActivity.class);
                    ActivityOptionsCompat options = ActivityOptionsCompat.
                            makeSceneTransitionAnimation(activity, v, "shareElement");
                    Bundle compat = options.toBundle();
                    startActivity(intent1, compat);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initView() {
        this.gifRecycler = findViewById(R.id.recycler_activity_seperate);
        this.returnButton = findViewById(R.id.img_activity_seperate_return);
        this.editText = findViewById(R.id.tv_activity_seperate_edit);
        this.saveText = findViewById(R.id.tv_activity_seperate_save);
        this.manageText = findViewById(R.id.tv_activity_seperate_manage);
        this.reverseText = findViewById(R.id.tv_activity_seperate_reverse);
        this.returnButton.setOnClickListener(this);
        this.editText.setOnClickListener(this);
        this.saveText.setOnClickListener(this);
        this.manageText.setOnClickListener(this);
        this.reverseText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_activity_seperate_return:
                finish();
                break;
            // Edit saves the selected frames through a mode 1 task, which goes to the cache folder
            // and the picture list.
            case R.id.tv_activity_seperate_edit:
                if (adapter == null) return;
                List<GifSeperateBean> beans = adapter.getSelectedBeans();
                if (beans == null || beans.size() == 0) {
                    Toast.makeText(activity, "请选择图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                new SaveBitmapsTask(1).execute(beans);
                break;
            case R.id.tv_activity_seperate_manage:
                if (adapter == null) return;
                // The button toggles by its own label. The select-all label selects every frame
                // and switches the label to clear, and any other label clears the selection.
                if ("全选".equalsIgnoreCase(manageText.getText().toString())) {
                    this.manageText.setText("清空");
                    adapter.selectAll(true);
                } else {
                    this.manageText.setText("全选");
                    adapter.selectAll(false);
                }
                break;
            case R.id.tv_activity_seperate_reverse:
                if (adapter == null) return;
                // After inverting the selection, the same two-or-more rule for the edit button is
                // applied again.
                adapter.invertSelection();
                if (mode == MODE_NORMAL) {
                    if (adapter.getSelectedCount() <= 1) {
                        editText.setVisibility(View.GONE);
                    } else {
                        editText.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.tv_activity_seperate_save:
                if (adapter == null) return;
                if (mode == MODE_NORMAL) {
                    List<GifSeperateBean> selectedBeans = adapter.getSelectedBeans();
                    if (selectedBeans == null || selectedBeans.size() == 0) {
                        Toast.makeText(activity, "请选择图片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    new SaveBitmapsTask(0).execute(selectedBeans);
                } else {
                    List<GifSeperateBean> selectedBeans = adapter.getSelectedBeans();
                    if (selectedBeans == null || selectedBeans.size() == 0) {
                        Toast.makeText(activity, "请选择图片", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Pick mode returns the selected indexes under "indexs" with RESULT_OK and
                    // closes the screen.
                    ArrayList<Integer> selectedIndexes = adapter.getSelectedIndexes();
                    Intent intent = new Intent();
                    intent.putExtra("indexs", selectedIndexes);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Bitmap bitmap = bitmapCache.get("seperate");
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_seperate;
    }

    @Override
    public boolean isLightStatusBar() {
        return false;
    }

    /**
     * Saves the given frames off the UI thread. Mode 0 writes to DCIM and mode 1 writes to the app
     * cache folder and collects the paths. The progress dialog is shown in the constructor, so the
     * task must be created on the UI thread. Its mode field shadows the activity's mode.
     */
    public class SaveBitmapsTask extends AsyncTask<List<GifSeperateBean>, Void, Boolean> {

        private final SeparateProgressDialog loadingDialog;
        public int mode;
        private ArrayList<String> savedPaths;

        public SaveBitmapsTask(int mode) {
            this.mode = mode;
            if (mode == 1) {
                savedPaths = new ArrayList<>();
            }
            this.loadingDialog = new SeparateProgressDialog(activity);
            this.loadingDialog.show();
        }

        @Override
        protected Boolean doInBackground(List<GifSeperateBean>... lists) {
            List<GifSeperateBean> beans = lists[0];
            for (int i = 0; i < beans.size(); i++) {
                GifSeperateBean bean = beans.get(i);
                // Each selected frame is read from the GifDrawable the grid was built from, using
                // the frame index stored in the bean.
                Bitmap bitmap = gifDrawable.seekToFrameAndGet(bean.index);
                if (mode == MODE_NORMAL) {
                    // File names are the current time in milliseconds and the frame index, so
                    // frames saved within one millisecond keep a file each.
                    String toPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/acmeapps/" + System.currentTimeMillis() + "_" + bean.index + ".png";
                    BitmapUtils.saveBitmap(toPath, bitmap, Bitmap.CompressFormat.PNG,
                            100, false, true);
                } else {
                    // The cache copy goes under the app's external files directory, in a folder
                    // named by the "cache_uuid" preference. Missing parent folders are created
                    // first.
                    String toPath = activity.getExternalFilesDir("").getAbsolutePath() + "/cache/" +
                            PreferenceUtils.getString("cache_uuid", "") + "/" + System.currentTimeMillis() + "_" + bean.index + ".png";
                    File output = new File(toPath);
                    if (!output.getParentFile().exists()) {
                        output.getParentFile().mkdirs();
                    }
                    BitmapUtils.saveBitmap(toPath, bitmap, Bitmap.CompressFormat.PNG,
                            100, false, false);
                    savedPaths.add(toPath);
                }
            }
            // The result is always true whatever the saves did.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            this.loadingDialog.dismiss();
            if (mode == MODE_NORMAL) {
                Toast.makeText(activity, "保存成功", Toast.LENGTH_SHORT).show();
            } else {
                // Mode 1 opens the picture list with the saved paths in save order, then this
                // screen closes.
                Intent intent = new Intent(activity, PictureListActivity.class);
                // TYPE_RESULT with the list of saved paths. This screen then finishes.
                intent.putExtra("type", PictureListActivity.TYPE_RESULT);
                intent.putExtra("path", savedPaths);
                startActivity(intent);
                finish();
            }
        }
    }

}
