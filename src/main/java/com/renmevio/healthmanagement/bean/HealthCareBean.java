/*
 * Holds a code, data and message envelope around one page of items. Each item has only a title and
 * an id, and the paging counts are ints.
 */
package com.renmevio.healthmanagement.bean;

import java.util.List;

public class HealthCareBean {

    public String code;
    public DataBean data;
    public String message;

    public static class DataBean {

        public int currentPage;
        public int showCount;
        public int totalPage;
        public int totalResult;
        public List<ItemsBean> items;

        public static class ItemsBean {

            public String title;
            public String id;
        }
    }
}
