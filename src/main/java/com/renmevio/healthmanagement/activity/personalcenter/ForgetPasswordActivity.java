/*
 * Lets the user reset a password by SMS code. The phone field is filled from the app's current
 * user info, and the code button sends a signed request on a background thread. A successful send
 * records the number in finalNumber and starts a 60-second countdown that greys out the button.
 * The reset button is enabled only while phone, code and password are all filled. On reset the
 * input is checked against finalNumber, the password is MD5-hashed, signed and posted, and a "200"
 * reply stores the returned user info and closes this screen and PasswordManageAvtivity. Both
 * requests share the one loadingDialog.
 */
package com.renmevio.healthmanagement.activity.personalcenter;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.AppActivityManager;
import com.renmevio.healthmanagement.bean.LoginBackInfoBean;
import com.renmevio.healthmanagement.bean.PhoneLoginGetCodeBean;
import com.renmevio.healthmanagement.preferences.PreferencesUtils;
import com.renmevio.healthmanagement.util.Contents;
import com.renmevio.healthmanagement.util.MainUtil;
import com.renmevio.healthmanagement.util.SignUtil;
import com.renmevio.healthmanagement.util.VerifyPhoneEmail;
import com.renmevio.healthmanagement.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Activity for resetting a forgotten password by phone number and SMS code.
 */
public class ForgetPasswordActivity extends Activity {
	//声明自定义Application对象
	private MyApplication app;
	//声明页面标题的titlebar
	private ImageView mHeadBack;
	private TextView mHeadTitle;
	
	//声明 和 实例化 view 控件
	private TextView validateNum;//手机号
    private TextView IdentifyingcodeBtn;//获取短信拦截验证码
    private EditText mValidateNumCode;//输入获取短信拦截验证码
    private EditText mValidateNumPassword;//输入新密码
    private TextView mResetImmediately;//立即重置password
    
    //获取短信验证码及剩余的秒数
  	private Boolean canGetCode = true;
  	/**
  	 * Gates the countdown loop in changeBtnGetCode; it is true again after every run.
  	 */
  	private boolean countdownIdle = true;
  	/**
  	 * Lowered once a second by the countdown thread and read on the UI thread for the button
  	 * label; reset to 60 after each run.
  	 */
  	private int countdownSeconds = 60;
  	
  //校验重置 密码和验证码
  	private String passwordType = "PASSWORD";
  	private String codeType = "CODE";
  	
