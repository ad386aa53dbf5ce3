/*
 * Lists the saved GIF generation records in a RecyclerView and offers a manage mode for selecting
 * and deleting them. The records come from GifSaver once in initData and go straight into
 * GifRecordAdapter. manageMode tracks the mode. The manage button toggles it, shows the delete bar
 * and switches the adapter, while the back key and back button leave manage mode first instead of
 * closing. Deleting needs at least one selected item and a confirmation through
 * RecordDeleteDialog, whose choice is passed on to the adapter before manage mode ends.
 */
package com.brivaza.gifmaker.ui.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.search.GifSaver;

import com.brivaza.gifmaker.base.BaseActivity;
import com.brivaza.gifmaker.bean.GifRecordBean;
import com.brivaza.gifmaker.dialogs.RecordDeleteDialog;
import com.brivaza.gifmaker.ui.adapters.GifRecordAdapter;
import com.brivaza.gifmaker.utils.CommonDecoration;
import com.zixuan.gifmaker.R;

import java.util.List;

/**
 * GIF生成记录展示界面
 */

public class GifRecordActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 返回按钮
     */
    private ImageView backButton;

    /**
     * Gif生成记录列表
     */
    private RecyclerView recyclerView;

    /**
     * Gif生成记录列表适配器
     */
    private GifRecordAdapter adapter;

    /**
     * 管理按钮
     */
    private TextView manageButton;

    /**
     * 选中图标
     */
    private ImageView chooseIcon;

    /**
     * 选中文字
     */
    private TextView chooseText;

    /**
     * 删除栏
     */
    private RelativeLayout deleteBar;

    /**
     * 删除图标
     */
    private ImageView deleteIcon;

    /**
     * 管理模式标识
     */
    private boolean manageMode;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_gif_record;
    }

    /**
     * 退出管理模式
     */
    private void exitManageMode() {
        // Resets the select-all icon and text too, so the next time manage mode opens it starts
        // with select-all off.
        manageMode = false;

        chooseIcon.setSelected(false);
        chooseText.setText("全选");

        deleteBar.setVisibility(View.GONE);

        adapter.setManageMode(false);

        manageButton.setText("管理");
        manageButton.setSelected(false);
    }

    @Override
    public void initData() {
        // Records are read only here. Nothing else in this class reloads them, so the list
        // reflects the store as it was when the screen opened.
        List<GifRecordBean> items = new GifSaver().getRecords();
        adapter = new GifRecordAdapter(activity, items);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new CommonDecoration(activity, LinearLayoutManager.VERTICAL, 5));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initView() {
        backButton = findViewById(R.id.img_activity_gif_record_return);
        recyclerView = findViewById(R.id.recycler_activty_gif_record);
        manageButton = findViewById(R.id.tv_activity_gif_record_manage);
        chooseIcon = findViewById(R.id.img_activity_gif_record_choose);
        chooseText = findViewById(R.id.tv_activity_gif_record_choose);
        deleteBar = findViewById(R.id.rl_activity_gif_record_delete);
        deleteIcon = findViewById(R.id.img_activity_gif_record_delete);

        backButton.setOnClickListener(this);
        chooseIcon.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        manageButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        //处于管理模式，则退出管理模式
        if(manageMode){
            exitManageMode();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The icon's selected state is the select-all flag, and the text names the next
            // action: "全选" when off and "清空" when on.
            case R.id.img_activity_gif_record_choose:
                //全选
                if(chooseIcon.isSelected()){
                    chooseIcon.setSelected(false);
                    chooseText.setText("全选");
                    adapter.selectAll(false);
                }else {
                    chooseIcon.setSelected(true);
                    chooseText.setText("清空");
                    adapter.selectAll(true);
                }
                break;
            case R.id.img_activity_gif_record_delete:
                //删除选中项
                if(adapter.getSelectedCount() == 0){
                    Toast.makeText(activity, "请选择要删除的条目", Toast.LENGTH_SHORT).show();
                    return;
                }
                RecordDeleteDialog dialog = new RecordDeleteDialog(activity);
                dialog.setCallback(new RecordDeleteDialog.RecordDeleteCallback() {
                    @Override
                    public void onDelete(boolean deleteRecord) {
                        // The dialog's flag is passed to deleteSelected unchanged. Either way,
                        // manage mode ends once the user confirms.
                        if(deleteRecord){
                            adapter.deleteSelected(true);
                        }else {
                            adapter.deleteSelected(false);
                        }
                        //退出管理模式
                        exitManageMode();
                    }
                });
                dialog.show();
                break;
            case R.id.tv_activity_gif_record_manage:
                //切换管理模式
                if(manageButton.isSelected()){
                    manageMode = false;
                    chooseIcon.setSelected(false);
                    chooseText.setText("全选");
                    deleteBar.setVisibility(View.GONE);
                    adapter.setManageMode(false);
                    manageButton.setText("管理");
                    manageButton.setSelected(false);
                }else {
                    manageMode = true;
                    deleteBar.setVisibility(View.VISIBLE);
                    adapter.setManageMode(true);
                    manageButton.setText("取消");
                    manageButton.setSelected(true);
                }
                break;
            case R.id.img_activity_gif_record_return:
                //退出管理模式或界面
                if(manageMode){
                    exitManageMode();
                    return;
                }
                finish();
                break;
        }
    }
}
