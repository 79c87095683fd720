/*
 * Shows a static operating-instructions page under a header titled "操作说明书", whose back arrow
 * closes the page. The activity registers itself with AppActivityManager in onCreate and reports
 * itself to it again in onDestroy.
 */
package com.renmevio.healthmanagement.activity.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.AppActivityManager;
import com.renmevio.healthmanagement.util.MainUtil;

public class AppIntroductionActivity extends Activity {
    private ImageView mHeadBack;
    private TextView mHeadTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUtil.setStatusBarColor(this, getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.activity_appintroduction);

        //把当前Activity添加到销毁器中
        AppActivityManager.getAppActivityManager().addActivity(this);
        mHeadBack = findViewById(R.id.head_back);
        mHeadTitle = findViewById(R.id.head_title);
        mHeadTitle.setText("操作说明书");
        mHeadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow only finishes the activity. onDestroy then runs the
                // AppActivityManager call that pairs with the registration in onCreate.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //当前Activity被销毁释放掉
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }
}
