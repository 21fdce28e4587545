/*
 * Registers location strategies into the before_loc and after_loc stages of a StrategyManager.
 * Each strategy is built from the shared config, location manager, bridge, cache, encryptor and
 * enabled check. addStrategy appends to a per-stage list and process walks that list in order, so
 * the order of calls here is the order in which the strategies run.
 */
package app.icons;

import common.PlatformHooks;

import kotlin.jvm.functions.Function0;

public final class StrategyHookRegistrar {
    public final LocationInitParams config;
    public final LocationEngine locationManager;
    public final BaseBridge bridge;
    public final LocationCache cache;
    public final CoordinateEncryptor encryptor;
    public final Function0<Boolean> enabledCheck;

    public StrategyHookRegistrar(LocationInitParams config, LocationEngine locationManager, BaseBridge bridge, LocationCache cache, CoordinateEncryptor encryptor, Function0<Boolean> enabledCheck) {
        this.config = config;
        this.locationManager = locationManager;
        this.bridge = bridge;
        this.cache = cache;
        this.encryptor = encryptor;
        this.enabledCheck = enabledCheck;
    }

    /**
     * Adds BlockLocationStrategy, then BeforeLocationStrategy, then BridgeLocationStrategy.
     * Calling this twice appends duplicates that would each run.
     */
    public final void registerBeforeLocation(StrategyManager manager) {
        manager.addStrategy("before_loc", new BlockLocationStrategy(this.config.backgroundProvider));
        manager.addStrategy("before_loc", new BeforeLocationStrategy(this.locationManager, this.config.componentSupplier));
        manager.addStrategy("before_loc", new BridgeLocationStrategy(true, this.bridge));
    }

    /**
     * AfterLocationGate runs first in this stage. CacheHitStrategy takes the TTL from the config's
     * cacheConfig. The same enabledCheck function is shared by the gate, the cache strategy and
     * the component strategy.
     */
    public final void registerAfterLocation(StrategyManager manager) {
        manager.addStrategy("after_loc", new AfterLocationGate(PlatformHooks.applicationContextOf(this.config.context), this.config.enableLocalReverseGeo, this.enabledCheck));
        manager.addStrategy("after_loc", new CacheHitStrategy(this.config.fuzzMode, this.cache, this.config.cacheConfig.ttl, this.enabledCheck));
        manager.addStrategy("after_loc", new FuzzAfterStrategy(this.config.fuzzMode, this.locationManager));
        manager.addStrategy("after_loc", new ComponentAfterStrategy(this.config.componentConfig, this.encryptor, this.enabledCheck));
    }
}
