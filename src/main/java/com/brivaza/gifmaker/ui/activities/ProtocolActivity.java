/*
 * Shows one of two agreement pages in a WebView with JavaScript on, picked by the "type" intent
 * extra and passed through ServerSetting.rewrite before loading. initView binds the views and
 * makes the return image close the screen, and initData uses the webView set there, so it must run
 * after initView.
 */
package com.brivaza.gifmaker.ui.activities;

import app.font2.AgreementUrls;
import app.net.ServerSetting;

import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivaza.gifmaker.base.BaseActivity;
import com.zixuan.gifmaker.R;

public class ProtocolActivity extends BaseActivity {
    private WebView webView;
    private ImageView returnButton;
    private TextView titleText;

    @Override
    public void initData() {
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        int type = getIntent().getIntExtra("type", 0);
        // A type of 0, which is also the default when the extra is missing, loads the user
        // agreement. Any other value loads the privacy page.
        if (type == 0) {
            webView.loadUrl(ServerSetting.rewrite(AgreementUrls.getUserAgreementUrl(this)));
        } else {
            webView.loadUrl(ServerSetting.rewrite(AgreementUrls.getPrivacyUrl(this)));
        }
    }

    @Override
    public void initView() {
        this.webView = findViewById(R.id.web_activity_protocol);
        this.returnButton = findViewById(R.id.img_activity_protocol_return);
        this.titleText = findViewById(R.id.tv_activity_protocol_title);
        this.returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProtocolActivity.this.finish();
            }
        });
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_protocol;
    }
}
