/*
 * Stand-in for the iFlytek speech SDK's ISpeechModule (the SDK is not served by any registry): a
 * local speech module, asked only whether it can be used.
 */
package com.iflytek.speech;

public interface ISpeechModule {

    boolean isAvailable();
}
