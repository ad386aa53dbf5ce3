/*
 * Shows a saved user group and lets the user ask an external chat app to join it. initData reads
 * the group as JSON from preferences and fills the name and number views, so initView must already
 * have run to look those views up. The submit button passes the group's key to joinGroup, which
 * fires a deep-link intent and reports whether an app accepted it.
 */
package com.brivaza.gifmaker.ui.activities;

import com.google.gson.Gson;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivaza.gifmaker.base.BaseActivity;
import com.brivaza.gifmaker.bean.UserGroupBean;
import com.zixuan.gifmaker.R;

import util.PreferenceUtils;

public class UserGroupActivity extends BaseActivity {

    private TextView numberView;
    private TextView submitView;
    private ImageView returnView;
    private UserGroupBean userGroup;
    private TextView nameView;

    @Override
    public void initData() {
        // The empty default means no group was saved; the views then keep their layout text and
        // userGroup stays null.
        String userGroupInfo = PreferenceUtils.getString("user_group_info", "");
        if(!TextUtils.isEmpty(userGroupInfo)){
            userGroup = new Gson().fromJson(userGroupInfo, UserGroupBean.class);
            nameView.setText(userGroup.getGroupName());
            numberView.setText(userGroup.getGroupNumber());
        }


    }
    @Override
    public void initView() {
        numberView = findViewById(R.id.tv_activity_user_group_number);
        submitView = findViewById(R.id.tv_activity_user_group_submit);
        returnView = findViewById(R.id.img_user_group_return);
        nameView  =findViewById(R.id.tv_activity_user_group_name);
        returnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Nothing happens when no group was loaded or the group has no key.
                if(userGroup==null) {
                    return;
                }
                String key = userGroup.getGroupKey();
                if(!TextUtils.isEmpty(key)){
                    joinGroup(key);
                }
            }
        });
    }

    @Override
    public boolean isLightStatusBar() {
        return true;
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_user_group;
    }

    /****************
     *
     * 发起添加群流程。
     *
     *
     ****************/
    public boolean joinGroup(String key) {
        // The key is appended after an already percent-encoded url parameter. startActivity throws
        // when no installed app handles the scheme; the catch then shows a toast and returns
        // false.
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            Toast.makeText(activity, "未安装手Q或安装的版本不支持", Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
