/*
 * Carries a content string and a hasCollect flag, both kept as String, through plain getters and
 * setters with no checks.
 */
package com.renmevio.healthmanagement.bean;

public class DrugInstructionBeans {
    private String content;
    private String hasCollect;

    public String getHasCollect() {
        return hasCollect;
    }

    public void setHasCollect(String hasCollect) {
        this.hasCollect = hasCollect;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
