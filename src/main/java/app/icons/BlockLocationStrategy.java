/*
 * Gatekeeper strategy that fails a location request when the shared client is uninitialized,
 * unconsented, in the background or in a blocked region, and succeeds otherwise. The checks run in
 * that order, and the first one that hits decides the failure code and reason.
 */
package app.icons;

import common.LocationLog;

import com.bytedance.i18n.location.api.LocationClient;

import kotlin.Pair;
import kotlin.jvm.functions.Function0;

public final class BlockLocationStrategy implements LocationStrategy {
    public final Function0<Boolean> backgroundCheck;

    public BlockLocationStrategy(Function0<Boolean> function0) {
        this.backgroundCheck = function0;
    }

    @Override
    public StrategyResult execute(LocationContext locationRequest4) {
        // Reads the shared client from LocationServiceHolder on every evaluation.
        LocationClient locationClient = LocationServiceHolder.client;
        if (!locationClient.isInitialized()) {
            LocationLog.e("BlockStrategy", "Not initialized, block", null);
            Pair pair;
            // The init error codes -10001 through -10004 pass through with their own reason; any
            // other code, such as 0, is reported as -10000 with not_initialized.
            switch (locationClient.getErrorCode()) {
                case -10004:
                    pair = new Pair(Integer.valueOf(-10004), "not_initialized_config_query_failed");
                    break;
                case -10003:
                    pair = new Pair(Integer.valueOf(-10003), "not_initialized_config_not_found");
                    break;
                case -10002:
                    pair = new Pair(Integer.valueOf(-10002), "not_initialized_yu");
                    break;
                case -10001:
                    pair = new Pair(Integer.valueOf(-10001), "not_initialized_nl");
                    break;
                default:
                    pair = new Pair(Integer.valueOf(-10000), "not_initialized");
                    break;
            }
            return StrategyResultFactory.failure(locationRequest4, ((Number) pair.getFirst()).intValue(), (String) pair.getSecond());
        } else if (!locationClient.isConsented()) {
            LocationLog.e("BlockStrategy", "Not consented, block", null);
            return StrategyResultFactory.failure(locationRequest4, -2003, "unconsented");
        } else {
            Function0<Boolean> function0 = this.backgroundCheck;
            // A null backgroundCheck counts as not background. The region is checked only when not
            // in background, so a backgrounded request in a blocked region reports -2002.
            if (function0 == null || !function0.invoke().booleanValue()) {
                if ((Boolean) locationClient.checkBlockedRegion().getFirst()) {
                    LocationLog.e("BlockStrategy", "In blocked regions, block", null);
                    return StrategyResultFactory.failure(locationRequest4, -2001, "region_blocked");
                }
                return StrategyResultFactory.success(locationRequest4);
            }
            LocationLog.e("BlockStrategy", "Background mode, block", null);
            return StrategyResultFactory.failure(locationRequest4, -2002, "bg_blocked");
        }
    }

    @Override
    public boolean accepts(LocationContext locationRequest4) {
        // Accepts every request; the blocking decisions are made in execute.
        return true;
    }

    @Override
    public int getPriority() {
        return -1000;
    }

    @Override
    public String name() {
        return "block";
    }
}
