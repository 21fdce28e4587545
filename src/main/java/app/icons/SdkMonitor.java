/*
 * The library's monitor: consent, network, strategy, location and status reports, written to the
 * log. It needs no start, so it is always initialized.
 */
package app.icons;

import android.os.Handler;

import common.BpeaHandlerHolder;
import common.LocationLog;

import java.util.concurrent.Executor;

/**
 * Every report is a static call that ends in one info log line, so reporting needs neither the
 * shared instance nor any setup.
 */
public final class SdkMonitor {
    public static final SdkMonitor instance = new SdkMonitor();
    /**
     * Read once from BpeaHandlerHolder when the class loads, so it keeps whatever handler that
     * holder had at that moment.
     */
    public static final Handler handler = BpeaHandlerHolder.handler;
    /**
     * Runs each task at once on the calling thread, so work handed to it is synchronous.
     */
    public static final Executor executor = Runnable::run;

    /**
     * Joins the event and values with single spaces, so report("tag", "k", "v") logs "tag k v",
     * and a null value is written as "null". The builder is taken from StringBuilderPool and
     * passed back through finish to get the text.
     */
    private static void report(String event, Object... values) {
        StringBuilder text = StringBuilderPool.obtainBuilder().append(event);
        for (Object value : values) {
            text.append(' ').append(value);
        }
        LocationLog.i("SdkMonitor", StringBuilderPool.finish(text));
    }

    public static boolean isInitialized() {
        return true;
    }

    public static void reportConsentError(String region, String reason) {
        report("consent_error", region, reason);
    }

    public static void reportNetworkException(String path, String exception) {
        report("network_exception", path, exception);
    }

    /**
     * The values keep this order in the line. For example, three empty replies in a row log
     * "network_status 3", then the elapsed ms, then -10000, the path and "Reached max retry
     * times".
     */
    public static void reportNetworkStatus(int retry, long costMs, int errCode, String path, String message) {
        report("network_status", retry, costMs, errCode, path, message);
    }

    public static void reportStrategyStatus(int status, long costMs, String strategy) {
        report("strategy_status", status, costMs, strategy);
    }

    public static void setTag(String key, String value) {
        report("tag", key, value);
    }

    public static void reportConfig(String name, String json) {
        report("config", name, json);
    }

    public static void reportInit(int errCode, long loadToResultMs, long coldStartTime, long loadStartTime, long settingsTime, String name, String errMsg, String configSource, String loadInfo) {
        report("init", errCode, loadToResultMs, coldStartTime, loadStartTime, settingsTime, name, errMsg, configSource, loadInfo);
    }

    public static void reportCachePersistStatus(String cacheType, String result, String reason, boolean enabled, long dropDelayMs, long persistMs) {
        report("cache_persist", cacheType, result, reason, enabled, dropDelayMs, persistMs);
    }

    /**
     * Callers must pass the values in this order, because the log line has no field names to tell
     * them apart.
     */
    public static void reportLocationStatus(int errCode, long costMs, String method, String provider, String status, String errMsg, boolean fromStrategy, boolean waited) {
        report("location_status", errCode, costMs, method, provider, status, errMsg, fromStrategy, waited);
    }
}
