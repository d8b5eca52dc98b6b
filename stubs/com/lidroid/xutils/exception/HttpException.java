/*
 * Unlike xUtils, the exception carries no status code, only the message.
 */
package com.lidroid.xutils.exception;

/**
 * Replacement for the xUtils 2 request failure: a status other than 2xx, or the I/O error.
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
