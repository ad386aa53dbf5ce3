/*
 * Shows the first-run privacy consent dialog, whose text embeds HTML links to the user agreement
 * and privacy policy obtained from AgreementUrls. The owner registers a PrivacyCallback. The
 * submit button dismisses the dialog and then calls confirm, while the quit button and the back
 * key report onQuit. Touching outside is switched off both in the constructor and in
 * isCancelableOutside, so the user leaves only through these buttons or the back key.
 */
package com.brivaza.gifmaker.dialogs;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.font2.AgreementUrls;
import util.AppInfoUtils;
import com.tourye.library.base.BaseDialog;
import com.zixuan.gifmaker.R;

public class PrivacyDialog extends BaseDialog {

    private PrivacyCallback callback;

    private TextView quitButton, submitButton;
    private TextView contentText;

    public PrivacyDialog(@NonNull Context context) {
        super(context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * This falls back to the literal default name when the package lookup throws. The label is
     * cast to String, so a label that is not a String also ends up in the catch.
     */
    private String getAppName() {
        String appName = "gif编辑";
        try {
            PackageManager packageManager = mContext.getPackageManager();
            String packageName = mContext.getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            appName = (String) packageInfo.applicationInfo.loadLabel(packageManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_guide;
    }

    @Override
    protected void initData() {
        String userAgreement = AgreementUrls.getUserAgreementUrl(getContext());
        String privacyProtocol = AgreementUrls.getPrivacyUrl(getContext());
        // The anchors are parsed by Html.fromHtml below, and each URL sits in an href so that
        // tapping an agreement title opens it.
        String content = "欢迎您使用" + AppInfoUtils.getAppName(getContext()) + "！我们将通过 <a href=\"" + userAgreement + "\">《用户协议》</a>" +
                "和<a href=\"" + privacyProtocol + "\">《隐私协议》</a>帮助您了解我们收集，使用、存储和共享个人信息的情况，了解您的相关权利。为了帮您保存下载及识别设备、安全风险、我们需要申请设备权限和设备信息、如果您同意，请点击下方按钮以接受我们的服务";
        contentText.setText(Html.fromHtml(content));
        // LinkMovementMethod makes the link spans clickable, and the transparent highlight hides
        // the colour flash on the pressed link.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        contentText.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    protected void initView() {
        contentText = findViewById(R.id.tv_dialog_guide_content);
        submitButton = findViewById(R.id.tv_dialog_guide_submit);
        quitButton = findViewById(R.id.tv_dialog_guide_quit);

        // Quit does not dismiss the dialog here; closing or leaving is left to the callback.
        quitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    callback.onQuit();
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike quit, confirm closes the dialog before the callback runs.
                dismiss();
                if (callback != null) {
                    callback.confirm();
                }
            }
        });
    }

    public interface PrivacyCallback {
        void onQuit();

        void confirm();
    }

    public void setCallback(PrivacyCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean isCancelableOutside() {
        return false;
    }

    @Override
    public void onBackPressed() {
        // The superclass handling runs first, then the dialog is dismissed explicitly and onQuit
        // is reported. The back key therefore acts like the quit button plus closing the dialog.
        super.onBackPressed();
        dismiss();
        if (callback != null) {
            callback.onQuit();
        }
    }
}
