/*
 * Rebuilds Poi objects from a Parcel by reading two strings and then a double, so the writing side
 * must use that same order.
 */
package com.baidu.location;

import android.os.Parcel;
import android.os.Parcelable;

class PoiCreator implements Parcelable.Creator<Poi> {
    PoiCreator() {
    }

    @Override
    public Poi createFromParcel(Parcel parcel) {
        return new Poi(parcel.readString(), parcel.readString(), parcel.readDouble());
    }

    @Override
    public Poi[] newArray(int size) {
        return new Poi[size];
    }
}
