package com.baidu.location;

/**
 * Debug switch of the location service.
 */
class DebugSettings {
    static boolean enabled = false;
}
