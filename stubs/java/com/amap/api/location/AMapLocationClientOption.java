/*
 * Stand-in for the AMap location SDK's AMapLocationClientOption (device stand-in, see
 * AMapLocationClient): the options the app sets. The stand-in client always reads both the GPS
 * and the network provider and gives one fix per startLocation, which is what the app asks for,
 * so the options are not kept.
 */
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        /** GPS and network positioning together. */
        Hight_Accuracy
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode locationMode) {
        return this;
    }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) {
        return this;
    }
}
