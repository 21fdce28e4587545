/*
 * Callback that takes an error code and a message and reports an initialization result to
 * LocationClientImpl. The report also carries the init parameters, request id, tag and timestamp
 * captured at construction.
 */
package app.icons;

import com.bytedance.i18n.location.core.LocationClientImpl;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;

public final class ConsentCheckCallback extends Lambda<Unit> implements Function2<Integer, String, Unit> {
    public final LocationInitParams request;
    public final String tag;
    public final LocationClientImpl client;
    public final long timestamp;
    public final long requestId;

    public ConsentCheckCallback(LocationClientImpl client, LocationInitParams params, long id, String tag, long time) {
        super(2);
        this.client = client;
        this.request = params;
        this.requestId = id;
        this.tag = tag;
        this.timestamp = time;
    }

    @Override
    public final Unit invoke(Integer code, String message) {
        // The final argument is false for every result reported through this callback.
        LocationClientImpl.reportInitResult(this.client, this.request, this.requestId, this.tag, this.timestamp, code, message, false);
        return Unit.INSTANCE;
    }
}
