package com.lidroid.xutils.http.client;

/**
 * Replacement for the xUtils 2 request; only its method names are used.
 */
public class HttpRequest {

    public enum HttpMethod {
        /**
         * Only GET and POST, unlike the longer list in xUtils.
         */
        GET, POST
    }
}
