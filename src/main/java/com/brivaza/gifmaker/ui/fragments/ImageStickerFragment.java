/*
 * Sticker panel with four tabs in fixed order: emoji, cartoon, network and local. Picks go to the
 * inherited listener either as a bitmap or as a file path, and each pick logs an analytics event.
 * The first three tabs create their adapters once, cache them and swap them into one shared
 * RecyclerView. The local tab opens a gallery picker with request code 998, and the network tab's
 * search opens a download screen with code 10086. After either returns, onActivityResult selects
 * the tab of the adapter shown last, so that tapping the local tab again fires a fresh selection.
 * The emoji grid seen first comes from a separate adapter posted in initData, because the listener
 * is attached only after the tabs are added.
 */
package com.brivaza.gifmaker.ui.fragments;

import util.BitmapUtils;
import util.DisplayUtils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.brivaza.gifmaker.base.BaseApplication;
import com.brivaza.gifmaker.ui.activities.StickerDownloadActivity;
import com.brivaza.gifmaker.ui.adapters.ImageStickerAdapter;
import com.brivaza.gifmaker.ui.adapters.NetStickerAdapter;
import com.brivaza.gifmaker.utils.GridDecoration;
import com.brivaza.gifmaker.utils.PathUtils;
import com.brivaza.gifmaker.utils.ImageEngineProvider;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.umeng.analytics.MobclickAgent;
import com.zixuan.gifmaker.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 贴图界面，加载图片表情提供用户选择，最终返回被选中的贴图
 */
public class ImageStickerFragment extends BaseGifFragment implements View.OnClickListener {
    private ImageView mImgCancel;
    private RecyclerView mRecycler;
    private TabLayout mTabLayout;
    private ImageStickerAdapter mEmojiAdapter;
    private ImageStickerAdapter mCartoonAdapter;
    private NetStickerAdapter mNetStickerAdapter;
    /**
     * The adapter most recently set by one of the first three tabs; it is null until such a tab is
     * selected, and onActivityResult reads it to choose which tab to restore.
     */
    private RecyclerView.Adapter mRecentAdapter;

