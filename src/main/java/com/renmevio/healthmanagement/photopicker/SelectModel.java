package com.renmevio.healthmanagement.photopicker;

/**
 * SINGLE: a tap on a photo returns it at once. MULTI: photos are ticked up to the maximum, then
 * returned together.
 */
public enum SelectModel {
    SINGLE, MULTI
}
