package com.renmevio.healthmanagement.bean;

import java.io.Serializable;

/**
 * One collected article.
 */
public class MessageCollectionsBeanss implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
