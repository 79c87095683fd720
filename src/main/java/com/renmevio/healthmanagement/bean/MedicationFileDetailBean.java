/*
 * Holds a code, message and data envelope listing images, each with an id, an imgPath and a type.
 */
package com.renmevio.healthmanagement.bean;

import java.util.List;

public class MedicationFileDetailBean  {

    public String code;
    public String message;
    public List<DataBean> data;

    public static class DataBean {

        public String id;
        public String imgPath;
        public String type;
    }
}
