package com.renmevio.healthmanagement.bean;

/**
 * Reply of url_detail1/url_detail2 for the professional manual (type "2").
 */
public class DrugInstructionBean {

    private String code;
    private DrugInstructionBeans data;

    public String getCode() {
        return code;
    }

    public DrugInstructionBeans getData() {
        return data;
    }
}
