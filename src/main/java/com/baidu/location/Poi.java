package com.baidu.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point of interest: id, name and rank. PoiCreator reads back what writeToParcel writes.
 */
public class Poi implements Parcelable {
    public static final Parcelable.Creator<Poi> CREATOR = new PoiCreator();
    final String id;
    final String name;
    final double rank;

    public Poi(String id, String name, double rank) {
        this.id = id;
        this.name = name;
        this.rank = rank;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Two strings then a double, the order PoiCreator reads them in.
        parcel.writeString(this.id);
        parcel.writeString(this.name);
        parcel.writeDouble(this.rank);
    }
}
