package com.iflytek.cloud.thirdparty;

/**
 * The SDK's class whose static j the app's image adapters write to their debug log.
 */
public class l {
    public static int j = 0;
}
