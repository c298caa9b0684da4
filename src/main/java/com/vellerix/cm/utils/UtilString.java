/*
 * Keeps one eagerly created instance holding a Resources reference that callers set; getResources
 * returns null until setResources has been called.
 */
package com.vellerix.cm.utils;

import android.content.res.Resources;

public final class UtilString {
    private Resources _resources;
    private static UtilString  utilString = new UtilString();

    public void setResources(Resources resources) {
        _resources = resources;
    }

    private UtilString(){}

    public static UtilString getInstance() {
        return utilString;
    }

    public Resources getResources() {
        return _resources;
    }
}
