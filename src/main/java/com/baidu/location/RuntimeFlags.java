package com.baidu.location;

/**
 * Runtime flag read by the debug check.
 */
class RuntimeFlags {
    static boolean active = false;
}
