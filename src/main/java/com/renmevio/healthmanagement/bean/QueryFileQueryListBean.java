/*
 * Holds a code, message and data envelope whose data is a list of entries with year, id, ids, time
 * and userId strings.
 */
package com.renmevio.healthmanagement.bean;

import java.util.List;

public class QueryFileQueryListBean {

    public String code;
    public String message;
    public List<DataBean> data;

    public static class DataBean {

        public String year;
        public String id;
        public String ids;
        public String time;
        public String userId;

        /**
         * This is the only constructor, so Java adds no no-argument one. Arguments map in order:
         * year, id, ids, time, userId.
         */
        public DataBean(String year, String id, String ids, String time, String userId) {
            this.year = year;
            this.id = id;
            this.ids = ids;
            this.time = time;
            this.userId = userId;

        }
    }
}
