package com.lidroid.xutils;

import android.view.View;

/**
 * Replacement for the xUtils 2 view injector. xUtils fills the fields of the object handed in
 * (here a plain View) that carry its injection annotations; the app annotates none, so there is
 * nothing to fill.
 */
public class ViewUtils {

    /**
     * An empty body that fills nothing, unlike xUtils.
     */
    public static void inject(View view) {
    }
}
