/*
 * Distinct int codes for the locating, failed and successful location states.
 */
package com.renmevio.healthmanagement.util.choosecity.model;

public class LocateState {
    public static final int LOCATING = 111;
    public static final int FAILED = 666;
    public static final int SUCCESS = 888;
}
