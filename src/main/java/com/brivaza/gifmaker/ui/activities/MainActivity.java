/*
 * Runs the GIF editing screen, where a clip is previewed and stickers, filters, crop and speed
 * changes are layered on top of it. initView binds the views and wires the click, sticker and tab
 * listeners. initData builds a PlayerControl chosen by the intent's "type" extra, then creates the
 * fragment navigator, whose callbacks pass speed, filter, crop and sticker choices back into the
 * activity's fields and views. Opening a tool fragment slides the title bar and bottom panel out
 * of view, and closing it slides them back. Saving sends the frame and output sizes to
 * SaveParamsActivity and stores a GifEditState as shared "gif_generate" data; the modify button
 * hands the frames to PictureListActivity and resets playback timing when it returns.
 */
package com.brivaza.gifmaker.ui.activities;

import app.gif.edit.CropSizeCalculator;
import app.gif.edit.GifEditState;
import app.gif.edit.GifFragmentNavigator;
import app.export.filter.FilterChain;
import app.player.FrameListPlayer;
import app.player.GifFramePlayer;
import app.player.Player;
import app.editor.player.PhotoPlayerController;
import app.editor.player.PictureListPlayerController;
import app.editor.player.PlayerControl;
import app.editor.player.VideoPlayerController;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Size;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ai.cwf.unrar.ToastUtils;
import com.barnettwong.dragfloatactionbuttonlibrary.view.DragFloatActionButton;
import com.daasuu.epf.EPlayerView;
import com.brivaza.gifmaker.base.BaseActivity;
import com.brivaza.gifmaker.base.BaseApplication;
import com.brivaza.gifmaker.bean.CropParamsBean;
import com.brivaza.gifmaker.bean.FilterBean;
import com.brivaza.gifmaker.bean.GifCacheBean;
import com.brivaza.gifmaker.bean.MainTabBean;
import com.brivaza.gifmaker.dialogs.StickerTimeDialog;
import com.brivaza.gifmaker.sticker.Sticker;
import com.brivaza.gifmaker.sticker.StickerView;
import com.brivaza.gifmaker.sticker.TextStickerItem;
import com.brivaza.gifmaker.sticker.TextStyle;
import com.brivaza.gifmaker.ui.adapters.MainTabAdapter;
import com.brivaza.gifmaker.ui.adapters.PicturePlayerAdapter;
import com.brivaza.gifmaker.ui.fragments.BaseGifFragment;
import com.brivaza.gifmaker.ui.fragments.ClipFragment;
import com.brivaza.gifmaker.ui.fragments.TextStickerFragment;
import com.brivaza.gifmaker.ui.fragments.text.TextOptionHolder;
import com.brivaza.gifmaker.utils.GPUFilterWrapper;
import com.brivaza.gifmaker.utils.ImageEngineProvider;
import com.brivaza.gifmaker.views.ClipContainer;
import com.brivaza.gifmaker.views.CropMaskView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zixuan.gifmaker.R;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Draggable floating button; a tap hides it, opens fragment 3 and switches the sticker view
     * into preview mode.
     */
    private DragFloatActionButton floatButton;
    private TextView clipTimeText;
    private EPlayerView videoPlayer;
    private RecyclerView photoList;
    private RecyclerView functionList;
    private RelativeLayout titleBar;
    private FrameLayout bottomPanel;
    private RelativeLayout functionLayout;
    private RelativeLayout photoLayout;
    private ImageView returnButton;
    private ImageView pauseButton;
    private ImageView modifyButton;
    private TextView saveButton;
    private StickerView stickerView;
    private CropMaskView cropMask;
    private GPUImageView imageFilterView;
    private ClipContainer clipContainer;
    private RecyclerView thumbnailList;

    /**
     * Request code used when PictureListActivity is started from the modify button;
     * onActivityResult matches on it to refresh the frames.
     */
    private static final int PHOTO_PLAYER_ACTIVITY_RESULT = 10010;

    /**
     * The "type" extra values. initEditor maps TYPE_VIDEO to VideoPlayerController, TYPE_GIF to
     * PhotoPlayerController and TYPE_PHOTO to PictureListPlayerController.
     */
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_GIF = 1;
    public static final int TYPE_PHOTO = 2;

    /**
     * Read from the intent in initEditor. It picks the filter preview target, decides which player
     * class is cast to on modify and on result, and is sent on as "type" to the save screen and as
     * the index of GifEditState.
     */
    private int editType = TYPE_VIDEO;

    /**
     * True while the title bar and function row are shown. Back and the return button use it to
     * decide between asking to exit and dismissing the open tool.
     */
    private boolean mainPanelShown = true;
    /**
     * One instance is handed to the navigator through setCache and also exposed by getGifCache.
     */
    private GifCacheBean gifCache= new GifCacheBean();

    /**
     * Created in setupFragmentCallbacks, so showFragment depends on initData having run.
     */
    private GifFragmentNavigator fragmentNavigator;
    /**
     * Stays null when the "type" extra matches none of the three type constants, which is why most
     * callers check it first.
     */
    private PlayerControl editor;

    /**
     * Duration in milliseconds of both slide animations, in showMainControls and in showFragment.
     */
    private int animDuration = 200;

    // Activity 进入过 onPause，onResume 时据此恢复播放
    private boolean wasPaused;
    /**
     * Last filter picked in the filter fragment; null until one is chosen, and passed unchanged
     * into GifEditState.
     */
    private FilterBean filterBean;
    /**
     * Set only by onCropConfirmed; until then it is null, and it is passed as is to
     * CropSizeCalculator and GifEditState.
     */
    private CropParamsBean cropParams;
    /**
     * The fragment most recently returned by the navigator; back closes it, and the text sticker
     * callback checks its type.
     */
    private BaseGifFragment currentFragment;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public boolean hasStatusBarView() {
        return false;
    }

    @Override
    public boolean isLightStatusBar() {
        return false;
    }

    @Override
    public void initView() {
        // The listeners set at the end of this method need these views, so every lookup runs
        // before them.
        stickerView = findViewById(R.id.sticker);
        clipContainer = findViewById(R.id.clipContainer);
        thumbnailList = findViewById(R.id.recyclerview_thumbnail);
        videoPlayer = findViewById(R.id.video_activity_main);
        clipTimeText = findViewById(R.id.tv_activity_main_cliptime);
        photoList = findViewById(R.id.recycler_activity_main_photo);
        functionList = findViewById(R.id.recycler_activity_main_function);
        titleBar = findViewById(R.id.rl_activity_main_title);
        bottomPanel = findViewById(R.id.frame_activity_main);
        returnButton = findViewById(R.id.img_activity_main_return);
        pauseButton = findViewById(R.id.img_activity_main_pause);
        functionLayout = findViewById(R.id.rl_activity_main_function);
        photoLayout = findViewById(R.id.rl_activity_main_photo);
        cropMask = findViewById(R.id.mask_activity_main);
        imageFilterView = findViewById(R.id.gpu_activity_main);
        modifyButton = findViewById(R.id.img_activity_main_modify);
        floatButton = findViewById(R.id.btn_word_too_easy);
        saveButton = findViewById(R.id.tv_activity_main_save);

        returnButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        modifyButton.setOnClickListener(this);
        floatButton.setOnClickListener(this);

        setupStickerListener();
        setupTabs();
    }

    /**
     * Only the first picked item is used, because openGallery limits the picker to one selection.
     * Its path becomes a GIF sticker, and a null or empty result leaves the stickers unchanged.
     */
    private void handleGalleryResult(Intent data) {
        List<LocalMedia> result = PictureSelector.obtainMultipleResult(data);
        if (result == null || result.isEmpty()) {
            return;
        }
        LocalMedia media = result.get(0);
        if (media == null) {
            return;
        }
        stickerView.addGifSticker(media.getPath());
    }

    /**
     * Builds one listener that routes each fragment event to the editor, the sticker view, the
     * crop mask or the filter views, then gives it to a new navigator along with the shared
     * gifCache.
     */
    private void setupFragmentCallbacks() {
        BaseGifFragment.GifFragmentListener listener = new BaseGifFragment.GifFragmentListener() {
            @Override
            public void onRatioChanged(float speed) {
                // The value from the speed fragment goes straight to the editor, and exportGif
                // later reads it back with getPlaybackSpeed.
                editor.setPlaybackSpeed(speed);
            }

            @Override
            public void onDismiss() {
                // Leaves sticker preview mode and restarts playback from the clip start.
                refreshPreview(false);
            }

            @Override
            public void onPathChosen(String path) {
                stickerView.addGifSticker(path);
            }

            @Override
            public void onStickerSelected(TextStyle style) {
                stickerView.addTextSticker(style);
            }

            @Override
            public void onCropConfirmed(CropParamsBean cropParams) {
                // Kept so that the save size calculation and exportGif both use the confirmed
                // crop; the mask then draws the chosen rectangle over the preview.
                MainActivity.this.cropParams = cropParams;
                cropMask.setRect(cropParams.mCropRect);
                cropMask.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFragmentClosed(Fragment fragment) {
                // The closed fragment is removed in its own transaction, and then the main
                // controls slide back into view.
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                transaction.remove(fragment);
                transaction.commit();
                showMainControls();
            }

            @Override
            public void onBitmapReady(Bitmap bitmap) {
                stickerView.addBitmapSticker(bitmap);
            }

            // Video sources preview through the player's GL filter; the other types preview through
            // the GPUImage view. filterBean is kept either way so exportGif can pass it on.
            @Override
            public void onFilterSelected(GPUFilterWrapper filterWrapper, FilterBean filterBean) {
                if (editType == TYPE_VIDEO) {
                    // 预览
                    videoPlayer.setGlFilter(filterWrapper);
                } else {
                    imageFilterView.setFilter(filterWrapper.getFilter());
                }
                MainActivity.this.filterBean = filterBean;
            }
        };
        fragmentNavigator = new GifFragmentNavigator(this, listener);
        fragmentNavigator.setCache(gifCache);
    }

    private void initEditor() {
        // The extra defaults to TYPE_VIDEO when it is absent.
        editType = getIntent().getIntExtra("type", TYPE_VIDEO);
        if (editType == TYPE_VIDEO) {
            editor = new VideoPlayerController(this);
        } else if (editType == TYPE_GIF){
            editor = new PhotoPlayerController(this);
        } else if(editType == TYPE_PHOTO){
            editor = new PictureListPlayerController(this);
        }
        // prepare runs right after construction, before any other call on the editor.
        editor.prepare();
    }

    private void setupStickerListener() {
        stickerView.setOnItemClick(new StickerView.OnStickerListener() {

            @Override
            public void onStickerEdit(Sticker sticker) {
                // The dialog bounds the sticker's display time, starting at the editor's cached
                // position and ending at the clip duration.
                if(editor == null)
                    return;
                long startTime = editor.getCachedPosition();
                long endTime = editor.getClipDuration();
                StickerTimeDialog dialog = new StickerTimeDialog(activity);
                dialog.setTimeRange(startTime, endTime, sticker);
                dialog.show();
            }

            @Override
            public void onStickerRemoved() {

            }

            @Override
            public void onStickerSelected(Sticker sticker) {
                // Only text stickers react to selection. If the text fragment is already open, the
                // sticker's style is loaded into TextOptionHolder first, and then fragment 1 is
                // shown.
                if (sticker instanceof TextStickerItem) {
                    if (currentFragment instanceof TextStickerFragment) {
                        TextOptionHolder.getInstance().setOption(((TextStickerItem) sticker).getStyle());
                    }
                    showFragment(1);
                }
            }
        });
    }

    private void setupTabs() {
        // One tab for each MainTabBean value, laid out in a horizontal row. A click passes the
        // tab's index to showFragment, where -1 opens the gallery.
        MainTabAdapter adapter = new MainTabAdapter(activity, MainTabBean.values());
        functionList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        functionList.setAdapter(adapter);
        adapter.setOnTabClickListener(new MainTabAdapter.OnTabClickListener() {
            @Override
            public void onTabClick(int tab) {
                showFragment(tab);
            }
        });
    }

    /**
     * Confirming finishes the activity without saving anything; cancelling only dismisses the
     * dialog.
     */
    private void showExitDialog() {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle("退出")
                .setMessage("此时退出将不会保存当前所做的操作，确定退出吗?")
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create();
        dialog.show();
    }

    public void openGallery() {
        // Opens a single-choice GIF picker with paging of 30 items. Its result comes back under
        // request code 10086, which onActivityResult sends to handleGalleryResult.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(ImageEngineProvider.getImageEngine())
                .isPageStrategy(true, 30, true)           //  开启分页模式
                .queryMimeTypeConditions(PictureMimeType.ofGIF())
                .isGif(true)
                .maxSelectNum(1)
                .forResult(10086);
    }

    /**
     * Captures the clip range, speed, player, sticker view, filter and crop into one GifEditState
     * and stores it under "gif_generate". It starts nothing itself; the save click starts
     * SaveParamsActivity and then calls this method.
     */
    public void exportGif() {
        if(editor == null)
            return;
        long startTime = editor.getClipStart();
        long endTime = editor.getClipEnd();
        float speed = editor.getPlaybackSpeed();
        Player player = editor.getPlayer();
        GifEditState state = new GifEditState();
        state.setStickerView(stickerView);
        state.setIndex(editType);
        state.setStartTime(startTime);
        state.setEndTime(endTime);
        state.setFilter(filterBean);
        state.setPlayer(player);
        state.setSpeed(speed);
        state.setCropParams(cropParams);
        state.setFilterChain(new FilterChain());
        state.addActivity(this);
        BaseApplication.putSharedData("gif_generate", state);
    }

    @Override
    public void initData() {
        initEditor();
        setupFragmentCallbacks();
    }

    public GifCacheBean getGifCache() {
        return gifCache;
    }

    /**
     * Undoes showFragment. The views hidden there become visible again, the bottom panel slides
     * down by its own height and the title bar slides back from above. mainPanelShown is set
     * before the animation starts, so back behaves at once as on the main screen.
     */
    public void showMainControls() {
        stickerView.setVisibility(View.VISIBLE);
        floatButton.setVisibility(View.VISIBLE);
        functionLayout.setVisibility(View.VISIBLE);
                                        cropMask.setVisibility(View.VISIBLE);

        mainPanelShown = true;
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(bottomPanel, "translationY", 0, bottomPanel.getHeight());
        animator1.setDuration(animDuration);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(titleBar, "translationY", -titleBar.getHeight(), 0);
        animator2.setDuration(animDuration);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator1, animator2);
        set.start();
    }

    /**
     * Switches sticker preview mode and seeks the editor to the clip start, so that the preview
     * plays from the beginning.
     */
    public void refreshPreview(boolean enablePreview) {
        if(editor == null)
            return;
        stickerView.setPreviewMode(enablePreview);
        editor.seekToStart();
    }

    /**
     * Index -1 opens the gallery and changes nothing else. Any other index opens that fragment
     * through the navigator, applies the special cases for indexes 5 and 1, and slides the main
     * controls away.
     */
    public void showFragment(int index) {
        if (index == -1) {
            // 选择图片
            openGallery();
            return;
        }
        mainPanelShown = false;
        currentFragment = fragmentNavigator.showFragment(index);
        // The fragment at index 5 is cast to ClipFragment. The crop mask is hidden while it is
        // open, and the fragment gets the player's frame size to work from.
        if (index == 5) {
            cropMask.setVisibility(View.GONE);
            ClipFragment fragment = (ClipFragment) currentFragment;
            fragment.setOriginalSize(editor.getPlayer().getFrameSize());
        }
        if (index == 1) {
            // Fragment 1 is the one opened for text stickers, and the sticker view is hidden while
            // it is shown.
            stickerView.setVisibility(View.GONE);
        }
        // The reverse of showMainControls: the bottom panel rises from its own height to 0, and
        // the title bar moves up by its own height.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(bottomPanel, "translationY", bottomPanel.getHeight(), 0);
        animator1.setDuration(animDuration);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(titleBar, "translationY", 0, -titleBar.getHeight());
        animator2.setDuration(animDuration);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator1, animator2);
        set.start();
        // The listener is added right after start, and it hides the function row only when the
        // slide ends.
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                functionLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10086 && resultCode == RESULT_OK) {
            handleGalleryResult(data);
        }
        else if(requestCode == PHOTO_PLAYER_ACTIVITY_RESULT && resultCode == RESULT_OK) {

            if(editor == null)
                return;
            Player player = editor.getPlayer();
            PicturePlayerAdapter adapter = (PicturePlayerAdapter) photoList.getAdapter() ;
            adapter.notifyDataSetChanged();
            // If every picture was removed there is nothing left to edit, so the activity
            // finishes.
            if(adapter.getPictures().size() == 0){
                finish();
                return;
            }
            // TYPE_PHOTO is backed by a FrameListPlayer; the other types are cast to
            // GifFramePlayer. Timing is reset because frames may have been reordered, added or
            // removed.
            if (editType == TYPE_PHOTO) {
                ((FrameListPlayer) player).resetTiming();
            } else {
                ((GifFramePlayer) player).resetTiming();
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (mainPanelShown) {
            showExitDialog();
        } else {
            currentFragment.close();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Unlike back, this button restores the controls through showMainControls when a tool
            // is open.
            case R.id.img_activity_main_return:
                if (mainPanelShown) {
                    showExitDialog();
                } else {
                    showMainControls();
                }
                break;
            case R.id.img_activity_main_pause:
                // A selected button means the user paused playback. onResume reads this state so
                // that it does not restart a clip the user paused.
                if (pauseButton.isSelected()) {
                    if (editor != null) {
                        editor.resume();
                    }
                    pauseButton.setSelected(false);
                } else {
                    if (editor != null) {
                        editor.pause();
                    }
                    pauseButton.setSelected(true);
                }
                break;
            case R.id.tv_activity_main_save:
                // Saving needs both a player and a known frame size; without a frame size the user
                // sees a toast and nothing is started.
                if(editor == null)
                    return;
                Player player = editor.getPlayer();
                if (null == player) {
                    return;
                }
                Intent intent = new Intent(activity,SaveParamsActivity.class);
                Size frameSize = player.getFrameSize();
                if (null == frameSize) {
                    ToastUtils.show("数据异常， 请换个试试试试",true);
                    return;
                }
                // The output size comes from the frame size and cropParams, which may still be
                // null if no crop was confirmed. The intent carries both the source and output
                // dimensions.
                CropSizeCalculator cropSizeCalculator = new CropSizeCalculator(frameSize.getWidth(), frameSize.getHeight());
                Size finalSize = cropSizeCalculator.computeSize(cropParams);
                intent.putExtra("width",frameSize.getWidth());
                intent.putExtra("height",frameSize.getHeight());
                intent.putExtra("outputWidth",finalSize.getWidth());
                intent.putExtra("outputHeight",finalSize.getHeight());
                intent.putExtra("type",editType);

                // SaveParamsActivity is started first, and then exportGif stores the state it
                // reads as "gif_generate".
                startActivity(intent);
                exportGif();
                break;
            case R.id.btn_word_too_easy:
                floatButton.setVisibility(View.GONE);
                showFragment(3);
                // Turns sticker preview mode on, which also seeks back to the clip start.
                refreshPreview(true);
                break;
            // Hands the player's frames over as shared "frames" data. TYPE_GIF frames come from
            // a GifFramePlayer; every other type is cast to FrameListPlayer.
            case R.id.img_activity_main_modify:
                if (editor == null) {
                    return;
                }
                Player player1 = editor.getPlayer();
                Intent intent1 = new Intent(activity, PictureListActivity.class);
                if (editType == TYPE_GIF) {
                    intent1.putExtra("type", PictureListActivity.TYPE_GIF_FRAMES);
                    BaseApplication.putSharedData("frames", ((GifFramePlayer) player1).getFrames());
                } else {
                    intent1.putExtra("type", PictureListActivity.TYPE_PHOTO_LIST);
                    BaseApplication.putSharedData("frames", ((FrameListPlayer) player1).getFrames());
                }
                startActivityForResult(intent1, PHOTO_PLAYER_ACTIVITY_RESULT);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(editor != null){
            editor.destroy();
        }
        imageFilterView.getGPUImage().deleteImage();
        BaseApplication.putSharedData("frames", null);
    }

    @Override
    protected void onPause() {
        // Marks that the lifecycle paused playback, so that onResume knows it may resume.
        super.onPause();
        wasPaused = true;
        if(editor != null){
            editor.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wasPaused && !pauseButton.isSelected()) {
            if (editor != null) {
                editor.resume();
            }
            wasPaused = false;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }
}
