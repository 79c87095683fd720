/*
 * Collects a pharmacist's registration details from text fields, a sex dialog and two date
 * pickers, checks that each one is filled, and posts them as one signed JSON request. onCreate
 * builds the views and then the pickers. Taps pass through onClick to the dialog, a picker or
 * submit. Until submit runs, the chosen values live in the sex field and in the two date labels.
 * submit stops at the first empty field with a toast; otherwise registerPharmacist signs the
 * values, posts them and shows the server's message.
 */
package com.renmevio.healthmanagement.activity.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.AppActivityManager;
import com.renmevio.healthmanagement.bean.appUserImagesbean;
import com.renmevio.healthmanagement.util.Contents;
import com.renmevio.healthmanagement.util.JsonUtil;
import com.renmevio.healthmanagement.util.MainUtil;
import com.renmevio.healthmanagement.util.SignUtil;
import com.renmevio.healthmanagement.util.ViewUtil;
import com.renmevio.healthmanagement.view.pickerview.TimePickerView;
import com.renmevio.healthmanagement.view.pickerview.listener.CustomListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 药师注册
 */
public class RegisterDoctor extends AppCompatActivity implements View.OnClickListener{

    private ImageView head_back;
    private TextView head_title;
    private EditText doctor_nickname;  //昵称
    private EditText doctor_truename; //真实姓名
    private EditText doctor_zhicheng;  //职称
    /**
     * Shows only the word picked in the sex dialog; the code that is sent is kept separately in
     * sex.
     */
    private TextView doctor_tv_sex;
    private LinearLayout doctor_ly_sex;
    /**
     * Holds the picked birth date as yyyy-MM-dd text, and submit sends this label text as the
     * value.
     */
    private TextView doctor_tv_birthday;
    private LinearLayout doctor_ly_birthday;
    private EditText doctor_school;  //毕业院校
    private EditText doctor_professional; //专业
    /**
     * Holds the picked graduation date in the same yyyy-MM-dd form, and it is read back the same
     * way at submit.
     */
    private TextView doctor_tv_graduate;
    private LinearLayout doctor_ly_graduate;
    private EditText doctor_speciality; //特长
    private TextView doctor_ok;

    /**
     * 时间控件
     */
    private TimePickerView pvbirthDateTime;
    /**
     * Each picker is built once in initevent and reused on every tap; each confirm button's
     * listener refers back to its own field.
     */
    private TimePickerView pvgraduateDateTime;
    //性别
    private String sex = "";

    /**
     * Holds the last parsed registration response; only its message is read, to fill the toast.
     */
    private appUserImagesbean jsonbean;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUtil.setStatusBarColor(RegisterDoctor.this, getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.registerdoctor);

        // Registers with the shared activity manager; onDestroy calls finishActivity to pair with
        // this.
        AppActivityManager.getAppActivityManager().addActivity(this);

