/*
 * Holds a code, message and data envelope for one record: a check date, a type and its images.
 * hospitalName is typed Object and needs a check before use as text.
 */
package com.renmevio.healthmanagement.bean;

import java.util.List;

public class QueryFileQueryDetailBean {

    public String code;
    public DataBean data;
    public String message;

    public static class DataBean {

        public Object hospitalName;
        public String checkDate;
        public String type;
        public List<ImagesBean> images;

        public static class ImagesBean {

            public String id;
            public String imgPath;
            public String type;

        }
    }
}
