/*
 * Deferred delivery of a true-north heading reading to a heading session. The heading and
 * timestamp are fixed when the task is built, after declination has already been applied by the
 * sensor handler.
 */
package app.icons;

import com.bytedance.i18n.location.api.LocationData;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class TrueNorthHeadingNotifier extends Lambda<Unit> implements Function0<Unit> {
    public final LocationPolicy policy;
    public final HeadingRegistration request;
    public final HeadingSessionCallback callback;
    public final float heading;
    public final long timestamp;

    public TrueNorthHeadingNotifier(LocationPolicy policy, HeadingRegistration request, HeadingSessionCallback callback, float heading, long timestamp) {
        super(0);
        this.policy = policy;
        this.request = request;
        this.callback = callback;
        this.heading = heading;
        this.timestamp = timestamp;
    }

    @Override
    public Unit invoke() {
        // The location is looked up again when the task runs; if none is available for the
        // request's certificate by then, the reading is dropped without any event.
        LocationData location = this.policy.findLocation(this.request.cert);
        if (location != null) {
            HeadingResultEvent event = new HeadingResultEvent(
                    this.heading,
                    SensorType.SENSOR_HEADING,
                    HeadingStatus.VALID,
                    HeadingOption.TRUE_NORTH,
                    this.timestamp
            );
            this.callback.emit(event);
        }

        return Unit.INSTANCE;
    }
}
