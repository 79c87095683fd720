package com.renmevio.healthmanagement.activity.activity;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.util.ViewUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

/**
 * 分享: a sheet at the bottom of the screen that sends the given text to a WeChat friend or to
 * WeChat moments. WeChat's reply comes back to WXEntryActivity.
 */
public class ShareMsgWindowView extends PopupWindow implements View.OnClickListener {
    private Activity activity;
    private String text;
    private TextView friend, circle, cancel;

    public ShareMsgWindowView(Activity activity, String text) {
        super(activity);
        this.activity = activity;
        this.text = text;
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(0xffffffff);
        friend = item(content, "微信好友");
        circle = item(content, "微信朋友圈");
        cancel = item(content, "取消");
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0xffffffff));
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                setBackgroundAlpha(ShareMsgWindowView.this.activity, 1f);
            }
        });
    }

    private TextView item(LinearLayout content, String label) {
        TextView item = new TextView(activity);
        item.setText(label);
        item.setTextSize(16);
        item.setGravity(Gravity.CENTER);
        item.setPadding(0, 36, 0, 36);
        item.setOnClickListener(this);
        content.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return item;
    }

    /**
     * Shows the sheet at the bottom of the window that holds anchor, y pixels up.
     */
    public void showUp2(View anchor, int y) {
        showAtLocation(anchor, Gravity.BOTTOM, 0, y);
    }

    @Override
    public void onClick(View v) {
        if (v == friend) {
            share(SendMessageToWX.Req.WXSceneSession);
        } else if (v == circle) {
            share(SendMessageToWX.Req.WXSceneTimeline);
        }
        dismiss();
    }

    private void share(int scene) {
        if (!MyApplication.mWeixinAPI.isWXAppInstalled()) {
            ViewUtil.Toasts(activity, "请先安装微信再重试");
            return;
        }
        WXTextObject textObject = new WXTextObject();
        textObject.text = text;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        msg.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "text" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        MyApplication.mWeixinAPI.sendReq(req);
    }

    /**
     * Dims (alpha below 1) or restores (1) the activity's window behind the sheet.
     */
    public static void setBackgroundAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        activity.getWindow().setAttributes(lp);
    }
}
