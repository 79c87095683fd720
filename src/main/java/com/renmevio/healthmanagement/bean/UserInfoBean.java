package com.renmevio.healthmanagement.bean;

/**
 * The signed-in user. Some screens parse the whole login reply into this class only to read its
 * code, so it holds the reply's code as well.
 */
public class UserInfoBean {

    private String code;
    private String id;
    private String phone;
    private String name;
    private String weixinName;
    private String password;
    private String imgPath;
    private String birthDate;
    private String remarks;

    public String getCode() {
        return code;
    }

    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }

    public String getWeixinName() {
        return weixinName;
    }

    public String getPassword() {
        return password;
    }

    public String getImgPath() {
        return imgPath;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getRemarks() {
        return remarks;
    }
}
