/*
 * Exposes an indexed item list of type T: lookup by index, size, and reverse lookup.
 */
package com.renmevio.healthmanagement.view.pickerview.adapter;

public interface WheelAdapter<T> {

    T getItem(int index);

    int getItemsCount();

    int indexOf(T item);
}
