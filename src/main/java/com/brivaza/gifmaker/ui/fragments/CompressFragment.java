/*
 * Entry screen for compressing a GIF. Four option tiles set a compression type, and that type
 * travels with a picked GIF into GifCompressActivity. Type 0 goes straight to the storage
 * permission request and the gallery picker. Types 1 to 3 first open SizeIntroActivity under
 * request 10010, and an OK result from it leads into the same permission and picker flow. The
 * picker returns under request 10086. A native ad in the header is refreshed on each onResume when
 * AdGate allows it; otherwise the top image is shown.
 */
package com.brivaza.gifmaker.ui.fragments;

import app.ads.AdGate;
import app.ads.NativeAdWrapper;
import permission.PermissionRequest;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.brivaza.gifmaker.ui.activities.GifCompressActivity;
import com.brivaza.gifmaker.ui.activities.SizeIntroActivity;
import com.brivaza.gifmaker.utils.ImageEngineProvider;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.tourye.library.base.BaseFragment;
import com.zixuan.gifmaker.R;

import java.util.List;

public class CompressFragment extends BaseFragment implements View.OnClickListener {

    private RelativeLayout freedomLayout, emojiLayout, gzhLayout, otherLayout;
    private ImageView topImage;
    private FrameLayout adContainer;
    private NativeAdWrapper adLoader;
    /**
     * Kept across the intro screen and the picker, so the tile tapped before picking is the type
     * sent with the chosen GIF.
     */
    private int selectedType = 0;
    /**
     * Time of the last rendered ad in milliseconds. It starts at 0, so the first check always
     * reloads.
     */
    private long lastAdTime;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_compress;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView(View view) {
        freedomLayout = view.findViewById(R.id.rl_compress_freedom);
        emojiLayout = view.findViewById(R.id.rl_compress_emoji);
        gzhLayout = view.findViewById(R.id.rl_compress_gzh);
        otherLayout = view.findViewById(R.id.rl_compress_other);
        topImage = view.findViewById(R.id.img_compress_top);
        adContainer = view.findViewById(R.id.frame_compress_ad);

        freedomLayout.setOnClickListener(this);
        emojiLayout.setOnClickListener(this);
        gzhLayout.setOnClickListener(this);
        otherLayout.setOnClickListener(this);
    }

    /**
     * Only RESULT_OK is acted on. A cancelled picker or intro screen does nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            if (requestCode == 10086) {
                handleSelectedMedia(data);
            }
            if (requestCode == 10010) {
                requestStoragePermission();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_compress_freedom:
                selectedType = 0;
                requestStoragePermission();
                break;
            case R.id.rl_compress_emoji:
                selectedType = 1;
                break;
            case R.id.rl_compress_gzh:
                selectedType = 2;
                break;
            case R.id.rl_compress_other:
                selectedType = 3;
                break;
        }
        // Type 0 has already started the picker flow above. Any other type shows the size intro
        // first, and the picker follows only if that screen returns OK.
        if (selectedType != 0) {
            Intent intent = new Intent(context, SizeIntroActivity.class);
            intent.putExtra("type", selectedType);
            startActivityForResult(intent, 10010);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adLoader != null) {
            adLoader.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshAd();
    }

    /**
     * Opens the picker only when both storage permissions are granted. Any denial ends the flow
     * silently.
     */
    private void requestStoragePermission() {
        PermissionRequest.with(getActivity())
                .permissions("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                .request((allGranted, grantedList, deniedList) -> {
                    if (allGranted) {
                        openGalleryPicker();
                    }
                });
    }

    /**
     * Gallery query limited to the GIF mime type with at most one selection. The result comes back
     * to this fragment's onActivityResult under 10086.
     */
    public void openGalleryPicker() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageEngine(ImageEngineProvider.getImageEngine())
                .queryMimeTypeConditions(PictureMimeType.ofGIF())
                .isGif(true)
                .maxSelectNum(1)
                .forResult(10086);
    }

    /**
     * Only the first selected item is used. A null or empty result, or a null first entry, starts
     * nothing.
     */
    private void handleSelectedMedia(Intent data) {
        List<LocalMedia> list = PictureSelector.obtainMultipleResult(data);
        if (list != null && !list.isEmpty() && list.get(0) != null) {
            LocalMedia media = list.get(0);
            Intent intent = new Intent(context, GifCompressActivity.class);
            intent.putExtra("path", media.getPath());
            intent.putExtra("type", selectedType);
            startActivity(intent);
        }
    }

    /**
     * When ads are not allowed, the header image stays visible and the ad container is hidden.
     * Otherwise the wrapper is created once and reused on later resumes. Its render callback
     * records the time and hides the header image.
     */
    private void refreshAd() {
        if (!AdGate.isInterstitialAllowed()) {
            topImage.setVisibility(View.VISIBLE);
            adContainer.setVisibility(View.GONE);
            return;
        }
        if (adLoader == null) {
            adLoader = new NativeAdWrapper(context, adContainer);
            adLoader.setListener(new NativeAdWrapper.RenderListener() {
                @Override
                public void onRendered() {
                    lastAdTime = System.currentTimeMillis();
                    topImage.setVisibility(View.GONE);
                }
            });
        }
        adContainer.setVisibility(View.VISIBLE);
        adContainer.post(new Runnable() {
            @Override
            public void run() {
                // reload the ad at most once a minute
                if (System.currentTimeMillis() - lastAdTime >= 60000) {
                    // The old ad is destroyed before a new one loads, and the header image shows
                    // until onRendered hides it again. For example, resuming 30 seconds after a
                    // render keeps the current ad, while resuming 90 seconds after a render
                    // reloads it.
                    adLoader.destroy();
                    adLoader.load();
                    topImage.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
