package com.renmevio.healthmanagement.bean;

/**
 * A folder row of QueryFileQueryListBean with the selection state of the edit list.
 */
public class QueryFileQueryListisCheckBean {

    public static class DataBean extends QueryFileQueryListBean.DataBean {

        public boolean ischeck;

        public DataBean(String year, String id, String ids, String time, String userId, boolean ischeck) {
            super(year, id, ids, time, userId);
            this.ischeck = ischeck;
        }

        public String getIds() {
            return ids;
        }

        public boolean getIscheck() {
            return ischeck;
        }

        public void setIscheck(boolean ischeck) {
            this.ischeck = ischeck;
        }
    }
}
