package com.lidroid.xutils.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Replacement for the xUtils 2 request parameters: the form fields of the body, in order.
 */
public class RequestParams {

    /**
     * Only text body fields; xUtils also takes headers, query fields and files.
     */
    private final Map<String, String> mBodyParams = new LinkedHashMap<String, String>();

    public void addBodyParameter(String name, String value) {
        mBodyParams.put(name, value);
    }

    public Map<String, String> getBodyParams() {
        return mBodyParams;
    }
}
