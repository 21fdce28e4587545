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

    public BlockLocationStrategy(Function0<Boolean> backgroundCheck) {
        this.backgroundCheck = backgroundCheck;
    }

    @Override
    public StrategyResult execute(LocationContext request) {
        // Reads the shared client from LocationServiceHolder on every evaluation.
        LocationClient client = LocationServiceHolder.client;
        if (!client.isInitialized()) {
            LocationLog.e("BlockStrategy", "Not initialized, block", null);
            Pair pair;
            // The init error codes -10001 through -10004 pass through with their own reason; any
            // other code, such as 0, is reported as -10000 with not_initialized.
            switch (client.getErrorCode()) {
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
            return StrategyResultFactory.failure(request, ((Number) pair.getFirst()).intValue(), (String) pair.getSecond());
        } else if (!client.isConsented()) {
            LocationLog.e("BlockStrategy", "Not consented, block", null);
            return StrategyResultFactory.failure(request, -2003, "unconsented");
        } else {
            // A null backgroundCheck counts as not background. The region is checked only when not
            // in background, so a backgrounded request in a blocked region reports -2002.
            if (this.backgroundCheck == null || !this.backgroundCheck.invoke().booleanValue()) {
                if ((Boolean) client.checkBlockedRegion().getFirst()) {
                    LocationLog.e("BlockStrategy", "In blocked regions, block", null);
                    return StrategyResultFactory.failure(request, -2001, "region_blocked");
                }
                return StrategyResultFactory.success(request);
            }
            LocationLog.e("BlockStrategy", "Background mode, block", null);
            return StrategyResultFactory.failure(request, -2002, "bg_blocked");
        }
    }

    @Override
    public boolean accepts(LocationContext request) {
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
