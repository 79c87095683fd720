package com.renmevio.healthmanagement.bean;

/**
 * WeChat's reply to sns/userinfo (read with fastjson, which fills the public fields). sex is 1 for
 * male, 2 for female, 0 when unknown.
 */
public class WXUserInfo {

    public String openid;
    public String nickname;
    public int sex;
    public String city;
    public String province;
    public String headimgurl;

    public String getOpenid() {
        return openid;
    }

    public String getNickname() {
        return nickname;
    }

    public int getSex() {
        return sex;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }
}
