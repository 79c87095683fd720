/*
 * Shows a drug's instruction text fetched from the server and lets the user toggle whether the
 * drug is collected. onCreate reads the drug name, id and originating screen from the Intent, then
 * getDateToNet posts a signed request whose reply fills dosage, hasCollect and the detail text.
 * The header checkbox uses isCollection to choose between getNetColl and getNetNoColl, and each of
 * these updates isCollection and the checkbox background from the reply code. Every request
 * callback calls stopProgressDialog, which closes whatever loadingDialog holds at that moment, and
 * the share button opens a ShareMsgWindowView with the fetched text.
 */
package com.renmevio.healthmanagement.activity.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.AppActivityManager;
import com.renmevio.healthmanagement.bean.DrugInstructionBean;
import com.renmevio.healthmanagement.permission.FePermissions;
import com.renmevio.healthmanagement.permission.PermissionSettingDialog;
import com.renmevio.healthmanagement.photopicker.PhotoPagerAdapter;
import com.renmevio.healthmanagement.photopicker.widget.ViewPagerFixed;
import com.renmevio.healthmanagement.util.Contents;
import com.renmevio.healthmanagement.util.MainUtil;
import com.renmevio.healthmanagement.util.SignUtil;
import com.renmevio.healthmanagement.util.ViewUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 *
 * 药品说明书
 *
 */
public class DrugInstructionsActivity extends Activity{

	private ImageView mHeadBack;
	private TextView mHeadTitle;
	private CheckBox mheadCollection;
	private LinearLayout mManufacturersRecommend;
	private LinearLayout mNearbyDrugstore;
	private TextView mDrugsName;
	private TextView mDrugsDetail;
	private ImageView share;
	/**
	 * Compared with the "type_activity" extra after loading; only a match on the collection value
	 * lets the server's hasCollect change the heart state.
	 */
	private String TYPE_ACTIVITY_HISTORICAL = "historical";
	private String TYPE_ACTIVITY_COLLECTION = "drugcolleciton";
	private String type_activity; //者歌界面判断从哪个界面跳进来的   历史记录？收藏界面？用于判断改变红心按钮状态
	/**
	 * Starts at "0" and is changed only by collect or cancel replies, or by the load reply when
	 * type_activity matches the collection value.
	 */
	private String isCollection = "0"; //标志是否已收藏 0 未收藏 ，1收藏
	private  ViewPagerFixed mViewPager;//展示图片Pager
	private  PhotoPagerAdapter mPagerAdapter;
	private  Dialog loadingDialog;
	private  MyApplication app;
	private  String dosage; //说明书内容
	private String name;
	private String drugId;
	/**
	 * First taken from the Intent, then overwritten by the server reply in getDateToNet.
	 */
	private String hasCollect ;
	/**
	 * Sent as the "type" field of the detail request and never changed.
	 */
	private String type = "2";
	//微信分享
	private IWXAPI api;
	private ShareMsgWindowView shareMsgWindowView;
	private LinearLayout btn;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainUtil.setStatusBarColor(this, getResources().getColor(R.color.unify_title_color));
		setContentView(R.layout.activity_drugs_specifications);
		AppActivityManager.getAppActivityManager().addActivity(this);


		// The result arrives in onRequestPermissionsResult with request code 110, where a denial
		// leads to showPermissionSettingDialog.
		FePermissions.with(this)
				.permissions(new String[]{
						Manifest.permission.READ_PHONE_STATE})
				.rationaleMessage(getResources().getString(R.string.permission_msg_base_info))
				.requestCode(110)
				.request();
		// The app is registered on the IWXAPI handle here, before any share can happen.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		// findView must run before bindData and setListener because they use the views it assigns;
		// it also sets app, which the getDateToNet call below reads.
		findView();
		bindData();
		setListener();

		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		type_activity = intent.getStringExtra("type_activity");
		drugId = intent.getStringExtra("drugId");
		hasCollect = intent.getStringExtra("hasCollect");
		// With a null or empty name, mDrugsName keeps the text from the layout.
		if (name != null && !"".equals(name)) {
			mDrugsName.setText(name);
		}
		//初始化dialog
		loadingDialog = ViewUtil.createLoadingDialog(DrugInstructionsActivity.this, getResources().getString(R.string.wait));

