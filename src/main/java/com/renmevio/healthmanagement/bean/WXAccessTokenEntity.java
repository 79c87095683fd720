package com.renmevio.healthmanagement.bean;

/**
 * WeChat's reply to sns/oauth2/access_token (read with fastjson, which fills the public fields).
 */
public class WXAccessTokenEntity {

    public String access_token;
    public String openid;

    public String getAccess_token() {
        return access_token;
    }

    public String getOpenid() {
        return openid;
    }
}
