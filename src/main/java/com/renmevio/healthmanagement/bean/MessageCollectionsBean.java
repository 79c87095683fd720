/*
 * Holds a code, message and data envelope whose data is a list of MessageCollectionsBeans.
 */
package com.renmevio.healthmanagement.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class MessageCollectionsBean implements Serializable{
    private static final long serialVersionUID = 1L;
    public String code;
    public String message;
    /**
     * Initialised empty, so reading the list right after construction does not hit null.
     */
    public ArrayList<MessageCollectionsBeans> data = new ArrayList<MessageCollectionsBeans>();
}
