package com.renmevio.healthmanagement.bean;

import java.util.ArrayList;

/**
 * Reply of url_search and url_scan: the drugs found by name.
 */
public class DrugDetailsBean {

    private ArrayList<DrugDetailsBeans> data;

    public ArrayList<DrugDetailsBeans> getData() {
        return data;
    }
}