		//			获取网络数据
		getDateToNet(app.getUserInfo().getId(), drugId);
	}

	private void findView() {
		//获取全局变量
		app = (MyApplication) getApplication();
		mHeadBack = findViewById(R.id.head_back);
		mHeadTitle = findViewById(R.id.head_title);
		mheadCollection = findViewById(R.id.head_collection);
		mManufacturersRecommend = findViewById(R.id.manufacturers_recommend);
		mNearbyDrugstore = findViewById(R.id.nearby_drugstore);
		mDrugsName = findViewById(R.id.drugs_name);
		mDrugsDetail = findViewById(R.id.drugs_detail);
		share = findViewById(R.id.share);
		btn = findViewById(R.id.btn);


	}

	private void bindData() {
		mHeadTitle.setText("专业说明书");
	}

	private void setListener() {
		mHeadBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// The action is chosen by the isCollection string, not by the checkbox's checked state.
		mheadCollection.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//是否有网络
				if (MainUtil.isNetworkAvailable(DrugInstructionsActivity.this)) {
					String uid = app.getUserInfo().getId();
					//判断收藏状态
					if ("0".equals(isCollection)) {
						// Collecting needs both a non-empty uid and a non-empty drugId; otherwise
						// only a toast is shown and no request is sent.
						if (uid != null && !"".equals(uid)  && drugId != null && !"".equals(drugId)) {
							// A new dialog replaces loadingDialog, so the stopProgressDialog call
							// in the reply closes this one.
							loadingDialog = ViewUtil.createLoadingDialog(DrugInstructionsActivity.this, getResources().getString(R.string.wait));
							getNetColl(uid, drugId);
						}else {
							ViewUtil.Toasts(DrugInstructionsActivity.this, "请检查您的网络");
						}
					}else if ("1".equals(isCollection)){
						// Cancelling checks only drugId before sending the request.
						if (drugId != null && !"".equals(drugId)) {
							loadingDialog = ViewUtil.createLoadingDialog(DrugInstructionsActivity.this, getResources().getString(R.string.wait));
							getNetNoColl(uid,drugId);
						}else {
							ViewUtil.Toasts(DrugInstructionsActivity.this, "请检查您的网络");
						}
					}
				}else {
					//没有网络
					ViewUtil.Toasts(DrugInstructionsActivity.this, getResources().getString(R.string.network_available));
				}
			}
		});

		mNearbyDrugstore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//跳转到 根据地址查询附近药店
				Intent intent = new Intent(DrugInstructionsActivity.this,MapNearbyDrugstoreActivity.class);
				startActivity(intent);
			}
		});

		// Shows a toast and does nothing else.
		mManufacturersRecommend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ViewUtil.Toasts(DrugInstructionsActivity.this, "亲,我们研发中!");
			}
		});
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// dosage stays null until getDateToNet succeeds, so the share button does nothing
				// before the detail has loaded.
				if (dosage != null && !"".equals(dosage)) {
					// This rewrites the dosage field itself, so later shares reuse the already
					// converted text; the detail view is not re-rendered.
					dosage = dosage.replace("<br>", "\n");
					shareMsgWindowView = new ShareMsgWindowView(DrugInstructionsActivity.this, dosage);
					shareMsgWindowView.setBackgroundAlpha(DrugInstructionsActivity.this, 0.5f);
					shareMsgWindowView.showUp2(btn, 0);
				}
			}
		});

	}

	/**
	 * The map holds drugId and userId, and SignUtil signs it before "sign" is added, so the
	 * signature covers only those two fields. The whole map then goes to the cancel URL as a
	 * single JSON string in the "params" body parameter.
	 */
	private void getNetNoColl(String userId, String id) {
		Map<String, Object> map = new HashMap<>();
		map.put("drugId", id);
		map.put("userId", userId);
		String sign = SignUtil.sign(map);
		map.put("sign", sign);
		String url = getResources().getString(R.string.url_head) + getResources().getString(R.string.url_cancel);
		final RequestParams params = new RequestParams(url);
		params.addBodyParameter("params", new Gson().toJson(map));
		params.setConnectTimeout(Contents.POSTTIMEOUT);
		Log.e("params", params + "");
		x.http().post(params, new Callback.CacheCallback<String>() {
			@Override
			public void onSuccess(String result) {
				stopProgressDialog();
				Log.e("result", result + "");
				if (result == null) {
					ViewUtil.Toasts(DrugInstructionsActivity.this, getResources().getString(R.string.public_toast1));
				} else {
					try {
						JSONObject jb = new JSONObject(result);
						// jb.get throws a JSONException when "code" is missing; the catch below
						// then leaves isCollection and the icon unchanged.
						String code = jb.get("code").toString();
						if ("200".equals(code)) {
							//成功
							mheadCollection.setBackground(getResources().getDrawable(R.mipmap.no_collection));
							isCollection = "0";
							ViewUtil.Toasts(DrugInstructionsActivity.this, "取消成功");
						} else {
							// Any code other than "200" keeps the state at collected, and the icon
							// is not touched.
							isCollection = "1";
							ViewUtil.Toasts(DrugInstructionsActivity.this, "取消失败");
						}
					}catch (Exception e) {
						// A malformed reply only prints the stack trace; the loading dialog has
						// already been closed above.
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				// On an error or a cancel, isCollection keeps its value, so the next click tries
				// the cancel again.
				stopProgressDialog();
				ViewUtil.Toasts(DrugInstructionsActivity.this, "取消失败");
			}

			@Override
			public void onCancelled(CancelledException e) {
				stopProgressDialog();
				ViewUtil.Toasts(DrugInstructionsActivity.this, "取消失败");
			}

			@Override
			public void onFinished() {

			}

			@Override
			public boolean onCache(String s) {
				// Returning false means a cached string is not accepted as the result.
				return false;
			}
		});
	}


	/**
	 * Mirrors getNetNoColl with the collect URL: a "200" reply sets isCollection to "1" and shows
	 * the collected icon.
	 */
	private void getNetColl(String userId, String id) {
		Map<String,Object> map = new HashMap<>();
		map.put("userId",userId);
		map.put("drugId",id);

		String sign = SignUtil.sign(map);
		map.put("sign",sign);
		String url = getResources().getString(R.string.url_head) + getResources().getString(R.string.url_collect);
		final RequestParams params = new RequestParams(url);
		params.addBodyParameter("params",new Gson().toJson(map));
		params.setConnectTimeout(Contents.POSTTIMEOUT);
		Log.e("params",params+"");
		x.http().post(params, new Callback.CacheCallback<String>() {
			@Override
			public void onSuccess(String result) {

				stopProgressDialog();
				Log.e("result",result+"");
				if (result == null ) {
					ViewUtil.Toasts(DrugInstructionsActivity.this, getResources().getString(R.string.public_toast1));
				}else {
					try {
						JSONObject jb = new JSONObject(result);
						String code = jb.get("code").toString();
						if ("200".equals(code)) {
							//成功
							mheadCollection.setBackground(getResources().getDrawable(R.mipmap.ok_collection));
							isCollection = "1";
							ViewUtil.Toasts(DrugInstructionsActivity.this, "成功收藏");
						}else {
							// A non-200 reply puts the state back to not collected, so the next
							// click tries to collect again.
							isCollection = "0";
							ViewUtil.Toasts(DrugInstructionsActivity.this, "成功失败");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				stopProgressDialog();
				ViewUtil.Toasts(DrugInstructionsActivity.this, "收藏失败");
			}

			@Override
			public void onCancelled(CancelledException e) {
				stopProgressDialog();
				ViewUtil.Toasts(DrugInstructionsActivity.this, "收藏失败");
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

	/**
	 * The null check and the reset make a second call a no-op, for example when two replies arrive
	 * after one dialog has already been closed.
	 */
	private  void  stopProgressDialog(){
		if (loadingDialog != null) {
			ViewUtil.closeDialog(loadingDialog);
			loadingDialog = null;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 权限被拒绝时弹出 “打开设置页面” 的对话框
		FePermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults,
				(requestCode1, permissions1, grantResults1, deniedMessage) ->
						showPermissionSettingDialog(requestCode1, permissions1, grantResults1, deniedMessage));
	}
	void showPermissionSettingDialog(int requestCode, String[] permissions, int[] grantResults, String deniedMessage) {

		// The dialog cannot be cancelled, and its positive button is wired to onBackClicked, which
		// finishes this screen.
		new PermissionSettingDialog.Builder(this)
				.setCancelable(false)
				.setMessage(getResources().getString(R.string.permission_msg_request_failed_phone))
				.setNeutralText(getResources().getString(R.string.permission_text_go_setting))
				.setPositiveText(getResources().getString(R.string.permission_text_i_know))
				.setPositiveListener(this::onBackClicked)
				.build()
				.show();
	}

	// 点击“我知道了”后关闭页面
	void onBackClicked(View v) {
		finish();
	}



	//	获取网络数据
	private void getDateToNet(String userId, String id) {
		Map<String,Object> map = new HashMap<>();
		map.put("drugId",id);
		map.put("type", type);
		map.put("userId",userId);

		String sign = SignUtil.sign(map);
		map.put("sign",sign);
		String url = getResources().getString(R.string.url_head) + getResources().getString(R.string.url_detail2);
		final RequestParams params = new RequestParams(url);
		params.addBodyParameter("params",new Gson().toJson(map));
		params.setConnectTimeout(Contents.POSTTIMEOUT);
		Log.e("params",params+"");
		x.http().post(params, new Callback.CacheCallback<String>() {
			@Override
			public void onSuccess(String result) {

				stopProgressDialog();
				Log.e("result",result+"");
				if (result == null ) {
					ViewUtil.Toasts(DrugInstructionsActivity.this, getResources().getString(R.string.public_toast1));
				}else {

					// Gson maps the reply onto DrugInstructionBean; any code other than "200"
					// changes nothing on screen.
					DrugInstructionBean mDrugInstructionBean = new Gson().fromJson(result,DrugInstructionBean.class);
					String code = mDrugInstructionBean.getCode();
					if ("200".equals(code)) {
						dosage = mDrugInstructionBean.getData().getContent();
						hasCollect = mDrugInstructionBean.getData().getHasCollect();
						// For the history entry point, isCollection stays at its starting "0"
						// whatever hasCollect says.
						if (TYPE_ACTIVITY_HISTORICAL.equals(type_activity)) {

						}else if (TYPE_ACTIVITY_COLLECTION.equals(type_activity)) {
							// Only the exact values "0" and "1" change the state; a null, empty or
							// other value leaves both the flag and the icon as they are.
							if (hasCollect != null && !"".equals(hasCollect)) {
								if ("0".equals(hasCollect)) {
									//未收藏
									isCollection = "0";
									mheadCollection.setBackground(getResources().getDrawable(R.mipmap.no_collection));

								}else if ("1".equals(hasCollect)) {
									isCollection = "1";
									mheadCollection.setBackground(getResources().getDrawable(R.mipmap.ok_collection));

								}
							}
						}
												//填充药品详情
							if (dosage != null && !"".equals(dosage)) {
								// Html.fromHtml renders markup such as "<br>" as line breaks;
								// empty content leaves the detail view unchanged.
								mDrugsDetail.setText(Html.fromHtml(dosage));
							}
					}
				}

			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				stopProgressDialog();
				ViewUtil.Toasts(DrugInstructionsActivity.this, "请检查您的网络");
			}

			@Override
			public void onCancelled(CancelledException e) {
				stopProgressDialog();
				ViewUtil.Toasts(DrugInstructionsActivity.this, "请检查您的网络");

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
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the addActivity call in onCreate, so the manager no longer keeps this screen.
		AppActivityManager.getAppActivityManager().finishActivity(this);
	}
}
