package com.renmevio.healthmanagement.bean;

/**
 * Reply of url_detail1 for the simple manual (type "1").
 */
public class SimpleDrugsBean {

    private String code;
    private SimpleDrugsBeans data;

    public String getCode() {
        return code;
    }

    public SimpleDrugsBeans getData() {
        return data;
    }
}
