/*
 * Entry screen for health archives that only routes: the header back button finishes it, one row
 * opens AddFileQueryActivity to add an archive and the other opens QueryFileQueryActivity to look
 * them up. It registers with AppActivityManager in onCreate and hands itself back in onDestroy,
 * like the other screens in this package.
 */
package com.renmevio.healthmanagement.activity.healthmanagement;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.AppActivityManager;
import com.renmevio.healthmanagement.util.MainUtil;

/**
 * 档案查询
 */
public class FileQueryActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageView head_back;
    private TextView head_title;
    private LinearLayout filequery_add,filequery_query;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUtil.setStatusBarColor(FileQueryActivity.this, getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.filequeryactivity);
        AppActivityManager.getAppActivityManager().addActivity(this);
        // initView must run first, because initevent sets the title on the view initView finds.
        initView();
        initevent();
    }

    private void initevent() {
        head_title.setText("档案查询");
    }

    private void initView() {
        head_back = findViewById(R.id.head_back);
        head_back.setOnClickListener(this);
        head_title=findViewById(R.id.head_title);

        filequery_add = findViewById(R.id.filequery_add);
        filequery_add.setOnClickListener(this);
        filequery_query = findViewById(R.id.filequery_query);
        filequery_query.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.head_back:
                // Only this screen closes; screens below it in the back stack stay open.
                finish();
                break;
            case R.id.filequery_add:
                // A new AddFileQueryActivity starts on every tap, and it closes itself after a
                // submit response, which returns here.
                startActivity(new Intent(FileQueryActivity.this,AddFileQueryActivity.class));
                break;
            case R.id.filequery_query:
                startActivity(new Intent(FileQueryActivity.this,QueryFileQueryActivity.class));
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen from the app-wide activity manager that onCreate registered it with.
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }
}