  	//当前手机号
  	private String finalNumber = null;
  	//dialog
  	private Dialog loadingDialog;
  	//声明线程
  	private Thread thread=null;
	
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUtil.setStatusBarColor(this,getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.activity_forgetpassword);
        // Registers with AppActivityManager, so the reset success path can finish this screen by
        // class and onDestroy can remove it.
        AppActivityManager.getAppActivityManager().addActivity(this);
        //初始化view
        findView();
        //绑定数据
        bindData();
        //设置监听
        setListener();
    }
    
    //初始化view
  	private void findView() {
  		app= (MyApplication) getApplication();
  		mHeadBack = findViewById(R.id.head_back);
  		mHeadTitle = findViewById(R.id.head_title);
  		
  		validateNum = findViewById(R.id.validate_num);
  		IdentifyingcodeBtn = findViewById(R.id.identifyingcode_btn);
  		mValidateNumCode = findViewById(R.id.validate_num_code);
  		mValidateNumPassword = findViewById(R.id.validate_num_password);
  		mResetImmediately = findViewById(R.id.reset_immediately);
  	}
  	
  	//绑定数据
  	private void bindData() {
  		mHeadTitle.setText("忘记密码");
    	// Fills the phone from the app-wide user info, so the code is sent to the logged-in user's
    	// number; an empty phone leaves the field blank.
    	String phone = MyApplication.getUserInfo().getPhone().toString().trim();
    	if (!"".equals(phone)) {
			validateNum.setText(phone);
		}
		// The button starts enabled in the title color, against the grey #808080 used while the
		// countdown runs.
		IdentifyingcodeBtn.setEnabled(true);
		IdentifyingcodeBtn.setTextColor(getResources().getColor(R.color.unify_title_color));
  	}
  	
  	 //设置监听
    private void setListener() {
    	//返回键
    	mHeadBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ForgetPasswordActivity.this.finish();
			}
		});
    	//获取短信拦截 验证码
    	IdentifyingcodeBtn.setOnClickListener(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			// Network is checked first; without it only a toast is shown and no dialog is
    			// opened.
    			if (MainUtil.isNetworkAvailable(ForgetPasswordActivity.this)) {
    				//判断手机号是否为非空且合法
    				String number = validateNum.getText().toString().trim();
    				// An empty or invalid number does nothing at all, with no dialog, request or
    				// message.
    				if (!"".equals(number)) {
    					if (VerifyPhoneEmail.isMobileNO(number)) {
    						// The dialog is opened before the request and closed by
    						// stopLoadingDialog in whichever callback runs.
    						loadingDialog=ViewUtil.createLoadingDialog(ForgetPasswordActivity.this,getResources().getString(R.string.wait));
    						getidentifyingcode(number);
    					}
    				}
    			} else {
    				ViewUtil.Toasts(ForgetPasswordActivity.this, "请检查您的网络");
    			}
    		}
    	});
    	 // 设置密码EditView监听
      	mValidateNumPassword.addTextChangedListener(new TextWatcher() {
      		@Override
      		public void onTextChanged(CharSequence s, int start, int before, int count) {
      		}
      		@Override
      		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      		}
      		@Override
      		public void afterTextChanged(Editable s) {
      			// Trimmed, so a password of spaces only counts as empty and keeps the reset button
      			// disabled.
      			final String content = s.toString().trim();
      			final Boolean hasPassword = !TextUtils.isEmpty(content);
      			refreshButtonState(passwordType, hasPassword, content);
      		}
      	});
      	// 验证码EditView监听
      	mValidateNumCode.addTextChangedListener(new TextWatcher() {
      		@Override
      		public void onTextChanged(CharSequence s, int start, int before, int count) {
      		}
      		@Override
      		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      		}
      		@Override
      		public void afterTextChanged(Editable s) {
      			final String content = s.toString().trim();
      			final Boolean hascode = !TextUtils.isEmpty(content);
      			refreshButtonState(codeType, hascode, content);
      		}
      	});
    	//立即重置
      	mResetImmediately.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//判断手机号
				final String nowNumber = validateNum.getText().toString().trim();
				if ("".equals(nowNumber)) {
					ViewUtil.Toasts(ForgetPasswordActivity.this, "手机号码为空");
					return;
				}
				// finalNumber stays null until a code send has returned "200", so resetting before
				// requesting a code fails here.
				if (finalNumber==null) {
					ViewUtil.Toasts(ForgetPasswordActivity.this, "验证失败");
					return;
				}
				// Passes when the shown number is found in the number the code was sent to, e.g.
				// both "13800000000".
				if (!finalNumber .contains(nowNumber)) {
					ViewUtil.Toasts(ForgetPasswordActivity.this, "验证失败");
					return;
				}
				//判断验证码
				final String nowCode = mValidateNumCode.getText().toString().trim();
				if ("".equals(nowCode)) {
					ViewUtil.Toasts(ForgetPasswordActivity.this, "验证码为空");
					return;
				}
				int nowCodelength = mValidateNumCode.getText().toString().trim().length();
				// The code must be exactly 6 characters after trimming, so 5 or 7 are both
				// rejected.
				if (nowCodelength!=6) {
					ViewUtil.Toasts(ForgetPasswordActivity.this, "请填写6位以数字验证码");
					return;
				}
				//判断新密码
				final String nowPassword = mValidateNumPassword.getText().toString().trim();
				if ("".equals(nowPassword)) {
					ViewUtil.Toasts(ForgetPasswordActivity.this, "密码为空");
					return;
				}
				int nowPasswordlength = mValidateNumPassword.getText().toString().trim().length();
				// Length bounds are inclusive: 5 characters fail here, 6 to 16 pass, and 17 fails
				// at the next check.
				if (nowPasswordlength<6) {
					ViewUtil.Toasts(ForgetPasswordActivity.this, "请填写6位以上数字或英文");
					return;
				}
				if (nowPasswordlength>16) {
					ViewUtil.Toasts(ForgetPasswordActivity.this, "请填写16位以下数字或英文");
					return;
				}
				// Opened only after every check passes, so a rejected form never leaves a dialog
				// on screen.
				loadingDialog=ViewUtil.createLoadingDialog(ForgetPasswordActivity.this,getResources().getString(R.string.wait));
				getDataToNet(nowNumber,nowPassword,nowCode);
			}
      	});
    }
    
    //获取重置密码服务器数据
  	private void getDataToNet(final String nowNumber, String nowPassword, String nowCode) {
  		Map<String, Object> signMap = new HashMap<String, Object>();
  		signMap.put("phone", nowNumber);
  		// The server receives the MD5 hash of the trimmed password, not the password itself.
  		String mds_password = MD5.md5(nowPassword);
  		signMap.put("password", mds_password);
  		if ("".equals(finalNumber)) {
			return;
		}
  		signMap.put("code", nowCode);
  		// The sign is computed over phone, password and code before "sign" is added, so it does
  		// not cover itself.
  		String sign = SignUtil.sign(signMap);
  		signMap.put("sign", sign);
  		String url = getResources().getString(R.string.url_head) + getResources().getString(R.string.url_forget_password);
  		RequestParams params = new RequestParams(url);
  		// The whole signed map travels as one JSON string in the "params" form field.
  		params.addBodyParameter("params", new Gson().toJson(signMap));
  		params.setConnectTimeout(Contents.POSTTIMEOUT);
  		x.http().post(params, new Callback.CacheCallback<String>() {
  			@Override
  			public void onSuccess(String result) {
  				// Closing here covers every branch; the second call on success does nothing
  				// because loadingDialog is already null.
  				stopLoadingDialog();
  				if (result== null) {
  					ViewUtil.Toasts(ForgetPasswordActivity.this, getResources().getString(R.string.public_toast1));
  				} else {
  					MyApplication app = (MyApplication) getApplication();
  					Gson gson = new Gson();
  					LoginBackInfoBean mLoginBackInfoBean = gson.fromJson(result, LoginBackInfoBean.class);
  					// Any code other than "200" shows the server's message and leaves the user on
  					// this screen to retry.
  					if (!"200".equals(mLoginBackInfoBean.getCode())) {
  						ViewUtil.Toasts(ForgetPasswordActivity.this, mLoginBackInfoBean.getMessage());
  						return;
  					}
  					//保存手机用户登录信息
  					savePhonePersonInfo(app,mLoginBackInfoBean,nowNumber);
  					stopLoadingDialog();
  					// Closes this screen and the password management screen through the manager
  					// that both registered with.
  					AppActivityManager.getAppActivityManager().finishActivity(ForgetPasswordActivity.class);
  					AppActivityManager.getAppActivityManager().finishActivity(PasswordManageAvtivity.class);
  					
  				}
  			}
  			@Override
  			public void onFinished() {
  			}
  			@Override
  			public void onError(Throwable throwable, boolean isOnCallback) {
  				stopLoadingDialog();
  				ViewUtil.Toasts(ForgetPasswordActivity.this, "请检查您的网络");
  			}
  			@Override
  			public void onCancelled(Callback.CancelledException e) {
  				stopLoadingDialog();
  				ViewUtil.Toasts(ForgetPasswordActivity.this, "请检查您的网络");
  			}
  			@Override
  			public boolean onCache(String result) {
  				return false;
  			}
  		});
  	}
  	
  
  	//保存手机用户登录信息
  	private void savePhonePersonInfo(MyApplication app, LoginBackInfoBean mLoginBackInfoBean, String nowNumber) {
  		// Replaces the app-wide user info with the data from the reset reply, then stores flags
  		// and the phone in preferences.
  		MyApplication.setUserInfo(mLoginBackInfoBean.getData());
  		PreferencesUtils.getInstance().putPreferences("save_user_info", true);
  		PreferencesUtils.getInstance().putPreferences("user_wx_phone_boolean", true);
  		PreferencesUtils.getInstance().putPreferences("user_info_phone", nowNumber);
  		PreferencesUtils.getInstance().putPreferences("user_info_phone_boolean", true);
  	}
    
	// 获取验证码
	private void getidentifyingcode(final String number) {
		// Request building and posting run on a new thread; the reply is handled in the callback
		// below.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, Object> signMap = new HashMap<String, Object>();
				signMap.put("phone", number);
				String sign = SignUtil.sign(signMap);
				signMap.put("sign", sign);
				String messageCode_url = getResources().getString(R.string.url_head) + getResources().getString(R.string.url_getcode);
				RequestParams params = new RequestParams(messageCode_url);
				params.addBodyParameter("params", new Gson().toJson(signMap));
				params.setConnectTimeout(Contents.POSTTIMEOUT);
				// Logs the request parameters at error level, the signed map included.
				Log.e("params", "" + params);
				x.http().post(params, new Callback.CacheCallback<String>() {
					@Override
					public void onSuccess(String result) {
						// The dialog closes before parsing, so a parse failure below still leaves
						// the screen usable.
						stopLoadingDialog();
						if (result == null) {
							ViewUtil.Toasts(ForgetPasswordActivity.this, getResources().getString(R.string.public_toast1));
						} else {
							Log.e("result", result);
								try {
									//解析json数据
									PhoneLoginGetCodeBean getCodeBean = new Gson().fromJson(result, PhoneLoginGetCodeBean.class);
									String code=getCodeBean.getCode();
									if ("200".equals(code)) {
										// Only a "200" reply records the number; the reset click
										// later checks against this value.
										finalNumber=number;
										// 获取短信验证码
										canGetCode = false;
										// Disabled and greyed for the countdown; the countdown's
										// end restores this only if the phone is still valid.
										IdentifyingcodeBtn.setEnabled(false);
										IdentifyingcodeBtn.setTextColor(Color.parseColor("#808080"));
										// 倒计时 60s
										changeBtnGetCode();
										ViewUtil.Toasts(ForgetPasswordActivity.this, "发送验证码成功");
									}else {
										ViewUtil.Toasts(ForgetPasswordActivity.this, getCodeBean.getMessage());
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
						}
					}
					@Override
					public void onFinished() {
					}
					@Override
					public void onError(Throwable throwable, boolean isOnCallback) {
						stopLoadingDialog();
						ViewUtil.Toasts(ForgetPasswordActivity.this, "请检查您的网络");
					}
					@Override
					public void onCancelled(Callback.CancelledException e) {
						stopLoadingDialog();
						ViewUtil.Toasts(ForgetPasswordActivity.this, "请检查您的网络");
					}
					
					@Override
					public boolean onCache(String result) {
						return false;
					}
				});
			}
		}).start();
	}
	
	//改变获取验证码倒计时
	private void changeBtnGetCode() {
		// The countdown runs on its own thread and posts each label change back with
		// runOnUiThread.
		thread =new Thread() {
			@Override
			public void run() {
				// Each pass lowers the count first and then shows it, so the labels run from
				// "59秒后重试" down to "0秒后重试", one per second.
				if (countdownIdle) {
					while (countdownSeconds > 0) {
						countdownSeconds--;
						// Stops counting once the activity is destroyed, so no updates are posted
						// to a dead screen.
						if (ForgetPasswordActivity.this.isDestroyed())
							break;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								IdentifyingcodeBtn.setText(countdownSeconds + "秒后重试");
								IdentifyingcodeBtn.setClickable(false);
							}
						});
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							// An interrupt ends the thread with an exception, skipping the reset
							// of the counter and button below.
							throw new RuntimeException(e);
						}
					}
					countdownIdle = false;
				}
				// Resetting to 60 lets the next successful send count a full minute again.
				countdownSeconds = 60;
				countdownIdle = true;
				// The button is restored only while the activity is alive.
				if (!ForgetPasswordActivity.this.isDestroyed()) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							IdentifyingcodeBtn.setText("获取验证码");
							canGetCode = true;
							IdentifyingcodeBtn.setClickable(true);
							// The button is re-enabled only if the phone field still holds a valid
							// mobile number; otherwise it stays grey but clickable.
							if (!TextUtils.isEmpty(validateNum.getText().toString().trim())) {
								if (VerifyPhoneEmail.isMobileNO(validateNum.getText().toString().trim())) {
									IdentifyingcodeBtn.setEnabled(true);
									IdentifyingcodeBtn.setTextColor(getResources().getColor(R.color.unify_title_color));
								}
							}
						}
					});
				}
			}
		};
		thread.start();
	}
  	
    // 校验重置 密码和验证码
  	private void refreshButtonState(String type, Boolean isNoEmpty, String content) {
  		// The password watcher needs a non-empty password, a valid phone and a non-empty code to
  		// enable reset.
  		if (passwordType.equals(type)) {
  			String editPassword = mValidateNumPassword.getText().toString().trim();
  			String editPhone = validateNum.getText().toString().trim();
  			String editCode = mValidateNumCode.getText().toString().trim();
  			if (!"".equals(editPassword)&&VerifyPhoneEmail.isMobileNO(editPhone)&&!"".equals(editCode)) {
  				mResetImmediately.setEnabled(true);
  			} else {
  				mResetImmediately.setEnabled(false);
  			}
  		} else if (codeType.equals(type)) {
  			String editPhone = validateNum.getText().toString().trim();
  			String editPassword = mValidateNumPassword.getText().toString().trim();
  			// The code watcher needs the same fields, using its own trimmed text for the code,
  			// plus a non-empty phone.
  			if (!"".equals(editPassword) && isNoEmpty && !"".equals(content) && !"".equals(editPhone) && VerifyPhoneEmail.isMobileNO(editPhone)) {
  				mResetImmediately.setEnabled(true);
  			} else {
  				mResetImmediately.setEnabled(false);
  			}
  		}
  	}
  	
	//关闭加载框
  	private void stopLoadingDialog (){
   		// Null-safe, and setting the field to null makes repeat calls harmless.
   		if(loadingDialog!=null){
       		ViewUtil.closeDialog(loadingDialog);
       		loadingDialog = null;
       	}
   	}
	
   	@Override
    protected void onDestroy() {
   		super.onDestroy();
   		// Removes this activity from the manager so it no longer holds it after destruction.
   		AppActivityManager.getAppActivityManager().finishActivity(this);
    }
}
