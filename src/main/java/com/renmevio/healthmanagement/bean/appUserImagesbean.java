/*
 * Holds a code, message and data envelope whose data is typed Object.
 */
package com.renmevio.healthmanagement.bean;

public class appUserImagesbean {

    public String code;
    public Object data;
    public String message;
}
