package com.renmevio.healthmanagement.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The data of url_appUserTextImage_list: one page of collected articles. totalResult is a
 * decimal string.
 */
public class MessageCollectionsBeans implements Serializable {
    private static final long serialVersionUID = 1L;
    private String totalResult;
    private ArrayList<MessageCollectionsBeanss> items;

    public String getTotalResult() {
        return totalResult;
    }

    public ArrayList<MessageCollectionsBeanss> getItems() {
        return items;
    }
}
