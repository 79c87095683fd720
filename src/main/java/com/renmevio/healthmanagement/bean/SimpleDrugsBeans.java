/*
 * Serializable holder for dosage, hasCollect and hasContent, all stored as Strings. It declares no
 * serialVersionUID, so Java derives one from the class shape, and adding or removing a member
 * changes it.
 */
package com.renmevio.healthmanagement.bean;

import java.io.Serializable;

public class SimpleDrugsBeans implements Serializable{

    private String dosage;
    private String hasCollect;
    private String hasContent;

    public String getDosage() {
        return dosage;
    }

    public void setDosage(String dosage) {
        this.dosage = dosage;
    }

    public String getHasContent() {
        return hasContent;
    }

    public void setHasContent(String hasContent) {
        this.hasContent = hasContent;
    }

    public String getHasCollect() {
        return hasCollect;
    }

    public void setHasCollect(String hasCollect) {
        this.hasCollect = hasCollect;
    }

}
