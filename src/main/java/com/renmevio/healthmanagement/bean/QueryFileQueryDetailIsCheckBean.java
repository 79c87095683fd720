package com.renmevio.healthmanagement.bean;

/**
 * An image of QueryFileQueryDetailBean (id, imgPath, type, as in MedicationFileDetailBean) with the
 * selection state of the edit grid.
 */
public class QueryFileQueryDetailIsCheckBean {

    public static class DataBean extends MedicationFileDetailIsCheckBean.DataBean {

        public DataBean(String imgPath, String id, String type, boolean ischeck) {
            super(imgPath, id, type, ischeck);
        }
    }
}
