/*
 * Lets the user search images on a chosen web image search page inside a WebView and pick one by
 * long pressing it. The picked image is saved into the app's "net_sticker" directory and its path
 * is returned to the caller. The search prefix comes from the "sticker_default_engine" preference
 * and changes when the user taps one of three engine rows; search appends the typed text and loads
 * it. A long press on an image asks for confirmation, then storage permission, then calls
 * saveImage. saveImage decodes a data URI in place or hands any other address to downloadImage,
 * and both paths finish with RESULT_OK and a "path" extra.
 */
package com.brivaza.gifmaker.ui.activities;

import permission.PermissionRequest;
import permission.callback.RequestResultCallback;
import util.PreferenceUtils;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.brivaza.gifmaker.base.BaseActivity;
import com.brivaza.gifmaker.utils.FileUtils;
import com.zixuan.gifmaker.R;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class StickerDownloadActivity extends BaseActivity implements View.OnClickListener {

    private WebView webView;
    private ImageView searchIcon;
    private EditText searchInput;
    private TextView cancelButton;
    private LinearLayout engineLayout;
    private LinearLayout biyingLayout;
    private LinearLayout sougouLayout;
    private LinearLayout baiduLayout;

    /**
     * Prefix to which the query is appended exactly as typed.
     */
    private String searchUrl;
    /**
     * Built while the activity is constructed on the main thread, so download callbacks post their
     * UI work through it.
     */
    private Handler handler  = new Handler(Looper.myLooper());

    /**
     * Returns true only for image hits, consuming the long press; other hits return false and the
     * WebView handles the press as usual.
     */
    private boolean showImageLongPressMenu() {
        //获取当前被点击到类型
        final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        //如果是图片类型或者是带有图片链接的类型
        if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                hitTestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            // 弹出保存图片的对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle("提示");
            builder.setMessage("保存图片到本地");
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Its extra holds the image address or data URI that ends up being saved.
                    checkPermissionAndSave(hitTestResult);
                }

            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            return true;
        }
        return false;
    }


    @Override
    public void initData() {
        // An empty value means no engine was ever chosen, so the first default applies.
        String defaultEngine = PreferenceUtils.getString("sticker_default_engine","");
        if (TextUtils.isEmpty(defaultEngine)) {
            searchUrl = "https://cn.bing.com/images/search?q=";
            searchIcon.setBackgroundResource(R.drawable.icon_search_biying);

        } else {
            searchUrl = defaultEngine;
            // The icon is picked by URL prefix; a stored value matching none of the three is still
            // used but leaves the icon as the layout set it.
            if (searchUrl.startsWith("https://pic.sogou.com/pics")) {
                searchIcon.setBackgroundResource(R.drawable.icon_search_sougou);
            }else if (searchUrl.startsWith("https://cn.bing.com")) {
                searchIcon.setBackgroundResource(R.drawable.icon_search_biying);
            }else if (searchUrl.startsWith("https://m.baidu.com/sf/vsearch")) {
                searchIcon.setBackgroundResource(R.drawable.icon_search_baidu);
            }
        }
        webView.getSettings().setJavaScriptEnabled(true);//启用JS脚本
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//设置缓存模式
        webView.getSettings().setSupportZoom(true);//支持放大
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webView.getSettings().setSafeBrowsingEnabled(false);
        }
        // Every navigation is loaded in this same WebView rather than handed to an outside
        // browser; returning true marks the load as handled.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Log.d("StickerDownloadActivity", request.getUrl().toString());
                    view.loadUrl(request.getUrl().toString());
                }else {
                    Log.d("StickerDownloadActivity", request.toString());
                    view.loadUrl(request.toString());
                }
                return true;
            }
        });
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return showImageLongPressMenu();
            }
        });
    }

    private void downloadImage(String url) {
        OkHttpClient client = new OkHttpClient();

        Request.Builder builder = new Request.Builder();
        builder.url(url);
        builder.method("GET", null);
        Request request = builder.build();
        client.newCall( request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only status 200 is saved; any other code closes the response and shows a failure
                // toast.
                if (response.code() == 200) {
                    InputStream inputStream = response.body().byteStream();
                    // The file name is the millisecond timestamp with no extension.
                    final String path = FileUtils.getDirectory(activity, "net_sticker") + "/" + System.currentTimeMillis();
                    Log.d("GifDownloadActivity", path);
                    FileOutputStream fileOutputStream = new FileOutputStream(path);
                    try {
                        inputStream.available();
                        byte[] buffer = new byte[1024];
                        int length = 0;
                        // Copies in 1 KB chunks until read returns -1; the finally block closes
                        // both streams even when a write throws.
                        while ((length = inputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, length);
                            fileOutputStream.flush();
                        }
                    } finally {
                        fileOutputStream.close();
                        inputStream.close();
                    }
                    // onResponse runs on an OkHttp worker thread, so finishing with the result is
                    // posted to the main-thread handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The launching intent is reused as the result, so the caller gets
                            // back its own extras plus "path".
                            Intent intent = getIntent();
                            intent.putExtra("path", path);
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                    });
                }else {
                    response.close();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure only a toast is shown and the screen stays open for another
                // try.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private void checkPermissionAndSave(final WebView.HitTestResult hitTestResult) {
        final String extra = hitTestResult.getExtra();
        PermissionRequest.with(this)
                .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .request(new RequestResultCallback() {
                    @Override
                    public void onResult(boolean allGranted, List<String> grantedList, List<String> deniedList) {
                        // If any permission is denied nothing happens and no message appears.
                        if (allGranted) {
                            // An empty extra means the hit carried no image address.
                            if (TextUtils.isEmpty(extra)) {
                                Toast.makeText(StickerDownloadActivity.this, "图片地址有误", Toast.LENGTH_SHORT).show();
                            } else {
                                saveImage(extra);
                            }
                        }
                    }
                });
    }

    private void search() {
        // Example: with a prefix ending "?q=" and input "cat", the loaded address ends "?q=cat".
        loadUrl(searchUrl + searchInput.getText().toString());
        hideKeyboard();
        // The action handler is empty; tapping it just dismisses the bar.
        Snackbar.make(webView, "长按图片下载", Snackbar.LENGTH_LONG)
                .setAction("知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                })
                .show();
    }

    public void hideKeyboard() {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {

            // HIDE_NOT_ALWAYS leaves a keyboard the user opened explicitly on screen.
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void initView() {
        setStatusBarColor(getResources().getColor(R.color.colorAccent));
        searchIcon = findViewById(R.id.img_sticker_download_search);
        searchInput = findViewById(R.id.edit_sticker_download_search);
        cancelButton = findViewById(R.id.tv_sticker_download_cancel);
        webView = findViewById(R.id.web_sticker_download);
        engineLayout = findViewById(R.id.ll_search_engine_change);

        biyingLayout = findViewById(R.id.ll_search_biying);
        sougouLayout = findViewById(R.id.ll_search_sougou);
        baiduLayout = findViewById(R.id.ll_search_baidu);

        cancelButton.setOnClickListener(this);
        searchIcon.setOnClickListener(this);

        biyingLayout.setOnClickListener(this);
        sougouLayout.setOnClickListener(this);
        baiduLayout.setOnClickListener(this);

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // search on the IME search action or a hardware enter press, ignoring key-up events
                if (event == null || event.getAction() != KeyEvent.ACTION_UP) {
                    // The IME search key arrives with a null event and IME_ACTION_SEARCH and
                    // passes both checks. A hardware enter passes on its ACTION_DOWN, while its
                    // ACTION_UP fails the outer check and returns false, so one press searches
                    // only once.
                    if (actionId != EditorInfo.IME_ACTION_SEARCH && (event == null || event.getKeyCode() != KeyEvent.KEYCODE_ENTER)) {
                        return false;
                    }
                    search();
                    return true;
                }
                return false;
            }
        });

        // Posted so focus and the keyboard request run after the view is attached to its window;
        // an earlier request may not show the keyboard.
        searchInput.post(new Runnable() {
            @Override
            public void run() {
                // 请求焦点并显示键盘
                searchInput.requestFocus();

                // 显示键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(searchInput, 0);
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The right-hand button works as both cancel and search: with no text it reads
                // "取消" and closes the screen, otherwise it reads "搜索" and searches. onClick tells
                // the two apart only by this label.
                if (TextUtils.isEmpty(s.toString())) {
                    cancelButton.setText("取消");
                }else {
                    cancelButton.setText("搜索");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_sticker_download;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sticker_download_cancel:
                if (cancelButton.getText().equals("取消")) {finish();}else {search();}
                break;
            case R.id.img_sticker_download_search:
                // The search icon shows or hides the engine picker.
                if (engineLayout.getVisibility() == View.VISIBLE) {
                    engineLayout.setVisibility(View.GONE);
                }else {
                    engineLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.ll_search_biying:
                // Each engine row sets the prefix for this session, stores it as the default for
                // later launches, updates the icon and closes the picker.
                searchUrl = "https://cn.bing.com/images/search?q=";
                PreferenceUtils.putString("sticker_default_engine","https://cn.bing.com/images/search?q=");
                searchIcon.setBackgroundResource(R.drawable.icon_search_biying);
                engineLayout.setVisibility(View.GONE);
                break;
            case R.id.ll_search_sougou:
                searchUrl = "https://pic.sogou.com/pics?query=";
                PreferenceUtils.putString("sticker_default_engine","https://pic.sogou.com/pics?query=");
                searchIcon.setBackgroundResource(R.drawable.icon_search_sougou);
                engineLayout.setVisibility(View.GONE);
                break;
            case R.id.ll_search_baidu:
                searchUrl = "https://m.baidu.com/sf/vsearch?pd=image_content&tn=vsearch&word=";
                PreferenceUtils.putString("sticker_default_engine","https://m.baidu.com/sf/vsearch?pd=image_content&tn=vsearch&word=");
                searchIcon.setBackgroundResource(R.drawable.icon_search_baidu);
                engineLayout.setVisibility(View.GONE);
                break;
        }
    }

    private void saveImage(String extra) {
        // A value starting with "data" is treated as an inline data URI: the part after the first
        // comma is Base64-decoded and written as a PNG. Anything else is treated as an address to
        // download.
        if (extra.startsWith("data")) {
            String[] split = extra.split(",");
            // With no comma the split gives one part, so there is no payload and a failure toast
            // is shown.
            if (split != null && split.length >= 2) {
                String base64Data = split[1];
                try {
                    byte[] decodedBytes = Base64.decode(base64Data, Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
                    final String path = FileUtils.getDirectory(activity, "net_sticker") + "/" + System.currentTimeMillis();
                    FileOutputStream fileOutputStream = new FileOutputStream(path);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                    fileOutputStream.close();
                    // Delivers the result the same way as the download path, through the
                    // main-thread handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = getIntent();
                            intent.putExtra("path", path);
                            setResult(RESULT_OK,intent);
                            finish();
                        }
                    });
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                Toast.makeText(activity, "下载失败", Toast.LENGTH_SHORT).show();
            }


        }else {
            downloadImage(extra);
        }
    }

    @Override
    public boolean hasStatusBarView() {
        return true;
    }


}
