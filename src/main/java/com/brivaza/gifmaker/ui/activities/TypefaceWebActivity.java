/*
 * Shows a font download site in a WebView and turns archive downloads into saved files. initView
 * loads the start page, enables JavaScript, pop-ups and zoom, keeps followed links inside the same
 * WebView, and installs a download listener. A download whose URL ends in .zip or .rar is fetched
 * by DownloadTask into the app's external files directory. When that succeeds, the activity sets
 * RESULT_OK with an operate extra for whoever started it. The return image finishes the activity.
 */
package com.brivaza.gifmaker.ui.activities;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.brivaza.gifmaker.base.BaseActivity;
import com.brivaza.gifmaker.utils.DownloadTask;
import com.zixuan.gifmaker.R;

public class TypefaceWebActivity extends BaseActivity {

    /**
     * Log tag for the download listener; the link handler logs under a different literal tag.
     */
    private static final String TAG = "TypefaceWebActivity";

    private  WebView webView;
    /**
     * Start page passed to loadUrl in initView.
     */
    private String url = "https://www.freefontspro.com/cn/";



    private ImageView returnImage;
    @Override
    public void initView() {
        setStatusBarColor(getResources().getColor(R.color.colorAccent));
        returnImage = findViewById(R.id.img_activity_typeface_web_return);
        webView = findViewById(R.id.web_activity_typeface_web);
        webView.loadUrl(url);
        // 设置WebView属性，启动JS支持
        webView.getSettings().setJavaScriptEnabled(true);
        // 设置WebView属性，弹出JS窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // 设置WebView属性，允许缩放
        webView.getSettings().setSupportZoom(true);
        // Opens pages at 25 percent of their normal scale; with the wide viewport and the built-in
        // zoom controls, the user can zoom in from there.
        webView.setInitialScale(25);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        // 设置WebViewClient
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Log.d("WebViewActivity", request.getUrl().toString());
                    view.loadUrl(request.getUrl().toString());
                } else {
                    Log.d("WebViewActivity", request.toString());
                    view.loadUrl(request.toString());
                }
                return false;
            }
        });
        // 设置下载监听器
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Log.d(TAG, "onDownloadStart() called with: url = [" + url + "], userAgent = [" + userAgent + "], contentDisposition = [" + contentDisposition + "], mimetype = [" + mimetype + "], contentLength = [" + contentLength + "]");
                // 判断是否是文件下载
                if (!TextUtils.isEmpty(url) && url.endsWith(".zip")) {
                    // The target file sits under the app-specific external files root and is named
                    // from the current time in milliseconds, e.g. <millis>.zip, so two downloads
                    // started in the same millisecond would share a name.
                    String filePath = getExternalFilesDir("").getAbsolutePath() +"/"+ System.currentTimeMillis() + ".zip";
                    DownloadTask task = new DownloadTask(url, filePath, activity);
                    task.setCallback(new DownloadTask.DownloadCallback() {
                        @Override
                        public void onDownloadComplete(Boolean result, String id, String filePath) {
                            // Only a successful download reports back: the launching intent gets
                            // operate=110 and RESULT_OK is set, which the caller receives when
                            // this activity finishes. A failed download leaves the result
                            // unchanged.
                            if(result){
                                Intent intent = getIntent();
                                intent.putExtra("operate",110);
                                setResult(RESULT_OK,intent);

                            }
                        }
                    });
                    task.execute();
                }else if(!TextUtils.isEmpty(url) && url.endsWith(".rar")){
                    String filePath = getExternalFilesDir("").getAbsolutePath() + "/"+System.currentTimeMillis() + ".rar";
                    DownloadTask task = new DownloadTask(url, filePath, activity);
                    task.setCallback(new DownloadTask.DownloadCallback() {
                        @Override
                        public void onDownloadComplete(Boolean result, String id, String filePath) {
                            if(result){
                                Intent intent = getIntent();
                                intent.putExtra("operate",110);
                                setResult(RESULT_OK,intent);
                            }
                        }
                    });
                    task.execute();
                }
            }
        });

        returnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TypefaceWebActivity.this.finish();
            }
        });


    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_typeface_web;
    }

    @Override
    public void initData() {

    }

    @Override
    public boolean hasStatusBarView() {
        return true;
    }
}
