package com.renmevio.healthmanagement.bean;

import java.io.Serializable;

/**
 * One row of url_historical_record: a drug looked up or collected. hasCollect is "0" or "1";
 * drugManualType "1" means the simple manual.
 */
public class HistoricalRecordItemsBeans implements Serializable {
    private static final long serialVersionUID = 1L;
    public String name;
    private String id;
    private String drugId;
    private String hasCollect;
    private String drugManualType;

    public String getId() {
        return id;
    }

    public String getDrugId() {
        return drugId;
    }

    public String getName() {
        return name;
    }

    public String getHasCollect() {
        return hasCollect;
    }

    public String getDrugManualType() {
        return drugManualType;
    }
}
