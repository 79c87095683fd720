/*
 * Lets a data object supply the text a picker view shows for it.
 */
package com.renmevio.healthmanagement.view.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
