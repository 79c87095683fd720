/*
 * Shows the "寻医问药" hub page, where one onClick dispatches by view id for the back arrow, three
 * rows and the register text. The literature row opens HealthCareListActivity with a title and
 * type "2", and the register text opens RegisterDoctor. The consult and query rows only show a
 * placeholder toast, and back finishes the page. The activity registers with AppActivityManager in
 * onCreate and reports itself to it again in onDestroy.
 */
package com.renmevio.healthmanagement.activity.activity;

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
import com.renmevio.healthmanagement.util.ViewUtil;

/**
 *   寻医问药
 */
public class DoctorActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView head_back, scaning;
    private TextView head_title;
    //医药文献
    private LinearLayout doctor_yiyaowenxian;
    //咨询名医
    private LinearLayout doctor_zixun;
    //挂号查询
    private LinearLayout doctor_query;
    //挂号
    private TextView doctor_register;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUtil.setStatusBarColor(this, getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.doctoractivity);

        //把当前Activity添加到销毁器中
        AppActivityManager.getAppActivityManager().addActivity(this);
        // initView must run first, because it binds head_title, which initevent writes.
        initView();
        initevent();
    }

    private void initevent() {
        head_title.setText("寻医问药");
    }

    private void initView() {
        head_back = findViewById(R.id.head_back);
        head_back.setOnClickListener(this);
        head_title = findViewById(R.id.head_title);
        scaning = findViewById(R.id.scaning);
        doctor_yiyaowenxian = findViewById(R.id.doctor_yiyaowenxian);
        doctor_yiyaowenxian.setOnClickListener(this);
        doctor_zixun = findViewById(R.id.doctor_zixun);
        doctor_zixun.setOnClickListener(this);
        doctor_query = findViewById(R.id.doctor_query);
        doctor_query.setOnClickListener(this);
        doctor_register = findViewById(R.id.doctor_register);
        doctor_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Set only by the two navigation cases; it stays null for back and the placeholder rows.
        Intent intent = null;
        switch (v.getId()){
            case R.id.head_back:
                finish();
                break;
            case R.id.doctor_yiyaowenxian:
                //跳转到医药文献
                intent = new Intent(this,HealthCareListActivity.class);
                intent.putExtra("title","医药文献");
                intent.putExtra("type", "2");
                startActivity(intent);
                break;
            case R.id.doctor_zixun:
                // Placeholder: this shows a toast only and opens no page, the same as the query
                // row below.
                ViewUtil.Toasts(DoctorActivity.this,"亲,我们研发中!");
                break;
            case R.id.doctor_query:
                ViewUtil.Toasts(DoctorActivity.this,"亲,我们研发中!");
                break;
            case R.id.doctor_register:
                //跳转到挂号
                intent = new Intent(this,RegisterDoctor.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // This pairs with the addActivity call in onCreate.
        super.onDestroy();
        //当前Activity被销毁释放掉
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }
}
