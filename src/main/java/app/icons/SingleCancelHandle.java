/*
 * Cancel handle for a single location request: cancel asks the policy to cancel that request with
 * BUSINESS_CANCELLED and no extra argument.
 */
package app.icons;

public final class SingleCancelHandle implements TrackingCancelable {
    public final TrackingRegistration request;
    public final LocationPolicy strategy;

    public SingleCancelHandle(TrackingRegistration trackingRegistration, LocationPolicy locationPolicy) {
        this.request = trackingRegistration;
        this.strategy = locationPolicy;
    }

    @Override
    public void cancel() {
        this.strategy.failTracking(this.request, CancelReason.BUSINESS_CANCELLED, null);
    }
}
