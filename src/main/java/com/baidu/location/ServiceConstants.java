/*
 * Declares an empty package-private interface that holds neither constants nor methods.
 */
package com.baidu.location;

interface ServiceConstants {
}
