package com.renmevio.healthmanagement.bean;

/**
 * One row of url_historical_record: a drug looked up or collected. hasCollect is "0" or "1";
 * drugManualType "1" means the simple manual.
 */
public class HistoricalRecordItemsBeans extends DrugDetailsBeans {
    private static final long serialVersionUID = 1L;
    private String hasCollect;
    private String drugManualType;

    public String getHasCollect() {
        return hasCollect;
    }

    public String getDrugManualType() {
        return drugManualType;
    }
}
