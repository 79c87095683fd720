/*
 * Holds a code, message and data envelope whose payload is kept as a plain String rather than a
 * structured object.
 */
package com.renmevio.healthmanagement.bean;

import java.io.Serializable;

public class HistoricalRecordBean implements Serializable{

    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible changes to the
     * class.
     */
    private static final long serialVersionUID = 1L;
    public String code;
    public String message;
    public String data;

}
