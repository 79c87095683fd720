/*
 * Shows one health article and lets the user share it or collect it. onCreate reads the title and
 * article id from the launching intent and posts a signed request; the reply fills the title, the
 * collect icon and the body. The body HTML is rendered on a worker thread whose image getter
 * downloads each picture, and the result is posted back to the UI thread. Shared fields tie the
 * steps together: message feeds the share popup, messageId and isCollection drive the collect
 * button, and loadingDialog is closed by stopProgressDialog when a request ends.
 */
package com.renmevio.healthmanagement.activity.healthmanagement;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.AppActivityManager;
import com.renmevio.healthmanagement.activity.activity.ShareMsgWindowView;
import com.renmevio.healthmanagement.bean.HealthCareDetailBean;
import com.renmevio.healthmanagement.photopicker.PhotoPagerAdapter;
import com.renmevio.healthmanagement.photopicker.widget.ViewPagerFixed;
import com.renmevio.healthmanagement.util.Contents;
import com.renmevio.healthmanagement.util.JsonUtil;
import com.renmevio.healthmanagement.util.MainUtil;
import com.renmevio.healthmanagement.util.SignUtil;
import com.renmevio.healthmanagement.util.ViewUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 健康资讯详情页面
 */

public class HealthCareDetailActivity extends AppCompatActivity implements View.OnClickListener {