        // initView has to run first, because initevent sets head_title's text and the picker
        // callbacks write to labels found in initView.
        initView();
        initevent();
    }

    private void initevent() {
        head_title.setText("药师注册");
        // 时间选择器
        initbirthDateTimePicker();
        initgraduateDateTimePicker();
    }

    private void initView() {
        head_back = findViewById(R.id.head_back);
        head_back.setOnClickListener(this);
        head_title = findViewById(R.id.head_title);
        doctor_nickname = findViewById(R.id.doctor_nickname);
        doctor_truename = findViewById(R.id.doctor_truename);
        doctor_zhicheng = findViewById(R.id.doctor_zhicheng);
        doctor_tv_sex = findViewById(R.id.doctor_tv_sex);
        doctor_ly_sex = findViewById(R.id.doctor_ly_sex);
        doctor_ly_sex.setOnClickListener(this);
        doctor_tv_birthday = findViewById(R.id.doctor_tv_birthday);
        doctor_ly_birthday = findViewById(R.id.doctor_ly_birthday);
        doctor_ly_birthday.setOnClickListener(this);
        doctor_school = findViewById(R.id.doctor_school);
        doctor_professional = findViewById(R.id.doctor_professional);
        doctor_tv_graduate = findViewById(R.id.doctor_tv_graduate);
        doctor_ly_graduate = findViewById(R.id.doctor_ly_graduate);
        doctor_ly_graduate.setOnClickListener(this);
        doctor_speciality = findViewById(R.id.doctor_speciality);
        doctor_ok = findViewById(R.id.doctor_ok);
        doctor_ok.setOnClickListener(this);
    }

    /**
     * Birth picker range runs from 1 January 1920 to today, since Calendar months start at zero.
     * endDate.set reapplies today's year, month and day and leaves the current time of day as it
     * is. The default selection is now, and only the first three column flags are on, so a date is
     * picked.
     */
    private void initbirthDateTimePicker() {
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        startDate.set(1920, 0, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DATE));
        //时间选择器 ，自定义布局
        pvbirthDateTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                if (date != null) {
                    doctor_tv_birthday.setText(getTime(date));
                }
            }
        })
                .setTextColorCenter(getResources().getColor(R.color.unify_title_color))
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        // The custom layout supplies its own finish button, so it must call
                        // returnData to fire onTimeSelect before dismiss; without returnData the
                        // label would never change.
                        final TextView tvSubmit = v.findViewById(R.id.tv_finish);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pvbirthDateTime.returnData();
                                pvbirthDateTime.dismiss();
                            }
                        });
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isCenterLabel(false)
                .setDividerColor(getResources().getColor(R.color.unify_title_color))//分割线的颜色
                .build();
    }

    /**
     * Built the same way as the birth picker, but results go to doctor_tv_graduate; nothing
     * compares the graduation date with the birth date.
     */
    private void initgraduateDateTimePicker() {
        Calendar selectedDate = Calendar.getInstance();//系统当前时间
        Calendar startDate = Calendar.getInstance();
        startDate.set(1920, 0, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DATE));
        //时间选择器 ，自定义布局
        pvgraduateDateTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                if (date != null) {
                    doctor_tv_graduate.setText(getTime(date));
                }
            }
        })
                .setTextColorCenter(getResources().getColor(R.color.unify_title_color))
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = v.findViewById(R.id.tv_finish);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                pvgraduateDateTime.returnData();
                                pvgraduateDateTime.dismiss();
                            }
                        });
                    }
                })
                .setType(new boolean[]{true, true, true, false, false, false})
                .isCenterLabel(false)
                .setDividerColor(getResources().getColor(R.color.unify_title_color))//分割线的颜色
                .build();
    }

    /**
     * Formats a date as year-month-day with zero padding; for example 5 March 1990 gives
     * "1990-03-05". A new formatter is made on each call.
     */
    private String getTime(Date date){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    /**
     * 提交
     */
    private void submit(){
        // Checks run in a fixed order: nickname, real name, title, sex, birth date, school,
        // graduation date, major, speciality. The first empty one shows its toast and returns, so
        // one message appears at a time. Text fields are trimmed, so input made only of spaces
        // counts as empty.
        String nickname = doctor_nickname.getText().toString().trim();
        if (TextUtils.isEmpty(nickname)){
            ViewUtil.Toasts(RegisterDoctor.this,"昵称不能为空");
            return;
        }

        String truename = doctor_truename.getText().toString().trim();
        if (TextUtils.isEmpty(truename)){
            ViewUtil.Toasts(RegisterDoctor.this,"真实姓名不能为空");
            return;
        }

        String zhicheng = doctor_zhicheng.getText().toString().trim();
        if (TextUtils.isEmpty(zhicheng)){
            ViewUtil.Toasts(RegisterDoctor.this,"职称不能为空");
            return;
        }

        // sex stays "" until an item in the sex dialog is chosen, so this check blocks submits
        // before that.
        if (sex.equals("")){
            ViewUtil.Toasts(RegisterDoctor.this,"性别不能为空");
            return;
        }

        // The label is compared untrimmed against "", so any text it holds passes, whether or not
        // it came from the picker.
        if (doctor_tv_birthday.getText().toString().equals("")){
            ViewUtil.Toasts(RegisterDoctor.this,"出生日期不能为空");
            return;
        }

        String school = doctor_school.getText().toString().trim();
        if (TextUtils.isEmpty(school)){
            ViewUtil.Toasts(RegisterDoctor.this,"毕业院校不能为空");
            return;
        }

        if (doctor_tv_graduate.getText().toString().equals("")){
            ViewUtil.Toasts(RegisterDoctor.this,"毕业日期不能为空");
            return;
        }

        String major = doctor_professional.getText().toString().trim();
        if (TextUtils.isEmpty(major)){
            ViewUtil.Toasts(RegisterDoctor.this,"专业不能为空");
            return;
        }

        String speciality = doctor_speciality.getText().toString().trim();
        if (TextUtils.isEmpty(speciality)){
            ViewUtil.Toasts(RegisterDoctor.this,"特长不能为空");
            return;
        }

        // Argument order must follow registerPharmacist's parameters. The dates are passed as the
        // "yyyy-MM-dd" label text.
        registerPharmacist(nickname,truename,zhicheng,sex,doctor_tv_birthday.getText().toString(),school,doctor_tv_graduate.getText().toString(),major,speciality);
    }

    /**
     * 显示性别dialog
     * @param title
     */
    private void createsexdialog(String title) {
        // Picking an item sets both the label and the code. Closing the dialog without a pick
        // leaves both unchanged, and picking again overwrites them.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // 设置Dialog的属性
        builder.setTitle(title);
        final String list[] = new String[]{"男", "女"};
        // 为builder绑定一组点击事件
        builder.setItems(list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The label gets the chosen word while sex gets which plus one; for example which
                // = 1 shows 女 and stores "2".
                doctor_tv_sex.setText(list[which]);
                // 1 - 男，2 - 女
                sex = String.valueOf(which + 1);
            }
        });
        // 绑定完了就显示
        builder.show();
    }

    /**
     * 提交数据注册
     *
     * @param nickName 昵称
     * @param name 真实姓名
     * @param jobName   职称
     * @param sex  性别
     * @param birthDate 出生日期
     * @param university 毕业院校
     * @param graduateDate 毕业日期
     * @param major 专业
     * @param introduce 特长
     */
    private void registerPharmacist(String nickName,String name, String jobName, String sex, String birthDate, String university, String graduateDate, String major,String introduce) {
        // Puts the nine fields into a map and signs them. The whole map, sign included, is then
        // sent as one JSON string in the body parameter "params".
        Map<String, Object> signMap = new HashMap<>();
        signMap.put("nickName",nickName);
        signMap.put("name",name);
        signMap.put("jobName",jobName);
        signMap.put("sex",sex);
        signMap.put("birthDate",birthDate);
        signMap.put("university",university);
        signMap.put("major",major);
        signMap.put("graduateDate",graduateDate);
        signMap.put("introduce",introduce);

        // The signature is computed before "sign" is added, so it covers only the nine fields.
        String sign = SignUtil.sign(signMap);
        signMap.put("sign", sign);

        // The endpoint is the shared URL head followed by the registration path, both read from
        // string resources.
        String url = getResources().
                getString(R.string.url_head) + getResources().getString(R.string.url_appPharmacistregister);
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("params", new Gson().toJson(signMap));
        // Only the connect timeout is set here.
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        Log.e("params",""+params);
        // onCache returns false and onFinished is empty, so user feedback comes only from
        // onSuccess, onError and onCancelled.
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.e("result",""+result);
                // A null body gets the generic toast. Otherwise the server's message is shown
                // whatever the outcome, and this screen stays open in both cases.
                if (result == null) {
                    ViewUtil.Toasts(RegisterDoctor.this,getResources().getString(R.string.public_toast1));
                } else {
                    jsonbean = JsonUtil.parseJsonToBean(result, appUserImagesbean.class);
                    ViewUtil.Toasts(RegisterDoctor.this, jsonbean.message);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // Errors and cancellations show the same network toast.
                ViewUtil.Toasts(RegisterDoctor.this, "请检查您的网络");
            }

            @Override
            public void onCancelled(CancelledException e) {
                ViewUtil.Toasts(RegisterDoctor.this, "请检查您的网络");
            }

            @Override
            public void onFinished() {

            }

            @Override
            public boolean onCache(String s) {
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // One listener serves the back arrow, the sex row, both date rows and the submit button,
        // and a view's id picks the action.
        switch (view.getId()){
            case R.id.head_back:
                finish();
                break;
            case R.id.doctor_ly_sex:
                createsexdialog("性别");
                break;
            case R.id.doctor_ly_birthday:
                //隐藏软件盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides any keyboard opened by a focused EditText before the picker appears, so
                // the picker is not covered.
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                pvbirthDateTime.show();
                break;
            case R.id.doctor_ly_graduate:
                //隐藏软件盘
                InputMethodManager imm1 = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(view.getWindowToken(), 0);
                pvgraduateDateTime.show();
                break;
            case R.id.doctor_ok:
                submit();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the manager it joined in onCreate.
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }
}
