/*
 * Declares an empty package-private interface with no constants and no methods.
 */
package com.baidu.location;

interface CommonConstants {
}
