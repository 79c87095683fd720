/*
 * Builds a new inspection-archive entry from a category picked from a fixed list, a check date
 * from a date picker, a hospital name and photos, then posts it to the server. Photos are uploaded
 * one at a time as they are picked: onClick opens the picker, onActivityResult passes the result
 * to addPhotos, which shows a thumbnail, re-encodes the image through saveFile and hands that file
 * to uploadImage, and each image path the server returns is kept in imagelist. submit checks the
 * fields and sends imagelist with them through submitArchive, which closes the screen on a
 * response. Leaving by the back key or the header button instead asks the server to delete the
 * images already uploaded. loadingDialog is shared by the network callbacks and is always closed
 * through stopProgressDialog.
 */
package com.renmevio.healthmanagement.activity.healthmanagement;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.R;
import com.renmevio.healthmanagement.activity.AppActivityManager;
import com.renmevio.healthmanagement.bean.NetBackInfoImg;
import com.renmevio.healthmanagement.bean.appUserImagesbean;
import com.renmevio.healthmanagement.intent.PhotoPickerIntent;
import com.renmevio.healthmanagement.photopicker.SelectModel;
import com.renmevio.healthmanagement.util.Contents;
import com.renmevio.healthmanagement.util.JsonUtil;
import com.renmevio.healthmanagement.util.MainActivityUtils;
import com.renmevio.healthmanagement.util.MainUtil;
import com.renmevio.healthmanagement.util.ResponseEntity;
import com.renmevio.healthmanagement.util.SignUtil;
import com.renmevio.healthmanagement.util.ViewUtil;
import com.renmevio.healthmanagement.util.xUtilsImageUtils;
import com.renmevio.healthmanagement.view.LimitEditText;
import com.renmevio.healthmanagement.view.pickerview.TimePickerView;
import com.renmevio.healthmanagement.view.pickerview.listener.CustomListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.common.util.DensityUtil;
import org.xutils.common.util.KeyValue;
import org.xutils.http.RequestParams;
import org.xutils.http.body.MultipartBody;
import org.xutils.x;

/**
 * 新增检查档案
 */
