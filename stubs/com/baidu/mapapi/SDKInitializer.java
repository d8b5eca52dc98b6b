package com.baidu.mapapi;

import android.content.Context;

/**
 * Plain stand-in for the map SDK's start-up call. The map SDK is a native renderer that is not
 * available here, and the map fragment is never created, so there is no engine to start.
 */
public class SDKInitializer {

    /**
     * Empty body, so nothing starts here, unlike the Baidu map SDK, whose initialize sets the SDK
     * up before maps are used.
     */
    public static void initialize(Context context) {
    }
}
