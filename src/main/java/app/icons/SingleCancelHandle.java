/*
 * Cancel handle for a single location request: cancel asks the policy to cancel that request with
 * BUSINESS_CANCELLED and no extra argument.
 */
package app.icons;

public final class SingleCancelHandle implements TrackingCancelable {
    public final TrackingRegistration request;
    public final LocationPolicy policy;

    public SingleCancelHandle(TrackingRegistration trackingRegistration, LocationPolicy policy) {
        this.request = trackingRegistration;
        this.policy = policy;
    }

    @Override
    public void cancel() {
        this.policy.failTracking(this.request, CancelReason.BUSINESS_CANCELLED, null);
    }
}
