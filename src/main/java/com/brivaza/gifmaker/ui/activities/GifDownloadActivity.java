/*
 * Hosts a WebView that opens a search page built from the saved default engine plus the intent's
 * "label" text, and lets the user save images from it. A long press on an image asks for
 * confirmation and requests storage permissions. downloadImage then fetches the URL twice on an IO
 * thread: once to test whether the data is a GIF, and once to stream it into the public DCIM
 * folder under a timestamp name with the chosen extension. After that, the media scanner is told
 * about the new file. Back presses walk the WebView history before leaving, and two presses within
 * 500 ms call finish.
 */
package com.brivaza.gifmaker.ui.activities;

import permission.PermissionRequest;
import permission.callback.RequestResultCallback;
import util.PreferenceUtils;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import com.brivaza.gifmaker.base.BaseActivity;
import com.brivaza.gifmaker.utils.ImageTypeUtils;
import com.zixuan.gifmaker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class GifDownloadActivity extends BaseActivity {

    private TextView titleText;
    private ImageView backButton;
    private WebView webView;


    private void initWebView() {
        // label comes from the intent and engine from the "default_engine" preference; the URL is
        // the two concatenated as they are, with no encoding.
        String label = getIntent().getStringExtra("label");
        String engine= PreferenceUtils.getString("default_engine","");
        if (TextUtils.isEmpty(engine)) {
            Toast.makeText(activity, "搜索引擎出错", Toast.LENGTH_SHORT).show();
            finish();
        }
        //设定搜索引擎
        String url = engine + label;
        Log.d("GifDownloadActivity", url);
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setSupportZoom(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.getSettings().setSafeBrowsingEnabled(false);
        }
        // Every navigation is loaded back into this same WebView and reported as handled by
        // returning true, so links stay inside the activity.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.LOLLIPOP){
                    Log.d("GifDownloadActivity",request.getUrl().toString());
                    view.loadUrl(request.getUrl().toString());
                }else {
                    Log.d("GifDownloadActivity",request.toString());
                    view.loadUrl(request.toString());
                }
                return true;
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only image and image-link hits open the save dialog, but the long press is
                // consumed in every case because the listener returns true.
                final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
                if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                        hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    AlertDialog.Builder builder=new AlertDialog.Builder(activity);
                    builder.setTitle("提示");
                    builder.setMessage("保存图片到本地");
                    builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The hit result's extra supplies the address passed to downloadImage;
                            // an empty one is rejected only after permission is granted.
                            final String extra = hitTestResult.getExtra();

                            PermissionRequest.with(GifDownloadActivity.this)
                                    .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                    .request(new RequestResultCallback() {
                                        @Override
                                        public void onResult(boolean granted, List<String> permissionsGranted, List<String> permissionsDenied) {
                                            // When the callback reports no grant, nothing happens
                                            // and no message is shown.
                                            if (granted){
                                                if (TextUtils.isEmpty(extra)) {
                                                    Toast.makeText(GifDownloadActivity.this, "图片地址有误", Toast.LENGTH_SHORT).show();
                                                    return;
                                                }
                                                downloadImage(extra);
                                            }
                                        }
                                    });
                        }
                    });
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }
                    );
                    builder.create().show();
                }

                return true;
            }
        });
    }

    /**
     * Broadcasts a media-scanner request for the saved file so gallery apps can list it; being
     * static, it uses the ContextHolder context instead of the activity.
     */
    private static void scanMediaFile(File photo) {
        Intent mediaScanIntent = new Intent();
        mediaScanIntent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(photo);
        mediaScanIntent.setData(contentUri);
        com.tourye.library.base.ContextHolder.context.sendBroadcast(mediaScanIntent);
    }


    /**
     * The chain emits the URL, maps it to an extension, then maps that to a save result, all on
     * the IO scheduler, and reports on the main thread. The URL is opened twice, first for type
     * detection and then for the copy.
     */
    private void downloadImage(final String url) {
        Observable
                .create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                //返回图片地址
                Log.d("GifDownloadActivity",url);
                emitter.onNext(url);
            }
        }).map(new Function<String, String>() {
                    @Override
                    public String apply(String url) throws Exception {
                //依据获取的http输入流判断文件类型 true=gif false=jpg
                        HttpURLConnection conn= (HttpURLConnection) new URL(url).openConnection();
                        InputStream is=conn.getInputStream();
                        String fileExt;
                        // Any result other than GIF falls back to "jpg", so every non-GIF image is
                        // saved with the jpg extension.
                        fileExt=ImageTypeUtils.isGif(is)?"gif":null;
                        is.close();
                        return TextUtils.isEmpty(fileExt)?"jpg":fileExt;
                    }
                }).map(new Function<String, Boolean>() {
                    @Override
                    public Boolean apply(String fileExt) throws Exception {
                        // Errors in this step are caught and become false, so they reach the
                        // success consumer rather than the error consumer.
                        try {
                            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                            InputStream is = conn.getInputStream();
                            String dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
                            // The name is the current time in milliseconds followed by the
                            // extension from the previous step.
                            String fileName = System.currentTimeMillis() + "." + fileExt;
                            String target =dir+"/" + fileName;
                            Log.d("GifDownloadActivity",target);
                            FileOutputStream fos = new FileOutputStream(target);
                            is.available();
                            // Copies in 1 KB chunks until read returns -1 at the end of the
                            // stream, flushing after each chunk.
                            byte[] buffer = new byte[1024];
                            int length;
                            while ((length = is.read(buffer)) != -1) {
                                fos.write(buffer, 0, length);
                                fos.flush();
                            }
                            // The scanner request is sent once the copy loop has finished writing
                            // the whole body.
                            scanMediaFile(new File(target));
                            fos.close();
                            is.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return false;
                        }
                        return true;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean isSuccess) throws Exception {
                        // A false result from the save step shows no message.
                        if (isSuccess) {
                            Toast.makeText(activity, "下载成功", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // A failed first fetch (the type check) ends here, also with no toast.
                        e.printStackTrace();
                    }
                });
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_gif_download;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        backButton=findViewById(R.id.img_activity_gif_download_return);
        titleText=findViewById(R.id.tv_activity_gif_download_title);
        webView=findViewById(R.id.web_activity_gif_download);
        //返回 -->finish
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //开启WebView
        initWebView();
    }

    @Override
    public void onBackPressed() {
        // After a double press calls finish, the history check below still runs; a single press
        // goes back one page when possible or falls to the default back handling.
        if (isDoubleBackPress()){
            finish();
        }
        if (webView.canGoBack()){
            webView.goBack();
        }else {
            super.onBackPressed();
        }
    }
    /**
     * Time of the last back press that did not count as a double press; it is 0 at start, so the
     * first press never counts.
     */
    private long lastBackTime;
    public boolean isDoubleBackPress(){
        // Example: presses at t and t+300 ms leave a 300 ms gap, which is below 500, so the method
        // returns true without updating lastBackTime.
        if (System.currentTimeMillis() - lastBackTime<500){
            return true;
        }
        lastBackTime = System.currentTimeMillis();
        return false;
    }
}
