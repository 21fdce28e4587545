/*
 * Deferred delivery of a magnetic-north heading reading to a heading session; no location is
 * needed, so the event is always emitted.
 */
package app.icons;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class MagneticHeadingNotifier extends Lambda<Unit> implements Function0<Unit> {
    public final HeadingSessionCallback callback;
    public final float heading;
    public final long timestamp;

    public MagneticHeadingNotifier(HeadingSessionCallback callback, float heading, long timestamp) {
        super(0);
        this.callback = callback;
        this.heading = heading;
        this.timestamp = timestamp;
    }

    @Override
    public Unit invoke() {
        // The raw heading is sent unchanged, tagged as a valid heading-sensor reading relative to
        // magnetic north with the sensor timestamp.
        HeadingResultEvent event = new HeadingResultEvent(
            this.heading,
            SensorType.SENSOR_HEADING,
            HeadingStatus.VALID,
            HeadingOption.MAGNETIC_NORTH,
            this.timestamp
        );
        this.callback.emit(event);
        return Unit.INSTANCE;
    }
}
