/*
 * Holds one page of history records: paging counts kept as Strings plus the list of records. The
 * public fields and the getters and setters reach the same state, so a write through either path
 * is seen by both.
 */
package com.renmevio.healthmanagement.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class HistoricalRecordBeans implements Serializable {
    private static final long serialVersionUID = 1L;
    public String showCount;
    public String totalPage;
    public String totalResult;
    public String currentPage;
    /**
     * Starts as an empty list, so getItems does not return null unless setItems is given null.
     */
    public ArrayList<HistoricalRecordItemsBeans> items = new ArrayList<HistoricalRecordItemsBeans>();


    public String getShowCount() {
        return showCount;
    }

    public void setShowCount(String showCount) {
        this.showCount = showCount;
    }

    public String getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(String totalPage) {
        this.totalPage = totalPage;
    }

    public String getTotalResult() {
        return totalResult;
    }

    public void setTotalResult(String totalResult) {
        this.totalResult = totalResult;
    }

    public String getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(String currentPage) {
        this.currentPage = currentPage;
    }

    public ArrayList<HistoricalRecordItemsBeans> getItems() {
        return items;
    }

    public void setItems(ArrayList<HistoricalRecordItemsBeans> items) {
        this.items = items;
    }

    /**
     * The items part calls ArrayList.toString, which in turn calls toString on each element.
     */
    @Override
    public String toString() {
        return "HistoricalRecordBeans{" +
                "showCount='" + showCount + '\'' +
                ", totalPage='" + totalPage + '\'' +
                ", totalResult='" + totalResult + '\'' +
                ", currentPage='" + currentPage + '\'' +
                ", items=" + items +
                '}';
    }
}
