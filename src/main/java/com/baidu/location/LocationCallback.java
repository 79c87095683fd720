/*
 * Callback contract for a location request: preparation, status handling and delivering a
 * BDLocation.
 */
package com.baidu.location;

interface LocationCallback {
    void onPrepare();

    boolean handleStatus(LocationState.Status status);

    int onResult(BDLocation location);
}
