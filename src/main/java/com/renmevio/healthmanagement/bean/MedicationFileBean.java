/*
 * Holds a code, message and data envelope whose data is a list of entries, each with a folderName,
 * a type and an ids string.
 */
package com.renmevio.healthmanagement.bean;

import java.util.List;

public class MedicationFileBean {

    public String code;
    public String message;
    public List<DataBean> data;

    public static class DataBean {

        public String folderName;
        public String type;
        public String ids;


        /**
         * DataBean defines only this constructor, so Java adds no no-argument one, and values must
         * be passed in folderName, type, ids order.
         */
        public DataBean(String folderName, String type, String ids) {
            this.folderName = folderName;
            this.type = type;
            this.ids = ids;

        }
    }
}
