package com.baidu.navisdk.adapter;

/**
 * Common type of every callback handed to the navigation SDK.
 */
public interface BNaviBaseCallback {
}
