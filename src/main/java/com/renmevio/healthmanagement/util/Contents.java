/*
 * App-wide constants: integer codes for share and login actions, a request timeout value, WX
 * configuration strings and preference key names with the SP_ prefix.
 */
package com.renmevio.healthmanagement.util;

public class Contents {
    public static final int FRIEND_CIRCLE_WX_SHARE_CIRCLE = 5;
    public static final int FRIEND_CIRCLE_WX_SHARE_FRIEND = 4;
    /**
     * The six WX action codes, 0 to 5, are all distinct, so a single int can select among them,
     * with 0 meaning no action.
     */
    public static final int WX_NO_ACTION = 0;
    public static final int WX_SHARE_FRIEND = 1;
    public static final int WX_SHARE_CIRCLE = 2;
    public static final int WX_LOGIN = 3;
    public static final String WXAPPID = "YOUR_WX_APP_ID";
    public static final String DefaultWXAPPSecret = "YOUR_WX_APP_SECRET";
    public static final int POSTTIMEOUT = 4000;

    public static final String SP_IS_FIRST_START = "is_first_start";//判断是否是第一次进入应用程序
    public static final String SP_IS_FIRST_TIME_CREATE_CLUB = "is_first_time_create_club";//再第一次登陆成功之后，对用户是否是第一次初次创建俱乐部类别
    public static final String SP_IS_NEED_RELOGIN = "is_need_relogin";//是否需要重新登陆
    public static final String SP_PHONE_LOGIN_NUMBER = "sp_phone_login_number";//手机号
    public static final String SP_PHONE_LOGIN_SECRET = "sp_phone_login_secret";//密码
    public static final String SP_IS_NEED_COPY_ASSET = "is_need_copy_asset";//是否需要拷贝本地资源文件到sd
    public static final String SP_COPY_ASSET_APP_VERSION_NAME = "SP_COPY_ASSET_APP_VERSION_NAME";//用来拷贝本地assets资源文件记录的app版本


}
