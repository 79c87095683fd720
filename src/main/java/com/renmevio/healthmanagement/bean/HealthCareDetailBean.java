/*
 * Holds a code, data and message envelope for one item. Inside it, createBy, lastUpdateBy and
 * remarks are typed Object, so callers must check or convert them before using them as text.
 */
package com.renmevio.healthmanagement.bean;

public class HealthCareDetailBean {

    public String code;
    public DataBean data;
    public String message;

    public static class DataBean {

        public String content;
        public Object createBy;
        public String createDate;
        public String id;
        public String hasCollect;
        public Object lastUpdateBy;
        public String lastUpdateDate;
        public Object remarks;
        public String title;
        public String type;
    }
}
