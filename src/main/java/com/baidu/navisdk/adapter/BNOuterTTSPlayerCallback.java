package com.baidu.navisdk.adapter;

/**
 * The app's voice player for navigation prompts (callback type 1).
 */
public interface BNOuterTTSPlayerCallback extends BNaviBaseCallback {
}
