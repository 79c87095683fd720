/*
 * Menu screen for health management. It sets the header title and wires the back button plus four
 * entries, each of which starts its own activity. The health care entry also passes its title and
 * a type as string extras. Like the detail page, it adds itself to AppActivityManager in onCreate
 * and calls finishActivity on itself in onDestroy.
 */
package com.renmevio.healthmanagement.activity.healthmanagement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.AppActivityManager;
import com.renmevio.healthmanagement.activity.alarmclock.MedicationReminderActivity;
import com.renmevio.healthmanagement.util.MainUtil;

/**
 * 健康管理
 */

public class HealthManagementActivity extends Activity {
    private ImageView mHeadBack;
    private TextView mHeadTitle;
    private LinearLayout mReminder;
    private LinearLayout health_care;
    private LinearLayout medication_file;
    private LinearLayout file_query;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUtil.setStatusBarColor(this, this.getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.activity_health_management);
        AppActivityManager.getAppActivityManager().addActivity(this);
        // findView must run first, because bindData and setListener use the fields it fills.
        findView();
        bindData();
        setListener();
    }


    /**
     * Each field is tied to a layout id; the comments name the menu entry each view stands for.
     */
    private void findView() {
        mHeadBack = findViewById(R.id.head_back);//头部返回键
        mHeadTitle = findViewById(R.id.head_title);//头部标题
        mReminder = findViewById(R.id.medication_reminder);//用药提醒
        medication_file = findViewById(R.id.medication_file);//用药档案
        file_query = findViewById(R.id.file_query);//档案查询
        health_care = findViewById(R.id.health_care);//养生保健
    }


    private void bindData() {
        // The header text is set in code rather than taken from the intent.
        mHeadTitle.setText("健康管理");
    }

    private void setListener() {
        //头部返回健事件
        mHeadBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes only this screen, returning to whatever started it.
                HealthManagementActivity.this.finish();
            }
        });
        //用药提醒点击事件
        mReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HealthManagementActivity.this, MedicationReminderActivity.class));
            }
        });
        //养生保健
        health_care.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HealthManagementActivity.this, HealthCareActivity.class);
                // title and type are string extras; type is the string "1", not an int, so the
                // receiving screen has to read it as a string.
                intent.putExtra("title", "养生保健");
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });
        //我的档案
        medication_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This entry and the others pass no extras; the target screens start with empty
                // intents.
                startActivity(new Intent(HealthManagementActivity.this, MedicationFile.class));
            }
        });
        //档案查询
        file_query.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HealthManagementActivity.this, FileQueryActivity.class));
            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }
}
