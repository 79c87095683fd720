package com.renmevio.healthmanagement.bean;

/**
 * Reply of the user endpoints (login, register, password, phone, profile): data is the user.
 */
public class LoginBackInfoBean {

    private String code;
    private String message;
    private UserInfoBean data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public UserInfoBean getData() {
        return data;
    }
}
