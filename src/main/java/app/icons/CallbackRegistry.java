/*
 * Holds a singleton instance and two process-wide concurrent maps keyed by string. One map holds
 * callbacks that take a CallbackEvent, and the other holds cached maps of string parameters.
 */
package app.icons;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class CallbackRegistry {
    public static final CallbackRegistry INSTANCE = new CallbackRegistry();
    public static final ConcurrentHashMap<String, Function1<CallbackEvent, Unit>> callbacks = new ConcurrentHashMap<>();
    public static final ConcurrentHashMap<String, Map<String, String>> cachedParams = new ConcurrentHashMap<>();
}
