/*
 * Password-management menu that shows the forgot-password entry only when the current user has a
 * non-empty password. It opens ModifyPasswordActivity with the string extra "ispassword" set to
 * "1" or "0" to match. The password check runs in findView and again in onResume.
 */
package com.renmevio.healthmanagement.activity.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.AppActivityManager;
import com.renmevio.healthmanagement.util.MainUtil;

public class PasswordManageAvtivity extends Activity{

    private RelativeLayout mForgetPassword, mModifyPassword;
    private MyApplication app;
    //头部
    private ImageView mHeadBack;
    private TextView mHeadTitle;
    /**
     * "1" when the user info holds a non-empty password, otherwise "0"; it is sent as the intent
     * extra.
     */
    private String ispassword = "0";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //改变状态栏颜色
        MainUtil.setStatusBarColor(this,getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.activity_passwordmanage);
        AppActivityManager.getAppActivityManager().addActivity(this);
        findView();
        bindData();
        setListener();
    }

    private void findView() {
        app = (MyApplication) getApplication();
        mHeadBack = findViewById(R.id.head_back);
        mHeadTitle = findViewById(R.id.head_title);
        mForgetPassword = findViewById(R.id.forget_password);
        mModifyPassword = findViewById(R.id.modify_password);
        // Expects a logged-in user in MyApplication, since getPassword is called directly on the
        // result of getUserInfo.
        String password = MyApplication.getUserInfo().getPassword();
        if (password != null && !"".equals(password)) {
            ispassword = "1";
            // Forgot-password is shown only when a password exists; otherwise the row is GONE and
            // takes no space.
            mForgetPassword.setVisibility(View.VISIBLE);
        } else {
            ispassword = "0";
            mForgetPassword.setVisibility(View.GONE);
        }
    }

    private void bindData() {
        mHeadTitle.setText("密码管理");
    }

    private void setListener() {
        //头部
        mHeadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PasswordManageAvtivity.this, ForgetPasswordActivity.class);
                startActivity(intent);
            }
        });

        mModifyPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(PasswordManageAvtivity.this,ModifyPasswordActivity.class);
                // Sends the flag as of the last findView or onResume check, so the flag stays
                // current after a return from other screens.
                intent.putExtra("ispassword",ispassword);
                startActivity(intent);
            }
        });
    }

    /**
     * Visibility and ispassword are re-checked on every return, so a password set on another
     * screen shows the forgot entry and reaches ModifyPasswordActivity.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String password = MyApplication.getUserInfo().getPassword();
        if (password != null && !"".equals(password)) {
            ispassword = "1";
            mForgetPassword.setVisibility(View.VISIBLE);
        } else {
            ispassword = "0";
            mForgetPassword.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen from the manager, matching the addActivity call in onCreate.
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }
}
