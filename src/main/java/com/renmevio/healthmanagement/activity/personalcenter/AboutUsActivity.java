/*
 * Shows an about screen with a fixed title, the installed package's version name and a row that
 * opens PrivacyPolicyActivity. onCreate tints the status bar, inflates the layout, registers the
 * activity with AppActivityManager, then runs findView, bindData and setListener in that order,
 * since the later two use the views findView assigns. onDestroy removes the activity from that
 * manager again.
 */
package com.renmevio.healthmanagement.activity.personalcenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.AppActivityManager;
import com.renmevio.healthmanagement.util.MainUtil;

public class AboutUsActivity extends Activity {

    private ImageView mHeadBack;
    private TextView mHeadTitle;
    private TextView mVersionNumber;
    private RelativeLayout mPrivacyPolicy;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUtil.setStatusBarColor(this, getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.activity_aboutus);
        AppActivityManager.getAppActivityManager().addActivity(this);
        findView();
        bindData();
        setListener();
    }

    private void findView() {
        mHeadBack = findViewById(R.id.head_back);
        mHeadTitle = findViewById(R.id.head_title);
        mVersionNumber = findViewById(R.id.version_number);
        mPrivacyPolicy = findViewById(R.id.privacy_policy);
        // The version name is read here rather than in bindData; an empty result leaves the
        // version_number view with whatever text the layout gives it.
        String versionName = getAppVersionName(getApplicationContext());
        if(!"".equals(versionName) && versionName != null){
            mVersionNumber.setText(versionName);
        }
    }

    private void bindData() {
        mHeadTitle.setText("关于我们");
    }

    private void setListener() {
        mHeadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AboutUsActivity.this.finish();
            }
        });

        mPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mIntent = new Intent(AboutUsActivity.this, PrivacyPolicyActivity.class);
                AboutUsActivity.this.startActivity(mIntent);
            }
        });

    }

    /**
     * Looks up this app's own PackageInfo with no extra flags and returns its versionName, or an
     * empty string when the name is null or empty or the lookup throws; the exception is only
     * logged.
     */
    private String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }
        return versionName;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the addActivity call in onCreate so the manager stops tracking this instance.
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }
}
