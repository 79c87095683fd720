/*
 * Stand-in for the iFlytek MSC SDK's ErrorCode (the SDK is not served by any registry): the codes
 * the stand-in recogniser reports.
 */
package com.iflytek.cloud;

public class ErrorCode {

    public static final int SUCCESS = 0;

    /** Nothing was heard before the end of the listening session. */
    public static final int MSP_ERROR_NO_DATA = 10118;

    /** The engine is used before SpeechUtility.createUtility has run. */
    public static final int ERROR_ENGINE_INIT_FAIL = 21003;
}
