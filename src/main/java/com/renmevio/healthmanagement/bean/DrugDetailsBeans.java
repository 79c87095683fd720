package com.renmevio.healthmanagement.bean;

import java.io.Serializable;

/**
 * One drug found by url_search or url_scan.
 */
public class DrugDetailsBeans implements Serializable {
    private static final long serialVersionUID = 1L;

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
