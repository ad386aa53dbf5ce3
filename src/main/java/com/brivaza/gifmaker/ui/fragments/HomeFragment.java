/*
 * Home screen of the main UI, offering four media tiles and two cross-app tiles. Each media tile
 * first asks for the storage read and write permissions. When all are granted it opens a gallery
 * picker with its own request code, and onActivityResult uses that code to route the pick to a
 * handler that starts the matching activity with the chosen path. The two cross-app tiles launch
 * another app by explicit component if it is installed, or open its market page otherwise. On
 * every resume a native ad in a frame is reloaded at most once a minute, with a banner image
 * standing in until the ad renders.
 */
package com.brivaza.gifmaker.ui.fragments;

import app.ads.AdGate;
import app.ads.NativeAdWrapper;
import permission.PermissionRequest;
import permission.callback.RequestResultCallback;
import com.brivaza.gifmaker.utils.ShareUtils;
import util.MarketUtils;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.brivaza.gifmaker.ui.activities.MainActivity;
import com.brivaza.gifmaker.ui.activities.PictureListActivity;
import com.brivaza.gifmaker.ui.activities.SeperateActivity;
import com.brivaza.gifmaker.utils.CornerTransform;
import com.brivaza.gifmaker.utils.ImageEngineProvider;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tourye.library.base.BaseFragment;
import com.zixuan.gifmaker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面的首页导航界面
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    /**视频请求码*/
    public static final int REQUEST_VIDEO = 0x001;
    /**gif图选择请求码*/
    public static final int REQUEST_GIF = 0x002;
    /**静态图选择请求码*/
    public static final int REQUEST_PHOTO = 0x003;
    /**剪辑图片请求码*/
    public static final int REQUEST_CLIP = 0x004;
    private RelativeLayout mPhotoLayout;
    private RelativeLayout mGifLayout;
    private RelativeLayout mVideoLayout;
    private RelativeLayout mClipLayout;
    private FrameLayout mFrame;
    private ImageView mImgBanner;
    /**
     * Created lazily by refreshAd on the first resume where ads are allowed, then reused; it stays
     * null if ads are never allowed, which onDestroy checks.
     */
    private NativeAdWrapper mHelper;
    /**
     * Millisecond timestamp, 0 until the first ad check, so the first posted check sees a huge
     * delta and always loads.
     */
    private long mLastShowTime;
    private RelativeLayout mAppImageLayout;
    private ImageView mAppImageIcon;
    private RelativeLayout mAppIdPhotoLayout;
    private ImageView mAppIdPhotoIcon;

    @Override
    public void initData() {
        // One options object serves both icons: corners rounded with radius 5, and the bad-picture
        // drawable shown if a load fails.
        RequestOptions options = new RequestOptions()
                .transform(new CornerTransform(getActivity(), 5))
                .error(R.drawable.icon_bad_picture);
        Glide.with(getActivity()).load(R.drawable.icon_app_image)
                .apply(options).into(mAppImageIcon);
        Glide.with(getActivity()).load(R.drawable.icon_app_idphoto)
                .apply(options).into(mAppIdPhotoIcon);
        // Both cross-app tiles fall back to the market page when the app is missing, so they are
        // hidden when no market is available to open it.
        if(!MarketUtils.isMarketAvailable(requireContext())){
            mAppImageLayout.setVisibility(View.GONE);
            mAppIdPhotoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void initView(View view) {
        // All these ids must exist in fragment_home; a missing one returns null and the
        // setOnClickListener calls below would throw.
        mVideoLayout = view.findViewById(R.id.rl_fragment_video);
        mPhotoLayout = view.findViewById(R.id.rl_fragment_photo);
        mGifLayout = view.findViewById(R.id.rl_fragment_gif);
        mClipLayout = view.findViewById(R.id.rl_fragment_clip);
        mFrame = view.findViewById(R.id.frame_home_ad);
        mImgBanner = view.findViewById(R.id.img_fragment_home_banner);
        mAppImageLayout = view.findViewById(R.id.rl_fragment_app_image);
        mAppImageIcon = view.findViewById(R.id.img_fragment_app_image);
        mAppIdPhotoLayout = view.findViewById(R.id.rl_fragment_app_idphoto);
        mAppIdPhotoIcon = view.findViewById(R.id.img_fragment_app_idphoto);
        mVideoLayout.setOnClickListener(this);
        mPhotoLayout.setOnClickListener(this);
        mGifLayout.setOnClickListener(this);
        mClipLayout.setOnClickListener(this);
        mAppImageLayout.setOnClickListener(this);
        mAppIdPhotoLayout.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and any other non-OK result are ignored, and request codes not listed
        // fall through the switch without effect.
        if (Activity.RESULT_OK == resultCode){
            switch (requestCode){
                case REQUEST_VIDEO:
                    handleVideoResult(data);
                    break;
                case REQUEST_GIF:
                    handleGifResult(data);
                    break;
                case REQUEST_PHOTO:
                    handlePhotoResult(data);
                    break;
                case REQUEST_CLIP:
                    handleClipResult(data);
                    break;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    public void onClick(View v) {
        // Media tiles never open a picker directly; the picker opens only from the permission
        // callback once every permission is granted.
        switch (v.getId()){
            case R.id.rl_fragment_video:
                requestVideoPermission();
                break;
            case R.id.rl_fragment_photo:
                requestPhotoPermission();
                break;
            case R.id.rl_fragment_gif:
                requestGifPermission();
                break;
            case R.id.rl_fragment_clip:
                requestClipPermission();
                break;
            case R.id.rl_fragment_app_image:
                launchImageEditor();
                break;
            case R.id.rl_fragment_app_idphoto:
                launchIdPhoto();
                break;
            default:
                break;
        }
    }

    /**
     * 启动证件照制作
     */
    private void launchIdPhoto() {
        // The installed check picks the path: start the app's splash activity by explicit package
        // and class name, or send the user to that package's market page.
        final String idpack = "com.yiheng.idphoto";
        boolean installed = ShareUtils.isAppInstalled(requireContext(),idpack);
        if(installed){
            Intent launchIntent = new Intent();
            ComponentName componentName = new ComponentName(idpack,"com.yiheng.idphoto.ui.activities.SplashActivity");
            launchIntent.setComponent(componentName);
            startActivity(launchIntent);
        }else{
            MarketUtils.openMarketPage(requireContext(),idpack);
        }
    }

    /**
     * 启动图片编辑应用
     */
    private void launchImageEditor() {
        // Same installed-or-market flow as launchIdPhoto, only for another package.
        final String imageEditor = "com.brivaza.imageeditor";
        boolean installed = ShareUtils.isAppInstalled(requireContext(),imageEditor);
        if(installed){
            Intent launchIntent = new Intent();
            ComponentName componentName = new ComponentName(imageEditor,"com.brivaza.imageeditor.ui.activities.SplashActivity");
            launchIntent.setComponent(componentName);
            startActivity(launchIntent);
        }else{
            MarketUtils.openMarketPage(requireContext(),imageEditor);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the ad wrapper only if one was created, since ads may never have been allowed.
        if(mHelper != null){
            mHelper.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAd();
    }

    /**
     * 确认是否显示广告
     * */
    private void refreshAd(){
        // The gate is checked again on each resume, so the ad frame can appear or disappear
        // between visits.
        boolean allowed = AdGate.isInterstitialAllowed();
        if(allowed){
            // The wrapper and its render listener are built once and then reused across resumes.
            if(mHelper == null){
                mHelper = new NativeAdWrapper(context,mFrame);
                mHelper.setListener(new NativeAdWrapper.RenderListener() {
                    @Override
                    public void onRendered() {
                        // Rendering stamps the time and hides the banner, so the ad takes the
                        // banner's place.
                        mLastShowTime = System.currentTimeMillis();
                        mImgBanner.setVisibility(View.GONE);
                    }
                });
            }
            mFrame.setVisibility(View.VISIBLE);
            // The check is posted to the frame so it runs after the visibility change above has
            // been queued on the UI thread.
            mFrame.post(new Runnable() {
                @Override
                public void run() {
                    // Example: the first resume has mLastShowTime 0, so the delta is far above
                    // 60000 and the ad loads. A resume 30 s after the last stamp gives 30000, so
                    // the current ad is kept.
                    long deltaTime = System.currentTimeMillis() - mLastShowTime;
                    if(deltaTime >= 60 * 1000){
                        // The old ad is destroyed before loading a new one, and the banner is
                        // shown again until onRendered hides it.
                        mHelper.destroy();
                        mHelper.load();
                        mImgBanner.setVisibility(View.VISIBLE);
                    }
                    // The stamp is refreshed on every resume, not only on reload, so a reload
                    // needs 60 s since the last resume or render.
                    mLastShowTime = System.currentTimeMillis();
                }
            });
        }else{
            // With ads not allowed, only the banner is shown.
            mImgBanner.setVisibility(View.VISIBLE);
            mFrame.setVisibility(View.GONE);
        }
    }

    /**
     * 处理剪辑图片结果
     * @param data
     */
    private void handleClipResult(Intent data) {
        // Only the first picked item is used; a null or empty list starts nothing.
        List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
        if(medias != null && !medias.isEmpty()){
           LocalMedia media = medias.get(0);
           if(media != null){
               Intent intent = new Intent(context,SeperateActivity.class);
               intent.putExtra("path",media.getPath());
               startActivity(intent);
           }
        }
    }

    /**
     * 处理选择图片结果
     * @param data
     */
    private void handlePhotoResult(Intent data) {
        // The photo picker allows up to 20 items, so the whole list is forwarded with the
        // path-list type rather than a single path.
        List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
        if(medias != null){
            // The copy gives a concrete ArrayList; LocalMedia is Parcelable (not Serializable), so
            // it travels as a parcelable list, which the reader's getSerializableExtra still gets.
            ArrayList<LocalMedia> items = new ArrayList<>();
            items.addAll(medias);
            Intent intent = new Intent(context,PictureListActivity.class);
            intent.putExtra("type", PictureListActivity.TYPE_PATH_LIST);
            intent.putParcelableArrayListExtra("path",items);
            startActivity(intent);
        }
    }

    /**
     * 处理选择视频结果
     * @param data
     */
    private void handleVideoResult(Intent data) {
        // Only the first video is used, sent to MainActivity tagged TYPE_VIDEO.
        List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
        if(medias !=  null && !medias.isEmpty()) {
            LocalMedia media = medias.get(0);
            if (media != null) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("type", MainActivity.TYPE_VIDEO);
                intent.putExtra("path", media.getPath());
                startActivity(intent);
            }
        }
    }

    /**
     * 处理选择GIF图结果
     * @param data
     */
    private void handleGifResult(Intent data) {
        // Only the first GIF is used, sent to MainActivity tagged TYPE_GIF.
        List<LocalMedia> medias = PictureSelector.obtainMultipleResult(data);
        if(medias != null && !medias.isEmpty()){
            LocalMedia media = medias.get(0);
            if(media != null){
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("type", MainActivity.TYPE_GIF);
                intent.putExtra("path",media.getPath());
                startActivity(intent);
            }
        }
    }

    /**
     * 打开视频选择页面
     */
    public void openVideoPicker() {
        // Single-video picker with paged loading of 30 items per page; the result comes back under
        // REQUEST_VIDEO.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofVideo())
                .imageEngine(ImageEngineProvider.getImageEngine())
                .maxSelectNum(1)
                .isPageStrategy(true,30,true)
                .forResult(REQUEST_VIDEO);
    }

    /**
     * 打开GIF图选择页面
     */
    public void openGifPicker() {
        // Image gallery restricted by the mime-type query to GIFs, with one item allowed; it
        // returns under REQUEST_GIF.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(ImageEngineProvider.getImageEngine())
                .queryMimeTypeConditions(PictureMimeType.ofGIF())
                .isPageStrategy(true,30,true)
                .isGif(true)
                .maxSelectNum(1)
                .forResult(REQUEST_GIF);
    }

    /**
     * 打开图片选择页面
     */
    private void openPhotoPicker() {
        // Any image, GIFs included, up to 20 items; it returns under REQUEST_PHOTO.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(ImageEngineProvider.getImageEngine())
                .isPageStrategy(true,30,true)
                .isGif(true)
                .maxSelectNum(20)
                .forResult(REQUEST_PHOTO);
    }

    /**
     * 打开剪辑用的GIF选择页面
     */
    public void openClipPicker() {
        // Same GIF-only, single-item query as openGifPicker, but REQUEST_CLIP routes the result to
        // SeperateActivity instead of MainActivity.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .isPageStrategy(true,30,true)
                .imageEngine(ImageEngineProvider.getImageEngine())
                .queryMimeTypeConditions(PictureMimeType.ofGIF())
                .isGif(true)
                .maxSelectNum(1)
                .forResult(REQUEST_CLIP);
    }

    /**
     * 请求视频操作所需的存储权限
     */
    public void requestVideoPermission() {
        // Both storage permissions are requested together; if any is denied the callback does
        // nothing and no picker opens.
        PermissionRequest.with(getActivity())
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .request(new RequestResultCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> granted, List<String> denied) {
                        if(allGranted){
                            openVideoPicker();
                        }
                    }
                });
    }

    /**
     * 请求gif图制作权限
     */
    public void requestGifPermission() {
        PermissionRequest.with(getActivity())
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .request(new RequestResultCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> granted, List<String> denied) {
                        if(allGranted){
                            openGifPicker();
                        }
                    }
                });
    }

    /**
     * 请求图片操作权限
     */
    public void requestPhotoPermission() {
        PermissionRequest.with(getActivity())
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .request(new RequestResultCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> granted, List<String> denied) {
                        if(allGranted){
                            openPhotoPicker();
                        }
                    }
                });
    }

    /**
     * 请求剪辑操作权限
     */
    public void requestClipPermission() {
        PermissionRequest.with(getActivity())
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .request(new RequestResultCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> granted, List<String> denied) {
                        if(allGranted){
                            openClipPicker();
                        }
                    }
                });
    }

}