    private ImageView head_back;
    private TextView head_title;
    private CheckBox mheadCollection;
    private TextView healthcaredetail_content;
    private TextView healthcaredetail_title;
    private ImageView share;
    private ScrollView scrollview_text;
    /**
     * Article id from the intent extra "id"; it is sent as textImageId in the detail request.
     */
    private String id;
    private ShareMsgWindowView shareMsgWindowView;
    /**
     * Current loading dialog. Each request replaces it with a fresh one, and stopProgressDialog
     * sets it to null after closing it, so a second close does nothing.
     */
    private Dialog loadingDialog;
    private HealthCareDetailBean careDetailBean;
    /**
     * Collect state: "0" means not collected and "1" means collected. It starts at "0" and changes
     * only when a detail, collect or uncollect reply arrives.
     */
    private String isCollection = "0";
    /**
     * Raw HTML body from the detail reply, null until that reply succeeds. The share click
     * rewrites it in place.
     */
    private String message;
    /**
     * Server id of the loaded article, sent by the collect and uncollect requests.
     */
    private String messageId;
    private MyApplication app;
    /**
     * External storage root path, computed once when the activity object is constructed.
     */
    private final String path = Environment.getExternalStorageDirectory().getAbsolutePath();
    private IWXAPI api; // IWXAPI 是第三方app和微信通信的openapi接口
    private PhotoPagerAdapter mPagerAdapter;
    private ViewPagerFixed mViewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUtil.setStatusBarColor(this, getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.healthcaredetailactivity);
        AppActivityManager.getAppActivityManager().addActivity(this);
        // Creates the WeChat API handle kept in api and registers the app id with WeChat.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        initView();
        initevent();
    }


    /**
     * Looks up views and the application object. Only the back button is wired here; the share and
     * collect clicks are set in initevent.
     */
    private void initView() {
        app = (MyApplication) getApplication();
        head_back = findViewById(R.id.head_back);
        head_back.setOnClickListener(this);
        head_title = findViewById(R.id.head_title);
        mheadCollection = findViewById(R.id.head_collection);
        healthcaredetail_content = findViewById(R.id.healthcaredetail_content);
        healthcaredetail_title = findViewById(R.id.healthcaredetail_title);
        share = findViewById(R.id.share);
        scrollview_text = findViewById(R.id.scrollview_text);
    }

    private void initevent() {
        Intent intent = getIntent();
        head_title.setText(intent.getStringExtra("title"));
        id = intent.getStringExtra("id");
        // Creates the wait dialog before the detail request, so the request's callbacks have a
        // dialog to close.
        loadingDialog = ViewUtil.createLoadingDialog(HealthCareDetailActivity.this, getResources().getString(R.string.wait));
        loadArticle(id);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is shared until the detail request has filled message.
                if (message != null && !"".equals(message)) {
                    // Each <br> becomes a newline so the popup shows plain line breaks. The result
                    // is stored back into message, so later taps start from the converted text.
                    message=message.replace("<br>","\n");
                    shareMsgWindowView = new ShareMsgWindowView(HealthCareDetailActivity.this,message);
                    // Dims the activity window to half opacity behind the popup.
                    ShareMsgWindowView.setBackgroundAlpha(HealthCareDetailActivity.this, 0.5f);
                    shareMsgWindowView.showUp2(scrollview_text,0);
                }
            }
        });
        mheadCollection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network connection no request is sent and only the network toast
                // appears.
                if (MainUtil.isNetworkAvailable(HealthCareDetailActivity.this)) {
                    String userId = app.getUserInfo().getId();
                    // isCollection picks the request: "0" collects and "1" uncollects. Collecting
                    // also needs a non-empty userId, while uncollecting checks only messageId. A
                    // missing id gives the same toast as a network failure.
                    if ("0".equals(isCollection)) {
                        if (userId != null && !"".equals(userId) && messageId != null && !"".equals(messageId)) {
                            // A new dialog goes into the field so that this request's callback
                            // closes it.
                            loadingDialog = ViewUtil.createLoadingDialog(HealthCareDetailActivity.this, getResources().getString(R.string.wait));
                            getNetColl(userId, messageId);
                        } else {
                            ViewUtil.Toasts(HealthCareDetailActivity.this, "请检查您的网络");
                        }
                    } else if ("1".equals(isCollection)) {
                        if (messageId != null && !"".equals(messageId)) {
                            loadingDialog = ViewUtil.createLoadingDialog(HealthCareDetailActivity.this, getResources().getString(R.string.wait));
                            getNetNoColl(userId, messageId);
                        } else {
                            ViewUtil.Toasts(HealthCareDetailActivity.this, "请检查您的网络");
                        }
                    }
                } else {
                    ViewUtil.Toasts(HealthCareDetailActivity.this, getResources().getString(R.string.network_available));
                }
            }
        });
    }

    /**
     * 根据获取到的主题信息加载网络图片及文字
     *
     * @param id 主题id
     */
    private void loadArticle(String id) {
        // The body is one form field, "params", holding the JSON of textImageId, userId and sign.
        // sign is computed over the map before sign itself is added, so it covers only the first
        // two keys.
        Map<String, Object> map = new HashMap();
        map.put("textImageId", id);
        String userId = app.getUserInfo().getId();
        map.put("userId", userId);
        String sign = SignUtil.sign(map);
        map.put("sign", sign);
        // The endpoint is url_head followed by the detail path; both come from string resources.
        String url = getResources().getString(R.string.url_head) + getResources().getString(R.string.url_appTextImagedetail);
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("params", new Gson().toJson(map));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        Log.e("params", params + "");
        x.http().post(params, new Callback.CacheCallback<String>() {
            @RequiresApi(api = Build.VERSION_CODES.N)
            @Override
            public void onSuccess(String result) {
                // The dialog closes first, so it ends whatever the reply contains.
                stopProgressDialog();
                Log.e("result", result + "");
                if (result == null) {
                    ViewUtil.Toasts(HealthCareDetailActivity.this, getResources().getString(R.string.public_toast1));
                } else {
                    //如果请求成功
                    careDetailBean = JsonUtil.parseJsonToBean(result, HealthCareDetailBean.class);
                    // Any code other than "200" leaves the title, body and collect state untouched
                    // and shows no toast.
                    if (careDetailBean.code.equals("200")) {
                        // messageId is the id the collect and uncollect calls send; until this
                        // succeeds it stays null and the collect click is refused.
                        messageId = careDetailBean.data.id;
                        healthcaredetail_title.setText(careDetailBean.data.title);
                        String hasCollect = careDetailBean.data.hasCollect;
                        // A null, empty or unknown hasCollect keeps the current isCollection and
                        // icon.
                        if (hasCollect != null && !"".equals(hasCollect)) {
                            if ("0".equals(hasCollect)) {
                                isCollection = "0";
                                mheadCollection.setBackground(getResources().getDrawable(R.mipmap.no_collection));
                            } else if ("1".equals(hasCollect)) {
                                isCollection = "1";
                                mheadCollection.setBackground(getResources().getDrawable(R.mipmap.ok_collection));
                            }
                        }
                        message = careDetailBean.data.content;
                        // Html.fromHtml runs on a new thread because the image getter blocks on a
                        // download for each img tag. The finished Spanned goes back through
                        // runOnUiThread because views may only be changed on the UI thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Spanned sp = Html.fromHtml(message, new Html.ImageGetter() {
                                    public Drawable getDrawable(String source) {
                                        try {
                                            //下载图片
                                            URL picUrl = new URL(source);
                                            InputStream is = picUrl.openStream();
                                            Drawable d = Drawable.createFromStream(is, "");
                                            is.close();
                                            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                                            return d;
                                        } catch (Exception e) {
                                            return null;
                                        }
                                    }
                                }, null);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        healthcaredetail_content.setText(sp);
                                    }
                                });
                            }
                        }).start();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // A failed or cancelled detail request closes the dialog and shows the network
                // toast. The title and body stay empty, and messageId stays null.
                stopProgressDialog();
                ViewUtil.Toasts(HealthCareDetailActivity.this, "请检查您的网络");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                stopProgressDialog();
                ViewUtil.Toasts(HealthCareDetailActivity.this, "请检查您的网络");
            }

            @Override
            public void onFinished() {
            }

            @Override
            public boolean onCache(String s) {
                // Returning false means a cached copy is not trusted in place of the live reply.
                return false;
            }
        });
    }

    /**
     * 收藏接口
     *
     * @param userId
     * @param messageId
     */
    private void getNetColl(String userId, String messageId) {
        // Same signed params shape as loadArticle: userId and textImageId are signed before sign
        // is added.
        Map<String, Object> map = new HashMap();
        map.put("userId", userId);
        map.put("textImageId", messageId);
        String sign = SignUtil.sign(map);
        map.put("sign", sign);
        String url = getResources().getString(R.string.url_head) + getResources().getString(R.string.url_text_collect);
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("params", new Gson().toJson(map));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        Log.e("params", params + "");
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                stopProgressDialog();
                Log.e("result", result + "");
                if (result == null) {
                    ViewUtil.Toasts(HealthCareDetailActivity.this, getResources().getString(R.string.public_toast1));
                } else {
                    try {
                        // Only the code field is read. "200" marks the article collected and
                        // switches the icon; any other code sets the state back to "0". A reply
                        // that is not JSON or has no code is only logged, and the state and icon
                        // stay as they were.
                        String code = new JSONObject(result).get("code").toString();
                        if ("200".equals(code)) {
                            mheadCollection.setBackground(getResources().getDrawable(R.mipmap.ok_collection));
                            isCollection="1";
                            ViewUtil.Toasts(HealthCareDetailActivity.this, "成功收藏");
                        } else {
                            isCollection="0";
                            ViewUtil.Toasts(HealthCareDetailActivity.this, "收藏失败");
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // A transport failure leaves isCollection and the icon unchanged.
                stopProgressDialog();
                ViewUtil.Toasts(HealthCareDetailActivity.this, "收藏失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                stopProgressDialog();
                ViewUtil.Toasts(HealthCareDetailActivity.this, "收藏失败");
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
     * 取消收藏接口
     *
     * @param userId
     * @param messageId
     */
    private void getNetNoColl(String userId, String messageId) {
        // Mirrors getNetColl against the cancel endpoint. On "200" the state returns to "0" with
        // the empty icon; otherwise it stays "1".
        Map<String, Object> map = new HashMap();
        map.put("textImageId", messageId);
        map.put("userId", userId);
        String sign = SignUtil.sign(map);
        map.put("sign", sign);
        String url = getResources().getString(R.string.url_head) + getResources().getString(R.string.url_text_cancel);
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("params", new Gson().toJson(map));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        Log.e("params", params + "");
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public void onSuccess(String result) {
                stopProgressDialog();
                Log.e("result", result + "");
                if (result == null) {
                    ViewUtil.Toasts(HealthCareDetailActivity.this, getResources().getString(R.string.public_toast1));
                } else {
                    try {
                        // Same parsing as the collect reply; a parse failure is only logged.
                        String code = new JSONObject(result).get("code").toString();
                        if ("200".equals(code)) {
                            mheadCollection.setBackground(getResources().getDrawable(R.mipmap.no_collection));
                            isCollection="0";
                            ViewUtil.Toasts(HealthCareDetailActivity.this, "取消成功");
                        } else {
                            isCollection="1";
                            ViewUtil.Toasts(HealthCareDetailActivity.this, "取消失败");
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }


            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                // The dialog is closed here too, so a failed uncollect does not leave the wait
                // dialog on screen.
                stopProgressDialog();
                ViewUtil.Toasts(HealthCareDetailActivity.this, "取消失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                stopProgressDialog();
                ViewUtil.Toasts(HealthCareDetailActivity.this, "取消失败");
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
     * Closes the current dialog and clears the field, so later calls do nothing until a new dialog
     * is created.
     */
    private void stopProgressDialog() {
        if (loadingDialog != null) {
            ViewUtil.closeDialog(loadingDialog);
            loadingDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back:
                this.finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }

}
