/*
 * Stand-in for the app framework's guarded Gson calls: hands on to Gson itself.
 */
package com.bytedance.mt.protector.impl;

import com.google.gson.Gson;

public final class GsonProtectorUtils {
    private GsonProtectorUtils() {
    }

    public static String toJson(Gson gson, Object value) {
        return gson.toJson(value);
    }
}
