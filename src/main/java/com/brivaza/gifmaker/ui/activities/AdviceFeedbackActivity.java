/*
 * Collects user feedback: a required suggestion field and an optional contact field, each with a
 * live character counter. Submit checks that the suggestion is not empty, then posts both values
 * as a form through HttpUtils. The response callback shows a success toast only when the returned
 * ret is "0".
 */
package com.brivaza.gifmaker.ui.activities;

import app.net.HttpUtils;
import app.net.ResultCallback;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivaza.gifmaker.base.BaseActivity;
import com.brivaza.gifmaker.bean.CommonBean;
import com.zixuan.gifmaker.R;

import java.util.HashMap;
import java.util.Map;

public class AdviceFeedbackActivity extends BaseActivity implements View.OnClickListener {

    private ImageView returnButton;
    private EditText contentEdit, phoneEdit;
    private TextView contentCount, phoneCount, submitButton;

    /**
     * The form keys "content" and "contactUs" are what the endpoint receives. The screen stays
     * open after a submit, and any ret other than "0" produces no message.
     */
    private void submitFeedback(String content, String contactUs) {
        Map<String, String> map = new HashMap<>();
        map.put("content", content);
        map.put("contactUs", contactUs);
        HttpUtils.getInstance().postForm("https://api.example/picture-edit/feedback/save", map, new ResultCallback<CommonBean>() {
            @Override
            public void onResult(CommonBean response) {
                // Calling equalsIgnoreCase on the literal means a null ret simply gives false
                // instead of throwing.
                if ("0".equalsIgnoreCase(response.getRet())) {
                    Toast.makeText(activity, "提交成功", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_advice_feedback;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        returnButton = findViewById(R.id.img_activity_advice_return);
        contentEdit = findViewById(R.id.edt_activity_advice_content);
        contentCount = findViewById(R.id.tv_activity_advice_content_count);
        phoneEdit = findViewById(R.id.edt_activity_advice_phone);
        phoneCount = findViewById(R.id.tv_activity_advice_phone_count);
        submitButton = findViewById(R.id.tv_activity_advice_submit);

        returnButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the whole current length after each edit; typing "abc" shows
                // 3. Nothing here caps the length.
                String content = s.toString();
                contentCount.setText("" + content.length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString();
                phoneCount.setText("" + content.length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.img_activity_advice_return) {
            finish();
        } else if (viewId == R.id.tv_activity_advice_submit) {
            // TextUtils.isEmpty checks only for null or zero length, so text made only of spaces
            // still passes and is sent.
            String content = contentEdit.getText().toString();
            if (TextUtils.isEmpty(content)) {
                Toast.makeText(activity, "请填写您的建议", Toast.LENGTH_SHORT).show();
                return;
            }
            // The contact value is sent exactly as typed, which may be an empty string.
            submitFeedback(content, phoneEdit.getText().toString());
        }
    }
}
