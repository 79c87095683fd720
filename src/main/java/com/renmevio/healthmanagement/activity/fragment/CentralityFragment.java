/*
 * Shows the personal center screen: the user's avatar, display name, age and phone state, plus
 * rows that open the profile, phone, collection, history, password and about screens, and a
 * sign-out action. onCreateView inflates the layout, caches each view in a field and builds the
 * avatar display options. onViewCreated then fills the views through bindData and attaches click
 * listeners through initEvent. onResume repeats the same filling, so values changed on other
 * screens appear on return. The displayed data comes from the user info held by MyApplication and
 * from boolean flags in PreferencesUtils, and sign-out clears that shared state before handing
 * control to the login screen.
 */
package com.renmevio.healthmanagement.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.activity.HistoricalRecordActivity;
import com.renmevio.healthmanagement.activity.login.LoginActivity;
import com.renmevio.healthmanagement.activity.personalcenter.AboutUsActivity;
import com.renmevio.healthmanagement.activity.personalcenter.BindPhoneActivity;
import com.renmevio.healthmanagement.activity.personalcenter.CollcetionActivity;
import com.renmevio.healthmanagement.activity.personalcenter.ModifyPhoneActivity;
import com.renmevio.healthmanagement.activity.personalcenter.PasswordManageAvtivity;
import com.renmevio.healthmanagement.activity.personalcenter.PersonalInformationActivity;
import com.renmevio.healthmanagement.preferences.PreferencesUtils;
import com.renmevio.healthmanagement.shaderutil.circle.CircularImageView;
import com.renmevio.healthmanagement.util.MainUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 描述:个人中心
 */

public class CentralityFragment extends Fragment {
    private TextView mTitleText;
    private RelativeLayout mBusinessInfoLayout;
    private RelativeLayout mPersonDetailInfo;
    private RelativeLayout mBindingPhone;
    private RelativeLayout mMycollcetion;
    private RelativeLayout mHistoricalRecord;
    private RelativeLayout mPasswordManage;
    private RelativeLayout mAboutUs;
    private CircularImageView mCircularImageView;
    private TextView mPersonName;
    private TextView mPersonAge;
    private TextView mPersonPhone;
    private TextView mPersonPhoneText;
    private TextView mSignOutLogin;
    /**
     * Application object cast in onCreateView; its user info is read on every bind and set to null
     * on sign-out.
     */
    private MyApplication app;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in onCreateView, so it is null until then; both bindData and onResume pass it to every
     * avatar load.
     */
    private DisplayImageOptions options;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Tints the status bar and sets the host activity's pending transition to slide in from
        // the left and out to the right each time the view is created.
        MainUtil.setStatusBarColor(getActivity(), getResources().getColor(R.color.unify_title_color));
        getActivity().overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        View centralityView = inflater.inflate(R.layout.fragment_centrality, container, false);
        // The cast requires the app's Application class to be MyApplication; any other class would
        // throw ClassCastException here.
        app = (MyApplication) getActivity().getApplication();
        mTitleText = centralityView.findViewById(R.id.title_text);
        mBusinessInfoLayout = centralityView.findViewById(R.id.business_info_layout);
        mCircularImageView = centralityView.findViewById(R.id.business_image);
        mPersonName = centralityView.findViewById(R.id.person_name);
        mPersonAge = centralityView.findViewById(R.id.person_age);
        mPersonDetailInfo = centralityView.findViewById(R.id.person_detail_info);
        mBindingPhone = centralityView.findViewById(R.id.binding_phone);
        mPersonPhone = centralityView.findViewById(R.id.person_phone);
        mPersonPhoneText = centralityView.findViewById(R.id.person_phone_textView);
        mMycollcetion = centralityView.findViewById(R.id.mycollcetion);
        mHistoricalRecord = centralityView.findViewById(R.id.historical_record);
        mPasswordManage = centralityView.findViewById(R.id.passage_manage);
        mAboutUs = centralityView.findViewById(R.id.about_us);
        mSignOutLogin = centralityView.findViewById(R.id.sign_out_login);
        // All three placeholder cases use the same default person logo, the bitmap is kept in the
        // memory cache so repeated loads from onResume may come from memory, and
        // RoundedBitmapDisplayer draws it with a 50 px corner radius.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.normal_person_logo) // 缺省图片
                .showImageForEmptyUri(R.mipmap.normal_person_logo) // url为空会显示该图片
                .showImageOnFail(R.mipmap.normal_person_logo) // 加载图片出现问题，会显示该图片
                .cacheInMemory(true)
                .displayer(new RoundedBitmapDisplayer(50))  //设置用户加载图片task(这里是圆角图片显示)
                .build();
        return centralityView;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Data is bound before the listeners are attached; because onResume runs after this, the
        // first showing fills the views twice.
        bindData();

