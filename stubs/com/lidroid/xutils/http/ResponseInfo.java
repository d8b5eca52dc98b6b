/*
 * Unlike xUtils, this holds no status code or headers.
 */
package com.lidroid.xutils.http;

/**
 * Replacement for the xUtils 2 answer: result is the body.
 */
public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
