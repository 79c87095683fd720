/*
 * Declares an empty package-private interface that holds no constants or methods.
 */
package com.baidu.location;

interface BaseConstants {
}