        initEvent();
    }

    private void bindData() {
        mTitleText.setText(getResources().getString(R.string.centrality));
        // The avatar loads only for a non-null, non-empty path; otherwise the image view keeps
        // whatever its layout shows.
        if (null!=app.getUserInfo().getImgPath()&&!"".equals(app.getUserInfo().getImgPath())){
            imageLoader.displayImage(app.getUserInfo().getImgPath(), mCircularImageView,options);
        }
        // isSavePhone is read from user_wx_phone_boolean and isWXSavePhone from
        // user_info_phone_boolean, and both default to false when unset.
        boolean isSavePhone = PreferencesUtils.getInstance().getPreferences("user_wx_phone_boolean", false);
        boolean isWXSavePhone = PreferencesUtils.getInstance().getPreferences("user_info_phone_boolean", false);
        // Either flag shows the phone number, the 修改手机号 label and the password row, as a tap
        // on the row then opens the modify screen; only when both are false is it 绑定手机号.
        if (isSavePhone) {
            mPersonPhoneText.setText("修改手机号");
            mPasswordManage.setVisibility(View.VISIBLE);
            mPersonPhone.setText(app.getUserInfo().getPhone());
        } else {
            mPersonPhoneText.setText("绑定手机号");
            mPasswordManage.setVisibility(View.GONE);
        }
        // The else-if keeps this second block from undoing the first: the bind label is written
        // again only when both flags are false.
        if (isWXSavePhone) {
            mPersonPhoneText.setText("修改手机号");
            mPasswordManage.setVisibility(View.VISIBLE);
            mPersonPhone.setText(app.getUserInfo().getPhone());
        } else if (!isSavePhone) {
            mPersonPhoneText.setText("绑定手机号");
            mPasswordManage.setVisibility(View.GONE);
        }
        // Reads the same key as isSavePhone; when it is set the name comes from getName, otherwise
        // from getWeixinName, and a null or empty value in the chosen source shows 无.
        boolean isAccountLogin = PreferencesUtils.getInstance().getPreferences("user_wx_phone_boolean", false);
        if (isAccountLogin) {
            if (null!=app.getUserInfo().getName()&&!"".equals(app.getUserInfo().getName())){
                mPersonName.setText(app.getUserInfo().getName());
            }else {
                mPersonName.setText("无");
            }
        }else {
            if (null!=app.getUserInfo().getWeixinName()&&!"".equals(app.getUserInfo().getWeixinName())){
                mPersonName.setText(app.getUserInfo().getWeixinName());
            }else {
                mPersonName.setText("无");
            }
        }

        // Only a non-empty birth date is parsed; a missing one shows 无, while a parse failure only
        // prints the stack trace and leaves the age text as it was.
        if (null!=app.getUserInfo().getBirthDate()&&!"".equals(app.getUserInfo().getBirthDate())){
            String birthDate=app.getUserInfo().getBirthDate().toString().trim();
            try {
                Date personBirthday=stringToDate(birthDate,"yyyy-MM-dd");
                // getAge is computed twice here; any non-positive result, such as for a date later
                // than today, is shown as 0.
                if (getAge(personBirthday)>0){
                    mPersonAge.setText(getAge(personBirthday)+"");
                }else {
                    mPersonAge.setText(""+0);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }else {
            mPersonAge.setText("无");
        }

    }

    /**
     * Computes whole years between now and birthDay by subtracting the calendar years, then taking
     * one off when this year's birthday has not yet come.
     */
    private int getAge(Date birthDay) throws Exception {

        Calendar cal = Calendar.getInstance();

        if (cal.before(birthDay)) {
            throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");
        }
        // The current year, month and day must be read before setTime, because the same Calendar
        // is then reused to hold the birth date.
        int yearNow = cal.get(Calendar.YEAR); // 当前年份
        int monthNow = cal.get(Calendar.MONTH); // 当前月份
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH); // 日
        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);
        int age = yearNow - yearBirth; // 计算整岁数
        // Example: yearNow minus yearBirth is 30; with both months equal and today the 10th
        // against a birthday on the 20th, age drops to 29; if the current month is already past
        // the birth month, it stays 30.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) age--; // 当前日期在生日之前，年龄减一
            } else {
                age--; // 当前月份在生日之前，年龄减一
            }
        }
        return age;
    }

    /**
     * Parses strTime with a new SimpleDateFormat on each call, using the default locale and
     * lenient parsing, so out-of-range fields roll over (a month of 13 becomes January of the next
     * year). Text that does not match formatType throws ParseException, which both callers catch.
     */
    public static Date stringToDate(String strTime, String formatType)
            throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat(formatType); //来设置要解析的日期格式
        return formatter.parse(strTime);    //按传入的格式将String转成Date
    }

    private void initEvent() {
        // The header block and the detail row both open the personal information screen.
        mBusinessInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PersonalInformationActivity.class);
                startActivity(intent);
            }
        });
        mPersonDetailInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PersonalInformationActivity.class);
                startActivity(intent);
            }
        });
        mBindingPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flags are read again at tap time rather than taken from the label, so either
                // flag opens the modify screen and only both false opens the bind screen.
                boolean isSavePhone = PreferencesUtils.getInstance().getPreferences("user_wx_phone_boolean", false);
                boolean isWXSavePhone = PreferencesUtils.getInstance().getPreferences("user_info_phone_boolean", false);
                if (isSavePhone) {
                    Intent intent = new Intent(getContext(), ModifyPhoneActivity.class);
                    startActivity(intent);
                } else if (isWXSavePhone) {
                    Intent intent = new Intent(getContext(), ModifyPhoneActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), BindPhoneActivity.class);
                    startActivity(intent);
                }
            }
        });
        mMycollcetion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), CollcetionActivity.class);
                startActivity(intent);
            }
        });
        mHistoricalRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), HistoricalRecordActivity.class);
                startActivity(intent);
            }
        });
        mPasswordManage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), PasswordManageAvtivity.class);
                startActivity(intent);
            }
        });
        mAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(intent);
            }
        });
        mSignOutLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shared state is cleared first, then the login screen starts, and the host
                // activity finishes so back navigation does not return to it.
                deletePersonInfo(app);
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                getActivity().finish();
            }
        });
    }

    //退出登录，则清空缓存信息
    private void deletePersonInfo(MyApplication app) {
        // Drops the in-memory user info, sets save_user_info, is_login_app and
        // user_info_phone_boolean to false, and sets user_info_phone to an empty string.
        app.setUserInfo(null);
        PreferencesUtils.getInstance().putPreferences("save_user_info", false);
        PreferencesUtils.getInstance().putPreferences("is_login_app", false);
        PreferencesUtils.getInstance().putPreferences("user_info_phone", "");
        PreferencesUtils.getInstance().putPreferences("user_info_phone_boolean", false);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats bindData's phone logic with the flags read afresh, so a phone bound or changed
        // on another screen updates the label, number and password row on return.
        boolean isSavePhone = PreferencesUtils.getInstance().getPreferences("user_wx_phone_boolean", false);
        boolean isWXSavePhone = PreferencesUtils.getInstance().getPreferences("user_info_phone_boolean", false);
        if (isSavePhone) {
            mPersonPhoneText.setText("修改手机号");
            mPasswordManage.setVisibility(View.VISIBLE);
            mPersonPhone.setText(app.getUserInfo().getPhone());
        } else {
            mPersonPhoneText.setText("绑定手机号");
            mPasswordManage.setVisibility(View.GONE);
        }
        if (isWXSavePhone) {
            mPersonPhoneText.setText("修改手机号");
            mPasswordManage.setVisibility(View.VISIBLE);
            mPersonPhone.setText(app.getUserInfo().getPhone());
        } else if (!isSavePhone) {
            mPersonPhoneText.setText("绑定手机号");
            mPasswordManage.setVisibility(View.GONE);
        }

        // isSavePhone comes from the same key bindData reads as isAccountLogin, so the name source
        // matches the first bind.
        if (isSavePhone) {
            if (null!=app.getUserInfo().getName()&&!"".equals(app.getUserInfo().getName())){
                mPersonName.setText(app.getUserInfo().getName());
            }else {
                mPersonName.setText("无");
            }
        }else {
            if (null!=app.getUserInfo().getWeixinName()&&!"".equals(app.getUserInfo().getWeixinName())){
                mPersonName.setText(app.getUserInfo().getWeixinName());
            }else {
                mPersonName.setText("无");
            }
        }
        // Same age handling as bindData: 无 when missing, 0 when non-positive, and unchanged text
        // if parsing fails.
        if (null!=app.getUserInfo().getBirthDate()&&!"".equals(app.getUserInfo().getBirthDate())){
            String birthDate=app.getUserInfo().getBirthDate().toString().trim();
            try {
                Date personBirthday=stringToDate(birthDate,"yyyy-MM-dd");
                if (getAge(personBirthday)>0){
                    mPersonAge.setText(getAge(personBirthday)+"");
                }else {
                    mPersonAge.setText(0+"");
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }else {
            mPersonAge.setText("无");
        }
        // The avatar is reloaded last, so an image path changed on another screen shows when this
        // fragment resumes.
        if (null!=app.getUserInfo().getImgPath()&&!"".equals(app.getUserInfo().getImgPath())){
            imageLoader.displayImage(app.getUserInfo().getImgPath(), mCircularImageView,options);
        }

    }


}
