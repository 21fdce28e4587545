/*
 * The shared Gson of the library, eager and lazy.
 */
package com.bytedance.i18n.location.api.internal;

import com.google.gson.Gson;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class GsonHelper {
    public static final Gson gson = new Gson();
    public static final Lazy<Gson> gsonLazy = LazyKt.lazy(() -> gson);

    private GsonHelper() {
    }
}