    /**
     * 初始化选项卡并考录选项卡的切换事件
     */
    private void setupTabs() {
        // These positions 0 to 3 are the ones tested in onTabSelected and in onActivityResult.
        String[] tabs = {"emoji","卡通","网络","本地"};
        for (String item : tabs) {
            mTabLayout.addTab(mTabLayout.newTab().setText(item));
        }
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tab.getPosition() == 0){
                    // Each adapter is created once and cached. The layout manager and decoration
                    // are set only at creation; addItemDecoration appends, so the one decoration
                    // already there (initData's or another tab's) is removed first.
                    if(mEmojiAdapter == null){
                        mEmojiAdapter = new ImageStickerAdapter(context,"emoji");
                        mRecycler.setLayoutManager(new GridLayoutManager(context,5));
                        if (mRecycler.getItemDecorationCount() > 0) mRecycler.removeItemDecorationAt(0);
                        mRecycler.addItemDecoration(new GridDecoration(3,5));
                        mEmojiAdapter.setOnStickerClickListener(new ImageStickerAdapter.OnStickerClickListener() {
                            @Override
                            public void onStickerClick(int number, Bitmap sticker) {
                                // Emoji stickers arrive as a ready bitmap and are passed straight
                                // to the listener.
                                listener.onBitmapReady(sticker);
                                Map<String,Object> map = new HashMap<>();
                                map.put("sticker",true);
                                MobclickAgent.onEventObject(BaseApplication.appContext,"gif_image_sticker",map);
                            }
                        });
                    }
                    mRecentAdapter = mEmojiAdapter;
                    mRecycler.setAdapter(mEmojiAdapter);
                }else if(tab.getPosition() == 1){
                    // Built the same way as the emoji tab, with its own cached adapter.
                    if(mCartoonAdapter == null){
                        mCartoonAdapter = new ImageStickerAdapter(context,"cartoon");
                        mRecycler.setLayoutManager(new GridLayoutManager(context,5));
                        if (mRecycler.getItemDecorationCount() > 0) mRecycler.removeItemDecorationAt(0);
                        mRecycler.addItemDecoration(new GridDecoration(3,5));
                        mCartoonAdapter.setOnStickerClickListener(new ImageStickerAdapter.OnStickerClickListener() {
                            @Override
                            public void onStickerClick(int position, Bitmap bitmap) {
                                listener.onBitmapReady(bitmap);
                                Map<String,Object> map = new HashMap<>();
                                map.put("sticker",true);
                                MobclickAgent.onEventObject(BaseApplication.appContext,"gif_image_sticker",map);
                            }
                        });
                    }
                    mRecentAdapter = mCartoonAdapter;
                    mRecycler.setAdapter(mCartoonAdapter);
                }else if(tab.getPosition() == 2){
                    if(mNetStickerAdapter == null){
                        mNetStickerAdapter = new NetStickerAdapter(context);
                        mRecycler.setLayoutManager(new GridLayoutManager(context,5));
                        if (mRecycler.getItemDecorationCount() > 0) mRecycler.removeItemDecorationAt(0);
                        mRecycler.addItemDecoration(new GridDecoration(3,5));
                        mNetStickerAdapter.setOnNetStickerListener(new NetStickerAdapter.OnNetStickerListener() {
                            @Override
                            public void onNetStickerPicked(int position, String path, Bitmap bitmap) {
                                // A usable file path is preferred; otherwise the decoded bitmap is
                                // sent instead.
                                boolean validPath = PathUtils.isValidPath(path);
                                if(validPath){
                                    listener.onPathChosen(path);
                                }else{
                                    listener.onBitmapReady(bitmap);
                                }
                                Map<String,Object> map = new HashMap<>();
                                map.put("sticker",true);
                                MobclickAgent.onEventObject(BaseApplication.appContext,"gif_image_sticker",map);
                            }

                            @Override
                            public void onSearchClick() {
                                // Code 10086 is handled in onActivityResult, which decodes the
                                // returned "path" extra.
                                startActivityForResult(new Intent(context,StickerDownloadActivity.class),10086);
                            }
                        });
                    }
                    mRecentAdapter = mNetStickerAdapter;
                    mRecycler.setAdapter(mNetStickerAdapter);
                }else{
                    // The local tab keeps no adapter; each selection opens a single-image picker
                    // that returns under code 998.
                    PictureSelector.create(ImageStickerFragment.this)
                            .openGallery(PictureMimeType.ofImage())
                            .imageEngine(ImageEngineProvider.getImageEngine())
                            .maxSelectNum(1)
                            .forResult(998);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void initData() {
        setupTabs();

        // TabLayout selects the first added tab without firing the listener, which was attached
        // after it, so the initial emoji grid is set up here. Its GridDecoration(2,0) is the
        // decoration that the first tab creation later removes.
        mRecycler.post(new Runnable() {
            @Override
            public void run() {
                ImageStickerAdapter adapter = new ImageStickerAdapter(context,"emoji");
                mRecycler.setLayoutManager(new GridLayoutManager(context,5));
                mRecycler.addItemDecoration(new GridDecoration(2,0));
                mRecycler.setAdapter(adapter);
                adapter.setOnStickerClickListener(new ImageStickerAdapter.OnStickerClickListener() {
                    @Override
                    public void onStickerClick(int position, Bitmap bitmap) {
                        listener.onBitmapReady(bitmap);
                        Map<String,Object> map = new HashMap<>();
                        map.put("sticker",true);
                        MobclickAgent.onEventObject(BaseApplication.appContext,"gif_image_sticker",map);
                    }
                });
            }
        });
    }

    @Override
    public void initView(View view) {
        mImgCancel = view.findViewById(R.id.img_fragment_image_sticker_cancel);
        mRecycler = view.findViewById(R.id.recycler_fragment_image_sticker);
        mTabLayout = view.findViewById(R.id.tab_image_sticker);
        mImgCancel.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the first picked image is used. It is decoded sampled to a quarter of the screen
        // width, for example 270 for a 1080-pixel-wide screen.
        if(resultCode == Activity.RESULT_OK && requestCode == 998){
            List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
            if(medias != null && medias.get(0) != null){
                LocalMedia media = medias.get(0);
                int screenWidth = DisplayUtils.getScreenWidth();
                int screenHeight = DisplayUtils.getScreenHeight();
                Bitmap bitmap = BitmapUtils.decodeSampledBitmap(media.getPath(), screenWidth / 4);
                if(listener != null){
                    listener.onBitmapReady(bitmap);
                }
                Map<String,Object> map = new HashMap<>();
                map.put("local",true);
                MobclickAgent.onEventObject(BaseApplication.appContext,"gif_image_sticker",map);
            }
        }else if(resultCode == Activity.RESULT_OK && requestCode == 10086){
            // The download screen returns a "path" extra, decoded with a fixed size of 300.
            Bitmap bitmap = BitmapUtils.decodeSampledBitmap(data.getStringExtra("path"), 300);
            listener.onBitmapReady(bitmap);
        }
        // Example: opening the local tab straight from the initial grid leaves mRecentAdapter and
        // mEmojiAdapter both null, so they match and tab 0 is selected. That selection fires
        // onTabSelected and creates the cached emoji adapter.
        if(mRecentAdapter == mEmojiAdapter){
            mTabLayout.getTabAt(0).select();
        }else if(mRecentAdapter == mCartoonAdapter){
            mTabLayout.getTabAt(1).select();
        }else{
            mTabLayout.getTabAt(2).select();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_image_sticker;
    }

    @Override
    public void onClick(View v) {
        // Closing is left to the listener; with no listener the tap does nothing.
        if(v.getId() == R.id.img_fragment_image_sticker_cancel){
            if(listener != null){
                listener.onFragmentClosed(this);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page-tracking span that onResume opens, so the two calls stay paired.
        MobclickAgent.onPageEnd("图片贴图");
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("图片贴图");
        Map<String,Object> map = new HashMap<>();
        map.put("sticker","sticker");
        MobclickAgent.onEventObject(context,"gif_image_sticker",map);
        // On resume the network tab reloads its local stickers, for example after returning from
        // the download screen, and redraws the grid.
        if(mTabLayout.getSelectedTabPosition() == 2){
            if(mNetStickerAdapter != null){
                mNetStickerAdapter.loadLocalStickers();
                mNetStickerAdapter.notifyDataSetChanged();
            }
        }
    }
}
