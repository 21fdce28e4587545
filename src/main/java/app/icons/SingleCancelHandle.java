/*
 * Cancel handle for a single location request: cancel asks the policy to cancel that request with
 * BUSINESS_CANCELLED and no extra argument.
 */
package app.icons;

public final class SingleCancelHandle implements Cancelable10 {
    public final LocationState2 request;
    public final LocationPolicy strategy;

    public SingleCancelHandle(LocationState2 locationState2, LocationPolicy locationPolicy) {
        this.request = locationState2;
        this.strategy = locationPolicy;
    }

    @Override // X.Cancelable10
    public void cancel() {
        this.strategy.failTracking(this.request, CancelReason.BUSINESS_CANCELLED, null);
    }
}