public class AddFileQueryActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView head_back;
    private TextView head_title;
    /**
     * Local paths of every photo picked so far; addPhotos appends to it and hides the add button
     * when its size reaches three.
     */
    public ArrayList<String> imagePaths = new ArrayList<>();
    private LinearLayout addfilequery_choicecategory, addfilequery_checkdate, addfilequery_ly_pic;
    private ImageView addfilequery_addpoto;
    private TextView addfilequery_save, addfilequery_tv_choicecategory, addfilequery_tv_checkdate;
    private LimitEditText addfilequery_et_hospital;
    private MyApplication app;
    /**
     * Holds the parsed response of the latest delete or submit call; only its message field is
     * read.
     */
    private appUserImagesbean appUserImagesbean;
    private TimePickerView pvCustomTime;                    //日期
    /**
     * Empty until a category is chosen, then the 1-based index of the chosen label as a string, so
     * "1" is the first item; submit refuses to send while it is empty.
     */
    private String category = "";
    /**
     * Created in addPhotos just before an upload and set back to null by stopProgressDialog.
     */
    private Dialog loadingDialog;
    /**
     * Server-side image paths from successful uploads, in upload order; these are the paths
     * submitted with the archive, or deleted on the server when the screen is left.
     */
    private List<String> imagelist = new ArrayList<>();
    /**
     * Set by saveFile, and cleared when a pick cannot be saved, so only the file just written is
     * uploaded.
     */
    private File myCaptureFile;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainUtil.setStatusBarColor(AddFileQueryActivity.this, getResources().getColor(R.color.unify_title_color));
        setContentView(R.layout.addfilequeryactivity);
        // Registers this screen with the app-wide activity manager; onDestroy hands it back
        // through finishActivity.
        AppActivityManager.getAppActivityManager().addActivity(this);
        // initView must run first, because initevent writes to head_title, which initView looks
        // up.
        initView();
        initevent();
    }

    private void initevent() {
        // The picker is built once here, so the date row's click only has to show it.
        initCustomTimePicker();
        head_title.setText("新增档案");
    }


    private void initView() {
        app = (MyApplication) getApplication();
        head_back = findViewById(R.id.head_back);
        head_back.setOnClickListener(this);
        head_title = findViewById(R.id.head_title);
        addfilequery_choicecategory = findViewById(R.id.addfilequery_choicecategory);
        addfilequery_choicecategory.setOnClickListener(this);
        addfilequery_checkdate = findViewById(R.id.addfilequery_checkdate);
        addfilequery_checkdate.setOnClickListener(this);
        addfilequery_addpoto = findViewById(R.id.addfilequery_addpoto);
        addfilequery_addpoto.setOnClickListener(this);
        addfilequery_ly_pic = findViewById(R.id.addfilequery_ly_pic);
        addfilequery_save = findViewById(R.id.addfilequery_save);
        addfilequery_save.setOnClickListener(this);

        addfilequery_et_hospital = findViewById(R.id.addfilequery_et_hospital);
        addfilequery_et_hospital.setOnClickListener(this);
        addfilequery_tv_choicecategory = findViewById(R.id.addfilequery_tv_choicecategory);
        addfilequery_tv_checkdate = findViewById(R.id.addfilequery_tv_checkdate);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves every list untouched; data is read only on RESULT_OK.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 11 is the request code the add-photo click uses; 22 takes the same path without the
            // log line, and both read the "select_result" string list.
            case 11:
                Log.e("data", data.getStringArrayListExtra("select_result").toString());
                addPhotos(data.getStringArrayListExtra("select_result"));
                break;
            case 22:
                addPhotos(data.getStringArrayListExtra("select_result"));
                break;
        }
    }

    /**
     * Records every given path but displays and uploads only paths.get(0), so it expects a
     * non-empty list; the picker is limited to one photo per pick.
     */
    private void addPhotos(ArrayList<String> paths) {
        imagePaths.addAll(paths);
        // With one photo per pick, the add button disappears right after the third pick, when the
        // size becomes exactly 3.
        if (imagePaths.size() == 3) {
            addfilequery_addpoto.setVisibility(View.GONE);
        }
        LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // The thumbnail is fixed at 100 x 130 dp with a 5 dp top margin, converted to pixels for
        // the screen density; these values replace the MATCH_PARENT and WRAP_CONTENT passed to the
        // constructor.
        lps.width = DensityUtil.dip2px(100);
        lps.height = DensityUtil.dip2px(130);
        lps.setMargins(0, DensityUtil.dip2px(5), 0, 0);
        ImageView imageView = new ImageView(this);
        imageView.setLayoutParams(lps);
        xUtilsImageUtils.display1(imageView, paths.get(0));
        addfilequery_ly_pic.addView(imageView);
        Uri uri = Uri.parse("file://" + paths.get(0));
        if (uri != null) {
            Bitmap photo = MainActivityUtils.getBitmap(uri, AddFileQueryActivity.this);
            try {
                // Each pick rewrites the same small.png, so what is uploaded is always the latest
                // pick's re-encoded copy.
                saveFile(photo, "small.png");
                Thread.sleep(500);
            } catch (Exception e) {
                e.printStackTrace();
                // Neither an earlier photo nor a half-written file goes up in its place.
                myCaptureFile = null;
                ViewUtil.Toasts(AddFileQueryActivity.this, "上传失败");
            }
        }
        //先上传图片
        if (myCaptureFile != null) {
            // The dialog is closed by stopProgressDialog from the upload callbacks.
            loadingDialog = ViewUtil.createLoadingDialog(this, getResources().getString(R.string.wait));
            uploadImage(myCaptureFile);
        }

    }

    /**
     * Sets myCaptureFile before opening the stream, so if writing throws, the field points at a
     * partial file until addPhotos clears it. The content is JPEG at quality 80 even though
     * addPhotos passes a .png name.
     */
    public void saveFile(Bitmap bm, String fileName) throws IOException {
        String path = getSDPath() + "/revoeye/";
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            // mkdir creates only the revoeye folder itself, directly under the storage root.
            dirFile.mkdir();
        }
        myCaptureFile = new File(path + fileName);
        // The stream is closed in finally, so the file is released even when compress or flush
        // throws; the exception then reaches addPhotos.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
        try {
            bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
            bos.flush();
        } finally {
            bos.close();
        }
    }

    /**
     * Returns the external storage root as a string; Environment.getExternalStorageDirectory is
     * consulted only when the state is MEDIA_MOUNTED.
     */
    public static String getSDPath() {
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);//判断sd卡是否存在
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();//获取跟目录
        }
        return sdDir.toString();
    }

    /**
     * Nulling the field after closing makes repeated calls harmless, which matters because the
     * error branches and onFinished both call this for the same request.
     */
    private void stopProgressDialog() {
        if (loadingDialog != null) {
            ViewUtil.closeDialog(loadingDialog);
            loadingDialog = null;
        }
    }

    /**
     * Posts the file as a multipart part named "file" to url_head + url_personimg_upload. Only a
     * "200" code with a non-empty imgPath adds to imagelist; a null result, another code or a
     * network error shows an upload-failed toast.
     */
    private void uploadImage(File myCaptureFile) {
        if (myCaptureFile != null) {
            String url_head = getResources().getString(R.string.url_head);
            String path = getResources().getString(R.string.url_personimg_upload);
            String url = url_head + path;

            RequestParams params = new RequestParams(url);
            params.setAsJsonContent(true);//bodyType = application/json 设置这个
            params.setConnectTimeout(Contents.POSTTIMEOUT);


            List<KeyValue> list = new ArrayList<>();
            list.add(new KeyValue("file", myCaptureFile));
            MultipartBody body = new MultipartBody(list, "UTF-8");
            params.setRequestBody(body);

            x.http().post(params, new Callback.CacheCallback<ResponseEntity>() {
                @Override
                public boolean onCache(ResponseEntity result) {
                    // Returning false tells xUtils not to accept a cached result, so the response
                    // always comes from the network.
                    return false;
                }

                @Override
                public void onSuccess(ResponseEntity result) {
                    if (result == null) {
                        stopProgressDialog();
                        ViewUtil.Toasts(AddFileQueryActivity.this, "上传失败");
                        return;
                    }
                    Log.e("result", result.getResult());
                    // The response body is parsed as NetBackInfoImg JSON, and its code is compared
                    // as the string "200".
                    NetBackInfoImg netBackInfoImg = new Gson().fromJson(result.getResult(), NetBackInfoImg.class);
                    String code = netBackInfoImg.getCode();
                    if ("200".equals(code)) {
                        // An empty imgPath is skipped, so imagelist holds only paths the server
                        // actually returned.
                        if (!"".equals(netBackInfoImg.getData().getImgPath())) {
                            imagelist.add(netBackInfoImg.getData().getImgPath());//上传图片成功
                        }
                    } else {
                        stopProgressDialog();
                        ViewUtil.Toasts(AddFileQueryActivity.this, "上传失败");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    stopProgressDialog();
                    ViewUtil.Toasts(AddFileQueryActivity.this, "上传失败");
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    stopProgressDialog();
                }

                @Override
                public void onFinished() {
                    stopProgressDialog();
                }
            });
        }
    }

    //删除图片
    private void deletepic(List<String> piclist) {
        // Only "items" is signed; "sign" is added after SignUtil runs, so the signature is not
        // part of its own input. The whole map then goes as JSON in one "params" form field, the
        // same scheme submitArchive uses.
        Map<String, Object> signMap = new HashMap<String, Object>();
        signMap.put("items", piclist);
        //生成签名
        String sign = SignUtil.sign(signMap);
        signMap.put("sign", sign);
        String url_head = getResources().getString(R.string.url_head);
        String path = getResources().getString(R.string.url_appImgdelete);
        String url = url_head + path;
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("params", new Gson().toJson(signMap));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        Log.e("params", params + "");
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Log.e("result", result);
                if (result == null) {
                    stopProgressDialog();
                    ViewUtil.Toasts(AddFileQueryActivity.this, getResources().getString(R.string.public_toast1));
                    return;
                } else {
                    // The delete response is parsed only to log its message; nothing else on this
                    // screen depends on it.
                    appUserImagesbean = JsonUtil.parseJsonToBean(result, appUserImagesbean.class);
                    Log.e("deleteimg", appUserImagesbean.message);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                stopProgressDialog();
                ViewUtil.Toasts(AddFileQueryActivity.this, "请检查您的网络");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                stopProgressDialog();
                ViewUtil.Toasts(AddFileQueryActivity.this, "请检查您的网络");
            }

            @Override
            public void onFinished() {
                stopProgressDialog();
            }
        });
    }

    //提交档案
    private void submitArchive(List<String> piclist, String checkdate, String hospitalName, String leibie) {
        // Each uploaded path becomes {"imgPath": path, "type": "2"}, so two uploaded images give
        // an items list of two maps.
        List<Map<String, String>> mapList = new ArrayList<>();
        for (int i = 0; i < piclist.size(); i++) {
            Map<String, String> itemsmap = new HashMap<String, String>();
            itemsmap.put("imgPath", piclist.get(i));
            itemsmap.put("type", "2");
            mapList.add(itemsmap);
        }
        Map<String, Object> signMap = new HashMap<String, Object>();
        signMap.put("items", mapList);
        // leibie is the category string "1" to "5" from createleibeidialog.
        signMap.put("type", leibie);//检查类别
        // Requires app.getUserInfo() to be non-null, since its id is read directly.
        signMap.put("userId", app.getUserInfo().getId());//用户id
        signMap.put("checkDate", checkdate);//检查日期
        signMap.put("hospitalName", hospitalName);//医院名称
        //生成签名
        String sign = SignUtil.sign(signMap);
        // The signature covers items, type, userId, checkDate and hospitalName.
        signMap.put("sign", sign);
        String url_head = getResources().getString(R.string.url_head);
        String path = getResources().getString(R.string.url_appUserArchivesadd);
        String url = url_head + path;
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("params", new Gson().toJson(signMap));
        params.setConnectTimeout(Contents.POSTTIMEOUT);
        Log.e("params", params + "");
        x.http().post(params, new Callback.CacheCallback<String>() {
            @Override
            public boolean onCache(String result) {
                return false;
            }

            @Override
            public void onSuccess(String result) {
                Log.e("result", result);
                if (result == null) {
                    stopProgressDialog();
                    ViewUtil.Toasts(AddFileQueryActivity.this, getResources().getString(R.string.public_toast1));
                    return;
                } else {
                    // Any non-null response counts as done: its message is shown and the screen
                    // finishes, with no status code checked here.
                    appUserImagesbean = JsonUtil.parseJsonToBean(result, appUserImagesbean.class);
                    ViewUtil.Toasts(AddFileQueryActivity.this, appUserImagesbean.message);
                    finish();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {
                stopProgressDialog();
                ViewUtil.Toasts(AddFileQueryActivity.this, "请检查您的网络");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
                stopProgressDialog();
                ViewUtil.Toasts(AddFileQueryActivity.this, "请检查您的网络");
            }

            @Override
            public void onFinished() {
                stopProgressDialog();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super finishes the screen first; images still in imagelist were uploaded but never
        // submitted, so they are deleted on the server.
        super.onBackPressed();
        if (!imagelist.isEmpty()) {
            deletepic(imagelist);
        }
    }

    /**
     * 点击事件
     *
     * @param view
     */
    @Override
    public void onClick(View view) {
        // head_back does what onBackPressed does: delete uploaded images, then finish.
        switch (view.getId()) {
            case R.id.head_back://返回键
                if (!imagelist.isEmpty()) {
                    deletepic(imagelist);
                }
                finish();
                break;
            case R.id.addfilequery_choicecategory://分类

                createleibeidialog("选择检查类别");
                break;
            case R.id.addfilequery_checkdate://检查日期
                pvCustomTime.show();
                break;
            case R.id.addfilequery_addpoto://添加照片
                PhotoPickerIntent intent = new PhotoPickerIntent(AddFileQueryActivity.this);
                intent.setSelectModel(SelectModel.MULTI);
                intent.setShowCarema(true);
                // One photo per pick, which matches addPhotos's use of paths.get(0).
                intent.setMaxTotal(1);
                // 11 is the request code onActivityResult routes to addPhotos.
                startActivityForResult(intent, 11);
                break;
            case R.id.addfilequery_save://保存
                submit();
                break;


        }
    }


    /**
     * Shows five category labels; tapping one displays it and stores which + 1, so "B超项目" at index
     * 2 gives category "3". The fifth label has a trailing space, which is displayed as is.
     */
    private void createleibeidialog(String alertcontent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AddFileQueryActivity.this); // 先得到构造器
        builder.setTitle(alertcontent); //设置标题
        final String[] list = new String[]{"检验项目", "放射项目", "B超项目", "心电图项目", "其他项目 "};
        builder.setItems(list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addfilequery_tv_choicecategory.setText(list[which]);
                category = which + 1 + "";
            }
        });
        builder.show();

    }

    /**
     * Checks category, date, hospital name and image count in that order, and the first that fails
     * shows a toast and stops. The count is taken from imagelist (successful uploads), not
     * imagePaths, so a pick whose upload failed does not count.
     */
    private void submit() {
        if (category.equals("")) {
            ViewUtil.Toasts(AddFileQueryActivity.this, "请选择类别");
            return;
        }
        // This text is set only by the date picker, so empty means no date has been chosen.
        String checkdate = addfilequery_tv_checkdate.getText().toString().trim();
        if (checkdate.equals("")) {
            ViewUtil.Toasts(AddFileQueryActivity.this, "请选择检查日期");
            return;
        }
        String hospital = addfilequery_et_hospital.getText().toString().trim();
        if (TextUtils.isEmpty(hospital)) {
            ViewUtil.Toasts(AddFileQueryActivity.this, "请输入就诊医院名字");
            return;
        }
        if (imagelist.size() == 0) {
            ViewUtil.Toasts(AddFileQueryActivity.this, "至少添加一张图片");
            return;
        }
        submitArchive(imagelist, checkdate, hospital, category);


    }

    //日期选择器
    private void initCustomTimePicker() {
        // The picker opens on today and allows dates from 1 January 1920 (month 0 is January) up
        // to today.
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        startDate.set(1920, 0, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.set(endDate.get(Calendar.YEAR), endDate.get(Calendar.MONTH), endDate.get(Calendar.DATE));
        pvCustomTime = new TimePickerView.Builder(this,
                new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelect(Date date, View v) {
                        if (date != null) {
                            // Formatted through getTime; submit later reads this text back as the
                            // check date.
                            addfilequery_tv_checkdate.setText(getTime(date));
                        }
                    }
                })
                .setTextColorCenter(getResources().getColor(R.color.unify_title_color))
                .setDate(selectedDate)
                .setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {

                    @Override
                    public void customLayout(View v) {

                        // The custom layout's finish button pushes the selected date to
                        // onTimeSelect through returnData, then dismisses the picker.
                        final TextView tvSubmit = v.findViewById(R.id.tv_finish);

                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                pvCustomTime.returnData();
                                pvCustomTime.dismiss();
                            }
                        });

                    }
                })
                //年月日时分秒 的显示与否
                .setType(new boolean[]{true, true, true, false, false, false})
                .isCenterLabel(false)
                .setDividerColor(getResources().getColor(R.color.unify_title_color))
                .build();
    }

    /**
     * Uses the default locale and time zone, with year, month and day only.
     */
    private String getTime(Date date) {//可根据需要自行截取数据显示
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        return format.format(date);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this screen from the app-wide activity manager.
        AppActivityManager.getAppActivityManager().finishActivity(this);
    }


}
