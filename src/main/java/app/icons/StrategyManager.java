/*
 * Keeps per-stage lists of location strategies and runs one stage's list in registration order
 * against a single LocationContext. When a policy is set, it is rechecked before each strategy; a
 * refusal clears the request's data and ends the stage with the validator's fallback error. A
 * strategy can be skipped by the caller's predicate or decline through accepts; otherwise it runs,
 * either directly or under the policy. Non-null data and options from each result are merged into
 * the shared request, so later strategies see them. The first error result stops the stage.
 */
package app.icons;

import common.LocationLog;

import android.os.SystemClock;

import com.bytedance.i18n.location.api.LocationData;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class StrategyManager {
    public static final int DEFAULT_STAGE_LIMIT = 0;
    public final LocationValidator checker;
    public final SessionInfo policy;
    /**
     * LinkedHashMap keeps stages in insertion order, and each LinkedList keeps its strategies in
     * the order they were added.
     */
    public final Map<String, LinkedList<LocationStrategy>> stageStrategies;

    public StrategyManager(LocationValidator locationChecker, SessionInfo locationPolicy) {
        this.checker = locationChecker;
        this.policy = locationPolicy;
        this.stageStrategies = new LinkedHashMap();
    }

    /**
     * Appends to the stage's list, creating the list on first use. Adding the same strategy twice
     * makes it run twice.
     */
    public final void addStrategy(String str, LocationStrategy locationStrategy) {
        LinkedList<LocationStrategy> linkedList = this.stageStrategies.get(str);
        if (linkedList != null) {
            linkedList.add(locationStrategy);
            return;
        }
        Map<String, LinkedList<LocationStrategy>> map = this.stageStrategies;
        LinkedList linkedList2 = new LinkedList();
        linkedList2.add(locationStrategy);
        map.put(str, linkedList2);
    }

    public final StrategyResult applyStrategies(String str, LocationContext locationRequest4, Function1<? super LocationStrategy, Boolean> function1) {
        LinkedList<LocationStrategy> linkedList = this.stageStrategies.get(str);
        // An unknown stage name is not an error: the request comes back unchanged as a success.
        if (linkedList == null) {
            return StrategyResultFactory.success(locationRequest4);
        }
        for (LocationStrategy locationStrategy : linkedList) {
            // With no policy this check never fires. With a policy but no checker, the stage fails
            // before running its first strategy.
            if (this.policy != null && (this.checker == null || !this.checker.isActive(this.policy))) {
                // Data and fallback source are cleared so the failure result carries no location.
                locationRequest4.locationData = null;
                locationRequest4.source = null;
                LocationData findFallbackData = LocationDataResolver.findLocationDataOrEmpty(this.checker);
                int errCode = findFallbackData.errCode;
                String errMsg = findFallbackData.errMsg;
                return StrategyResultFactory.failure(locationRequest4, errCode, errMsg != null ? errMsg : "");
            }
            long uptimeMillis = SystemClock.uptimeMillis();
            // A true predicate skips the strategy without timing, running or reporting it.
            if (function1.invoke(locationStrategy).booleanValue()) {
                LocationLog logger12 = LocationLog.INSTANCE;
                LocationLog.d("StrategyManager", "process: skip stage=" + str + " name=" + locationStrategy.name());
            } else if (locationStrategy.accepts(locationRequest4)) {
                LocationLog logger122 = LocationLog.INSTANCE;
                LocationLog.d("StrategyManager", "process: stage=" + str + " name=" + locationStrategy.name());
                StrategyResult result;
                try {
                    // these strategies run under the policy when one is set
                    if (this.policy != null && (locationStrategy instanceof CacheHitStrategy || (locationStrategy instanceof ServerCacheStrategy) || (locationStrategy instanceof SensorRequestMarker) || (locationStrategy instanceof NetworkRequestMarker))) {
                        // If there is no checker, or runWithPolicy returns null, the result
                        // becomes a failure carrying the validator's fallback error code and
                        // message.
                        if (this.checker == null || (result = (StrategyResult) this.checker.runIfActive(this.policy, new StrategyRunner(locationStrategy, locationRequest4))) == null) {
                            LocationData findFallbackData2 = LocationDataResolver.findLocationDataOrEmpty(this.checker);
                            int errCode = findFallbackData2.errCode;
                            String errMsg = findFallbackData2.errMsg;
                            if (errMsg == null) {
                                errMsg = "";
                            }
                            result = StrategyResultFactory.failure(locationRequest4, errCode, errMsg);
                        }
                    } else {
                        result = locationStrategy.execute(locationRequest4);
                    }
                } catch (Exception e) {
                    // Any Exception from a strategy becomes a failure with code -999, which stops
                    // the stage instead of propagating; Errors are not caught. For example, an
                    // exception with message "x" in strategy foo gives "strategy_exception: foo:
                    // x".
                    LocationLog logger124 = LocationLog.INSTANCE;
                    LocationLog.e("StrategyManager", "process: strategy threw unexpected exception: " + locationStrategy.name(), e);
                    result = StrategyResultFactory.failure(locationRequest4, -999, "strategy_exception: " + locationStrategy.name() + ": " + e.getMessage());
                }
                LocationLog logger123 = LocationLog.INSTANCE;
                LocationLog.i("StrategyManager", "process: stage=" + str + " name=" + locationStrategy.name() + " result=" + result, null);
                LocationContext context = result.context;
                LocationData data = context.locationData;
                // Only non-null values are copied back, so a null in the result leaves the
                // request's current data or options in place.
                if (data != null) {
                    locationRequest4.locationData = data;
                }
                LocationOptions options = context.options;
                if (options != null) {
                    locationRequest4.options = options;
                }
                long elapsedMillis = SystemClock.uptimeMillis() - uptimeMillis;
                // Status 2 is reported for an error and the error result is returned at once.
                // Status 1 is reported for success and the loop continues.
                if (result.hasError()) {
                    SdkMonitor.reportStrategyStatus(2, elapsedMillis, locationStrategy.name());
                    return result;
                }
                SdkMonitor.reportStrategyStatus(1, elapsedMillis, locationStrategy.name());
            }
        }
        // Reached when every strategy was skipped, declined or succeeded, which includes a list
        // with no strategies.
        return StrategyResultFactory.success(locationRequest4);
    }
}
