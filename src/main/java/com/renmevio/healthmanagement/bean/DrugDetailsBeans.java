package com.renmevio.healthmanagement.bean;

/**
 * One drug found by url_search or url_scan.
 */
public class DrugDetailsBeans {

    public String name;
    private String id;
    private String drugId;

    public String getId() {
        return id;
    }

    public String getDrugId() {
        return drugId;
    }

    public String getName() {
        return name;
    }
}
