package com.renmevio.healthmanagement.bean;

/**
 * Reply of url_personimg_upload: data holds the path of the stored image.
 */
public class NetBackInfoImg {

    private String code;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private String imgPath;

        public String getImgPath() {
            return imgPath;
        }
    }
}
