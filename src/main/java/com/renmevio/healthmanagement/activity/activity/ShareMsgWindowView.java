/*
 * A bottom sheet with three rows. Either WeChat row wraps the given text in a text message and
 * sends it through the shared WeChat API object held by MyApplication, with the scene picked by
 * the row. Every click, 取消 included, closes the sheet. When WeChat is not installed, a toast is
 * shown and nothing is sent.
 */
package com.renmevio.healthmanagement.activity.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.renmevio.healthmanagement.MyApplication;
import com.renmevio.healthmanagement.util.ViewUtil;
import com.renmevio.healthmanagement.view.popup.BottomSheetWindow;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;

/**
 * 分享: a sheet at the bottom of the screen that sends the given text to a WeChat friend or to
 * WeChat moments. WeChat's reply comes back to WXEntryActivity.
 */
public class ShareMsgWindowView extends BottomSheetWindow implements View.OnClickListener {
    private Activity activity;
    private String text;
    private TextView friend, circle;

    public ShareMsgWindowView(Activity activity, String text) {
        super(activity);
        this.activity = activity;
        this.text = text;
        friend = addItem("微信好友");
        circle = addItem("微信朋友圈");
        TextView cancel = addItem("取消");
        friend.setOnClickListener(this);
        circle.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rows are matched by reference to the stored views; 取消 matches neither and only closes
        // the sheet.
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
        // The same text serves as the message's description.
        msg.description = text;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time makes each request's transaction tag different from the one before.
        req.transaction = "text" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        MyApplication.mWeixinAPI.sendReq(req);
    }
}
