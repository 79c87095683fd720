package com.baidu.location;

/**
 * A location result, as handed to LocationCallback.onResult.
 */
public class BDLocation {
}
