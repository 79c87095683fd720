package com.welbelio;

/**
 * Configuration a request is made with.
 */
public class RequestConfig {
}
