/*
 * Shows a collections menu with a back control and two rows, one opening DrugCollectionsActivity
 * and one opening MessageCollectionsActivity. onCreate tints the status bar, inflates the layout,
 * registers with AppActivityManager, then runs initView before initevent, since the listeners
 * attach to the views initView finds. onDestroy unregisters the activity from the same manager.
 */
package com.renmevio.healthmanagement.activity.personalcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.AppActivityManager;
import com.renmevio.healthmanagement.util.MainUtil;

public class CollcetionActivity extends Activity {

    private LinearLayout head_back;
    private TextView head_title;
    private RelativeLayout drugs_details;
    private RelativeLayout message_details;
    private MyApplication app;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUtil.setStatusBarColor(this, getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.activity_collcetion);
        AppActivityManager.getAppActivityManager().addActivity(this);
        initView();
        initevent();
    }

    private void initView() {
        app = (MyApplication) getApplication();
        // The back control is the back_layout container, so a tap anywhere on it closes the
        // screen; the title text is set in code, not by the layout.
        head_back = findViewById(R.id.back_layout);
        head_title = findViewById(R.id.title_text);
        head_title.setText("我的收藏");

        drugs_details = findViewById(R.id.drugs_details);
        message_details = findViewById(R.id.message_details);
    }

    private void initevent() {
        head_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CollcetionActivity.this.finish();
            }
        });

        drugs_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each row starts its screen on top of this one without finishing it, so going
                // back returns here.
                Intent intent = new Intent(CollcetionActivity.this,DrugCollectionsActivity.class);
                startActivity(intent);
            }
        });
        message_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CollcetionActivity.this,MessageCollectionsActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the addActivity call in onCreate so the manager no longer tracks this instance.
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }
}
