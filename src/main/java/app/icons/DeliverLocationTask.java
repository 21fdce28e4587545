/*
 * Packages one location delivery so it can run later. The data, options, timestamp, forced flag
 * and anchor are captured when the task is built. On run they are handed to the manager's client
 * for observer notification.
 */
package app.icons;

import com.bytedance.i18n.location.api.LocationData;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DeliverLocationTask extends Lambda<Unit> implements Function0<Unit> {
    public final LocationEngine client;
    public final LocationData data;
    public final LocationOptions cacheEntry;
    public final long timestamp;
    public final boolean forced;
    public final SessionInfo request;

    public DeliverLocationTask(LocationEngine manager, LocationData data, LocationOptions cacheEntry, long timestamp, boolean forced, SessionInfo infoBuilder) {
        super(0);
        this.client = manager;
        this.data = data;
        this.cacheEntry = cacheEntry;
        this.timestamp = timestamp;
        this.forced = forced;
        this.request = infoBuilder;
    }

    @Override
    public Unit invoke() {
        LocationEngine manager = this.client;
        // The token is read from the manager's config when the task runs, not when it was built,
        // so a token change in between is what observers receive.
        manager.client.notifyObservers(this.data, this.cacheEntry, this.timestamp, this.forced, this.request, manager.config.serverConfig);

        return Unit.INSTANCE;
    }
}
