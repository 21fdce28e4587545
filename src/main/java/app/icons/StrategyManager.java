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

    public StrategyManager(LocationValidator checker, SessionInfo policy) {
        this.checker = checker;
        this.policy = policy;
        this.stageStrategies = new LinkedHashMap();
    }

    /**
     * Appends to the stage's list, creating the list on first use. Adding the same strategy twice
     * makes it run twice.
     */
    public final void addStrategy(String stage, LocationStrategy strategy) {
        LinkedList<LocationStrategy> strategies = this.stageStrategies.get(stage);
        if (strategies != null) {
            strategies.add(strategy);
            return;
        }
        Map<String, LinkedList<LocationStrategy>> map = this.stageStrategies;
        LinkedList newList = new LinkedList();
        newList.add(strategy);
        map.put(stage, newList);
    }

    public final StrategyResult applyStrategies(String stage, LocationContext request, Function1<? super LocationStrategy, Boolean> skipCheck) {
        LinkedList<LocationStrategy> strategies = this.stageStrategies.get(stage);
        // An unknown stage name is not an error: the request comes back unchanged as a success.
        if (strategies == null) {
            return StrategyResultFactory.success(request);
        }
        for (LocationStrategy strategy : strategies) {
            // With no policy this check never fires. With a policy but no checker, the stage fails
            // before running its first strategy.
            if (this.policy != null && (this.checker == null || !this.checker.isActive(this.policy))) {
                // Data and fallback source are cleared so the failure result carries no location.
                request.locationData = null;
                request.source = null;
                LocationData fallback = LocationDataResolver.findLocationDataOrEmpty(this.checker);
                int errCode = fallback.errCode;
                String errMsg = fallback.errMsg;
                return StrategyResultFactory.failure(request, errCode, errMsg != null ? errMsg : "");
            }
            long uptimeMillis = SystemClock.uptimeMillis();
            // A true predicate skips the strategy without timing, running or reporting it.
            if (skipCheck.invoke(strategy).booleanValue()) {
                LocationLog.d("StrategyManager", "process: skip stage=" + stage + " name=" + strategy.name());
            } else if (strategy.accepts(request)) {
                LocationLog.d("StrategyManager", "process: stage=" + stage + " name=" + strategy.name());
                StrategyResult result;
                try {
                    // these strategies run under the policy when one is set
                    if (this.policy != null && (strategy instanceof CacheHitStrategy || (strategy instanceof ServerCacheStrategy) || (strategy instanceof SensorRequestMarker) || (strategy instanceof NetworkRequestMarker))) {
                        // If there is no checker, or runWithPolicy returns null, the result
                        // becomes a failure carrying the validator's fallback error code and
                        // message.
                        if (this.checker == null || (result = (StrategyResult) this.checker.runIfActive(this.policy, new StrategyRunner(strategy, request))) == null) {
                            LocationData fallback = LocationDataResolver.findLocationDataOrEmpty(this.checker);
                            int errCode = fallback.errCode;
                            String errMsg = fallback.errMsg;
                            if (errMsg == null) {
                                errMsg = "";
                            }
                            result = StrategyResultFactory.failure(request, errCode, errMsg);
                        }
                    } else {
                        result = strategy.execute(request);
                    }
                } catch (Exception e) {
                    // Any Exception from a strategy becomes a failure with code -999, which stops
                    // the stage instead of propagating; Errors are not caught. For example, an
                    // exception with message "x" in strategy foo gives "strategy_exception: foo:
                    // x".
                    LocationLog.e("StrategyManager", "process: strategy threw unexpected exception: " + strategy.name(), e);
                    result = StrategyResultFactory.failure(request, -999, "strategy_exception: " + strategy.name() + ": " + e.getMessage());
                }
                LocationLog.i("StrategyManager", "process: stage=" + stage + " name=" + strategy.name() + " result=" + result, null);
                LocationContext context = result.context;
                LocationData data = context.locationData;
                // Only non-null values are copied back, so a null in the result leaves the
                // request's current data or options in place.
                if (data != null) {
                    request.locationData = data;
                }
                LocationOptions options = context.options;
                if (options != null) {
                    request.options = options;
                }
                long elapsedMillis = SystemClock.uptimeMillis() - uptimeMillis;
                // Status 2 is reported for an error and the error result is returned at once.
                // Status 1 is reported for success and the loop continues.
                if (result.hasError()) {
                    SdkMonitor.reportStrategyStatus(2, elapsedMillis, strategy.name());
                    return result;
                }
                SdkMonitor.reportStrategyStatus(1, elapsedMillis, strategy.name());
            }
        }
        // Reached when every strategy was skipped, declined or succeeded, which includes a list
        // with no strategies.
        return StrategyResultFactory.success(request);
    }
}
