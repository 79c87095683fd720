package com.renmevio.healthmanagement.bean;

/**
 * The WeChat SDK's response copied through fastjson; code is the sign-in code of SendAuth.Resp.
 */
public class WXBaseRespEntity {

    public String code;

    public String getCode() {
        return code;
    }
}
