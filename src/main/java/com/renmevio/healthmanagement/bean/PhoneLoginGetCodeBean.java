package com.renmevio.healthmanagement.bean;

/**
 * Reply of url_getcode: code "200" when the SMS code was sent.
 */
public class PhoneLoginGetCodeBean {

    private String code;
    private String message;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
