/*
 * Stand-in for the iFlytek MSC SDK's MSC class, the loader of its native library (the SDK is not
 * served by any registry). The stand-in has no native library: its recogniser counts as loaded
 * once SpeechUtility.createUtility has run.
 */
package com.iflytek.msc;

import com.iflytek.cloud.SpeechUtility;

public class MSC {

    public static boolean isLoaded() {
        return SpeechUtility.getUtility() != null;
    }
}
