/*
 * Stand-in for the iFlytek MSC SDK's InitListener (the SDK is not served by any registry).
 */
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
